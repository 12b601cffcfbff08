/*
 * Wraps a single User as the data field of a library response base class.
 */
package cc.ixladex.schoolbus.entity.res;

import cc.ixladex.schoolbus.entity.User;

import com.p.lib.entity.res.BaseResponse;

public class GetUserByIdResponse extends BaseResponse {
	private static final long serialVersionUID = -4110825545136344939L;
	
	public User data ;
}
