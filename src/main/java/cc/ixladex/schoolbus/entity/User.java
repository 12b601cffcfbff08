package cc.ixladex.schoolbus.entity;

import java.io.Serializable;

/**
 * routeId and siteId are ints while campusId stays a String.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1755187170880309845L;

    public String id;           //登录用户ID
    public String code;
    public String name;         //学生名称
    public String no ;//学号
    public String campusId;     //学生校区ID
    public String campusName;   //学生校区
    public String routeName;    //路线
    public int routeId;     //路线ID
    public int siteId;       //站点ID
    public String siteName ;//站点
    public String familyTel ;//电话
    public String familyWorkphone ;//工作电话
    public String familyMobile ;//手机
    public String familyName ;//家长姓名
    public String mobile ;//手机
    public String email ;//邮箱
    public String mobileSequence ;//手機序號
    public String status ;//狀態
    /**
     * notice and noticeContent are ints; all other contact and status fields are strings.
     */
    public int notice ;//通知設置
    public int noticeContent ;//通知內容
    public String created ;//註冊日期
    public String del;         // 是否删除

}
