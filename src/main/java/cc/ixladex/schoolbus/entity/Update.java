/*
 * Holds one app release record: flags, a download URL, a number and remarks, all as text and
 * serializable as a whole.
 */
package cc.ixladex.schoolbus.entity;

import java.io.Serializable;

public class Update implements Serializable {
    private static final long serialVersionUID = 1755187170880309845L;

    public String id;
    public String isAndroid;
    public String isUser;
    public String url;
    public String number;
    public String remarks;
    public String created;

}
