/*
 * Holds one GPS report from a terminal: course, speed, alarm, text coordinates and a numeric
 * creation time, serializable as a whole.
 */
package cc.ixladex.schoolbus.entity;

import java.io.Serializable;

public class LocationMap implements Serializable {
	//GPS数据
    private static final long serialVersionUID = 5452931506634129879L;
	public String id;
	public String no;
	public String course;
	public String psoition;
	public String alarm;
	public String speed;
	public String longitude;	//经度
	public String latitude;		//纬度
	public long created;
	public String remark;
	public String terminalId;

}
