/*
 * Holds one stop on a route with its coordinates and its morning and afternoon times, plus helpers
 * that read those time strings as hour and minute.
 */
package cc.ixladex.schoolbus.entity;

import java.io.Serializable;

public class Site implements Serializable {
	private static final long serialVersionUID = -2044275006365216316L;

	public int id; // ID 编号
	public String name;// 名称
	public double latitude; // 纬度
	public double longitude; // 经度
	public long created; // 时间
	public String goAm; // 上车(早)时间
	public String isAm; // "0" 表示早上
	public String putPm; // 放学(晚)时间
	public int type; // 类型
	public int routeId; // 路线ID
	
	/**
	 * True only when isAm is exactly "0"; null or any other value gives false.
	 */
	public boolean am () {
		if ("0".equals(isAm)) {
			return true;
		}else {
			return false;
		}
	}
	
	// 截取 "时:分"，解析失败时返回 "00:00"
	public String getFormatTime(String srcTime) {
		String newTime = "00:00";
		try {
			// For "07:30:00", the first two parts give "07:30".
			String[] times = srcTime.split(":");
			newTime = times[0] + ":" + times[1];
		} catch (Exception e) {
			e.printStackTrace();
		}

		return newTime;
	}
	
	// 在 "时:分" 上加停留分钟数，结果补零为两位
	public String getFormatTimeStay(String srcTime, int stay) {
		String newTime = "00:00";
		try {
			String[] times = srcTime.split(":");
			if (times[1].equals("00")) {
				times[1] = "0";
			}
			int hour = Integer.valueOf(times[0]);
			int min = Integer.valueOf(times[1]);
			// Carries into the next hour when the minutes pass 59: "07:50" with a stay of 15 gives
			// 65 minutes, which becomes 05 with hour 8, printed as "08:05".
			if (min + stay >= 60) {
				min = min + stay - 60;
				hour++;
			} else {
				min = min + stay;
			}

			newTime = (hour < 10 ? "0" + hour : hour) + ":"
					+ (min < 10 ? "0" + min : min);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return newTime;
	}
}
