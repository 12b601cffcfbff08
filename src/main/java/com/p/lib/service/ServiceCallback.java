package com.p.lib.service;

import com.p.lib.entity.post.ServiceResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Like SimpleServiceCallback, but told about a missing network through error() instead of done().
 * type is the type argument the subclass gives, which the body is parsed into.
 */
public abstract class ServiceCallback<T> {
	public Type type;

	public ServiceCallback() {
		Type s = getClass().getGenericSuperclass();
		type = s instanceof ParameterizedType ? ((ParameterizedType) s).getActualTypeArguments()[0] : Object.class;
	}

	public abstract void done(int what, ServiceResponse<T> obj);

	public abstract void error(String msg);
}
