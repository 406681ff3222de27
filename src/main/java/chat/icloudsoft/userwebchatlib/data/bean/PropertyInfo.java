/*
 * Holds user profile values as public strings and is Serializable, so an instance can be placed in
 * an Intent extra or a Bundle.
 */
package chat.icloudsoft.userwebchatlib.data.bean;

import java.io.Serializable;

public class PropertyInfo implements Serializable {
    /**
     * 用户信息
     */
    public String params;
    public String phone;
    public String imUserNick;
    public String imUserGender;
    public String imUserBirthday;
    public String imUserCityId;
    public String imUserIP;
    public String strIMUserheadimgurl;
}
