/*
 * Shared reply fields; success means code equals 200, and a null message reads as empty.
 */
package com.p.lib.entity.res;

import java.io.Serializable;

public class BaseResponse implements Serializable{
	private static final long serialVersionUID = 1l;
	public static final int CODE_SUCCESS = 200;
	public int code;
	public int total;
	private String message;
	
	public boolean isSuccess(){
		return code == CODE_SUCCESS;
	}
	
	public String getMessage(){
		return message ==null? "":message;
	}
}
