/*
 * Bundles a bus's latest GPS record with its Bus details in one response.
 */
package cc.ixladex.schoolbus.entity.res;

import cc.ixladex.schoolbus.entity.Bus;
import cc.ixladex.schoolbus.entity.LocationMap;

import com.p.lib.entity.res.BaseResponse;

public class LocationMapResponse extends BaseResponse {
	private static final long serialVersionUID = -4110825545136344939L;
	//GPS数据 巴士数据
 
	public LocationMap gps  ;
	public Bus bus ;
	/**
	 * Stays "-1", and move stays 0, until something assigns them.
	 */
	public String siteId = "-1";  //当前站点ID
	public int move = 0;  	  	//路线完成状态
}
