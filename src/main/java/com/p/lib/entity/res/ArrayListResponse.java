/*
 * Base response whose payload is a list of typed items.
 */
package com.p.lib.entity.res;

import java.util.ArrayList;

public class  ArrayListResponse<T> extends BaseResponse{
	private static final long serialVersionUID = 15659158064785789L;
	public ArrayList<T> data;
}
