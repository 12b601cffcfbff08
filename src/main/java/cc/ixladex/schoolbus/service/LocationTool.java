/*
 * Static helpers for the bus tracking views: a stop state from successive GPS fixes, a cached
 * arrival estimate, a layout offset for a marker between stops, and parsing and sorting of stop
 * times. getCarStatus and getTime keep state in shared preferences under "locationPoint" and
 * "atTime", so their results depend on earlier calls. stringToDate turns a time of day into
 * today's date and feeds both sort methods.
 */
package cc.ixladex.schoolbus.service;

import android.location.Location;

import cc.ixladex.schoolbus.entity.LocationPoint;
import cc.ixladex.schoolbus.entity.Site;

import com.p.lib.util.SharedPreferencesHelper;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LocationTool {

    /**
     * The first call stores the fix and returns 0; a move of more than distance metres from the
     * stored point replaces it and also returns 0. Otherwise the seconds since that point give 0
     * under 300, 1 under 1800 and 2 beyond, so 600 s gives 1. log and lat are parsed as decimal
     * longitude and latitude.
     */
    public static int getCarStatus(Date nowDate, String log, String lat, double distance) {
        if (SharedPreferencesHelper.getJSON("locationPoint", LocationPoint.class) == null)
            SharedPreferencesHelper.saveJSON("locationPoint", new LocationPoint(nowDate, log, lat));
        else {
            LocationPoint location = SharedPreferencesHelper.getJSON("locationPoint", LocationPoint.class);
            long time = (nowDate.getTime() - location.time.getTime()) / 1000;
            float[] results = new float[1];
            Location.distanceBetween(Double.parseDouble(lat), Double.parseDouble(log),
                    Double.parseDouble(location.lat), Double.parseDouble(location.log), results);
            if (results[0] > distance) {
                SharedPreferencesHelper.saveJSON("locationPoint", new LocationPoint(nowDate, log, lat));
            } else if (time < 60 * 5)//停止不足5分钟
                return 0;
            else if (time < 60 * 30)//停止不足30分钟
                return 1;
            else
                return 2;//停止30分钟以上
        }
        return 0;
    }

    /**
     * Keeps the smallest estimate seen in "atTime", defaulting to 2 when it reads 0, so the shown
     * time never rises. Speed "0" reports the stored value; otherwise totalLength/1000/speed
     * replaces it only if smaller. For example, 3000 and "30" give 0.1, shown as 6 minutes, and
     * speed 0 with nothing stored shows 120.
     */
    public static String getTime(float totalLength, String speed) {
        if (SharedPreferencesHelper.getFloat("atTime") == 0) SharedPreferencesHelper.saveFloat("atTime", 2f);
        String result;
        if (Float.parseFloat(speed) == 0)
            result = "预计" + (int) Math.ceil(SharedPreferencesHelper.getFloat("atTime") * 60) + "分钟到达";
        else {
            float time = totalLength / 1000 /Float.parseFloat(speed);

            if (SharedPreferencesHelper.getFloat("atTime") >= time)
                SharedPreferencesHelper.saveFloat("atTime", time);
            else
                time = SharedPreferencesHelper.getFloat("atTime");


            int minute = (int) Math.ceil(time * 60);
            result = "预计" + minute + "分钟到达";
        }
        return result;
    }

    /**
     * pos 0 gives 0. Otherwise the result is 76 less 70 times the covered share (capped at 1),
     * plus 70 per stop after the first. For example, allLong 100, nowLong 50 and pos 2 give 41 +
     * 70 = 111.
     */
    public static int marginTop(float allLong, float nowLong, int pos) {
        int marginTop = 0;
        if (pos > 0) {
            double bi = nowLong / allLong;
            if (bi > 1)
                bi = 1;
            marginTop = (int) (70 - 70 * bi + 6);
            marginTop += (pos - 1) * 70;
        }
        return marginTop;
    }

    /**
     * Prefixes today's date so an input such as "07:30" parses as today at 07:30; on a
     * ParseException it prints the trace and returns null.
     */
    public static Date stringToDate(String dateString) {
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        String day = simpleDateFormat.format(new Date());
        day = day.split(" ")[0];
        Date dateValue = null;
        try {
            dateValue = simpleDateFormat.parse(day + " " + dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateValue;
    }
    /**
     * 按照时间从小到大排序
     */
    public static ArrayList<Site> amMinToMax(ArrayList<Site> siteList) {
        // Selection sort: each pass moves the earliest remaining goAm out of siteList into
        // bigSite, so the caller's list ends empty. The strict comparison keeps equal times in
        // their original order.
        ArrayList<Site> bigSite = new ArrayList<Site>();
        int index = siteList.size();
        for (int i = 0; i < index; i++) {
            int key = 0;
            Date min = stringToDate(siteList.get(0).goAm);
            for (int j = 0; j < siteList.size(); j++) {
                if (min.getTime() - stringToDate(siteList.get(j).goAm).getTime() > 0) {
                    key = j;
                    min = stringToDate(siteList.get(j).goAm);
                }
            }
            bigSite.add(siteList.get(key));
            siteList.remove(key);
            System.out.println(siteList.size() + "剩下的长度");
        }
        // 验证是否正确
        for (int i = 0; i < bigSite.size(); i++) {
            System.out.println(bigSite.get(i).goAm + "倒序之后的时间");
        }
        return bigSite;
    }

    /**
     * 按照时间从小到大排序
     */
    public static ArrayList<Site> pmMinToMax(ArrayList<Site> siteList) {
        // Same selection sort as amMinToMax, keyed on putPm, and it likewise empties siteList.
        ArrayList<Site> bigSite = new ArrayList<Site>();

        int index = siteList.size();

        for (int i = 0; i < index; i++) {
            int key = 0;
            Date min = stringToDate(siteList.get(0).putPm);
            for (int j = 0; j < siteList.size(); j++) {
                if (min.getTime() - stringToDate(siteList.get(j).putPm).getTime() > 0) {
                    key = j;
                    min = stringToDate(siteList.get(j).putPm);
                }
            }
            bigSite.add(siteList.get(key));
            siteList.remove(key);
            System.out.println(siteList.size() + "剩下的长度");
        }
        // 验证是否正确
        for (int i = 0; i < bigSite.size(); i++) {
            System.out.println(bigSite.get(i).putPm + "倒序之后的时间");
        }

        return bigSite;
    }

    public static String dateToString(long time) {
        // Formats in the default time zone and also prints the result to standard output.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String d = sdf.format(new Date(time));
        System.out.println(d);
        return d;
    }
}
