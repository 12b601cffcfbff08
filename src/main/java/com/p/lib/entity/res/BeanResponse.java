/*
 * Base response whose payload is one typed object.
 */
package com.p.lib.entity.res;

public class BeanResponse<T> extends BaseResponse{
	private static final long serialVersionUID = -8115794317751297383l;
	public T data;
}
