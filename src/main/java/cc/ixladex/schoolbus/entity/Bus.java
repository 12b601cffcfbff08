/*
 * Holds one school bus record as a Serializable plain object: its identity, registration and
 * maintenance details, wireless terminal and SIM, last known position, state and route name. Every
 * field is a public String, including speed, mileage, coordinates and dates, so callers must parse
 * them before doing any arithmetic.
 */
package cc.ixladex.schoolbus.entity;

import java.io.Serializable;

public class Bus implements Serializable {
    private static final long serialVersionUID = 1755187170880309845L;

    public String id;
    public String name;
    public String no;
    public String engineNo;         //发动机号
    public String registration;     //注册日期
    public String speed;    //速度
    public String license;          //行驶证
    public String purchaseDate;     //购买日期
    public String trailerLicense;   //挂牌证
    public String lastDate;         //末次保养日期
    public String bodyColor;        //车身颜色
    public String nextDate;         //下次保养日期
    public String licenseColor;     //号牌颜色
    public String insuranceExpiration;  //保险到期
    public String originalNumber;   //原始车号
    public String startingMileage;  //起始里程
    public String productionDate;   //生产日期
    public String mileage;          //累计里程
    public String rtcn;             //无线终端号
    public String sim;              //sim卡号
    public String remark;           //备注
    /**
     * Kept as text, like the coordinates in LocationMap.
     */
    public String longitude;        //经度
    public String latitude;         //纬度
    public String state;            //状态
    public String routeName;        //路线名称
    public String vehicleId;
    public String campusId;
    public String created;
    public String time;     //时间
}
