/*
 * Pairs a Date with two coordinate strings, log and lat, all set once through the constructor.
 */
package cc.ixladex.schoolbus.entity;

import java.io.Serializable;
import java.util.Date;

public class LocationPoint implements Serializable {
	private static final long serialVersionUID = -2044275006365216316L;
	public Date time;
	public String log;
	public String lat;
	
	public LocationPoint(Date time, String log, String lat){
		this.time = time;
		this.log = log;
		this.lat = lat;
	}
}
