/*
 * Global hook BaseService consults first; returning true suppresses the callback.
 */
package com.p.lib.service;

import com.p.lib.entity.post.ServiceResponse;

public interface SimpleServiceCallbackHandler<T> {
	boolean handle(int code,ServiceResponse<T> res);
}
