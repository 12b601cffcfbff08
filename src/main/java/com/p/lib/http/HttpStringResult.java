/*
 * Outcome of one HTTP call: status code (-1 until set), body text, URL and error message.
 */
package com.p.lib.http;

import java.io.Serializable;

public class HttpStringResult implements Serializable{
	private static final long serialVersionUID = -3499016800119861019L;
	public int resCode = -1;
	public String result;
	public String url;
	public String msg;
	
	public void setErrorMsg(String errorMsg){
		msg = errorMsg;
	}
}
