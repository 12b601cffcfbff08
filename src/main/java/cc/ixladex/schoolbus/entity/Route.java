package cc.ixladex.schoolbus.entity;

import java.io.Serializable;

/**
 * The bus, campus and employee names come alongside their ids, so no further lookup is needed.
 */
public class Route implements Serializable {
	private static final long serialVersionUID = 2446031233204071707L;

    public int id;  //ID
    public int campusId;    //校区编号
    public int busId;   //巴士编号
    public int employeeId;  //员工编号
    public String name ;//名称
    public String remark;//备注
    public long created;            //创建时间
    //巴士信息
    public String busName;
    //校区信息
    public String campusName;
    //员工信息
    public String employeeName ;//员工姓名
    public String employeeMobile ;//员工联系方式
}
