/*
 * Adds one flag, isStudent, on top of the library response base class.
 */
package cc.ixladex.schoolbus.entity.res;

import com.p.lib.entity.res.BaseResponse;

public class RegistPhoneHaveResponse extends BaseResponse {
	private static final long serialVersionUID = -4110825545136344939L;
	
	public boolean isStudent;
}
