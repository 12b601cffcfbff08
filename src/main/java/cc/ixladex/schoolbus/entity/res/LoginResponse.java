/*
 * Carries the logged-in student's User record and a token string alongside the library response
 * base fields.
 */
package cc.ixladex.schoolbus.entity.res;

import cc.ixladex.schoolbus.entity.User;

import com.p.lib.entity.res.BaseResponse;

public class LoginResponse extends BaseResponse {
	private static final long serialVersionUID = -4110825545136344939L;
	
	public User student;
	public String tokenId;
}
