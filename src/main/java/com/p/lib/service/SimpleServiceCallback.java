package com.p.lib.service;

import com.p.lib.entity.post.ServiceResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * type is the type argument the subclass gives: new SimpleServiceCallback&lt;ArrayListResponse&lt;Site&gt;&gt;(){}
 * parses the body into ArrayListResponse&lt;Site&gt;.
 */
public abstract class SimpleServiceCallback<T> {
	public Type type;

	public SimpleServiceCallback() {
		Type s = getClass().getGenericSuperclass();
		type = s instanceof ParameterizedType ? ((ParameterizedType) s).getActualTypeArguments()[0] : Object.class;
	}

	public abstract void done(int what, ServiceResponse<T> obj);
}
