/*
 * Base response that also carries a file name string.
 */
package com.p.lib.entity.res;

public class StringResponse extends BaseResponse{
	private static final long serialVersionUID = -4110825545136344939L;
	public String fileName;
}
