/*
 * Wraps one parsed service reply with its HTTP code and any error text; success comes from data
 * only when it is a BaseResponse, and messages prefer its non-empty message over errorMsg, never
 * returning null.
 */
package com.p.lib.entity.post;

import com.p.lib.entity.res.BaseResponse;

public class ServiceResponse<T> {
	public int responseCode;
	public String errorMsg="";
	
	public T data;
	
	public boolean isDataValid(){
		return data != null;
	}
	
	public boolean isResponseSuccess(){
		if(data == null){
			return false;
		}
		if(data instanceof BaseResponse){
			BaseResponse br = (BaseResponse) data;
			return br.isSuccess();
		}
		return false;
	}
	
	public String getMessage(){
		if(data instanceof BaseResponse){
			return ((BaseResponse)data).getMessage().length()>0?((BaseResponse)data).getMessage():errorMsg==null?"":errorMsg;
		}
		return errorMsg==null?"":errorMsg;
	}
	
	public String getMessage(String prefix){
		return prefix+getMessage();
	}
}
