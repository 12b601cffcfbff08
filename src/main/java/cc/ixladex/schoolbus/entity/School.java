/*
 * Holds one campus with its name, remark, phone and creation time, and its coordinates as doubles
 * rather than text.
 */
package cc.ixladex.schoolbus.entity;

import java.io.Serializable;

public class School implements Serializable {
	   private static final long serialVersionUID = -2176611214048617269L;
   
   public int id   ;                
   public String name ; //名称
   public String remark ; //备注
   public String tel ; //电话
   public double latitude   ; //纬度
   public double longitude   ; //经度
   public long created ;    //建立时间
}
