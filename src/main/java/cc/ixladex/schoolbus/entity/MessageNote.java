/*
 * Holds one notice for a route: name, content, begin and end dates as text, and a numeric id.
 */
package cc.ixladex.schoolbus.entity;

import java.io.Serializable;

public class MessageNote implements Serializable {
	private static final long serialVersionUID = -2176611214048617269L;
	 
   public String created ;    //时间
   public String name ; //名称
   public String content ; //内容
   public String beginDate ; //开始日期
   public String endDate ; //结束日期
   public String routeId ; //路线
   public int id ; //编号


}
