/*
 * Wraps a single Update release record as the data field of a library response.
 */
package cc.ixladex.schoolbus.entity.res;

import cc.ixladex.schoolbus.entity.Update;

import com.p.lib.entity.res.BaseResponse;

public class UpdateResponse extends BaseResponse {
	private static final long serialVersionUID = -4110825545136344939L;
	
	public Update data ;
}
