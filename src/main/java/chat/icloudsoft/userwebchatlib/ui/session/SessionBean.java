/*
 * Holds the visitor's profile for a chat session as plain string fields with getters and setters,
 * and is Serializable so it can be passed between components or stored. The custom parameters are
 * the exception. The setter turns a PropertyBean list into JSON text with Gson, and the getter
 * parses that text back into a new list on every call.
 */
package chat.icloudsoft.userwebchatlib.ui.session;

import chat.icloudsoft.userwebchatlib.data.bean.PropertyBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 会话bean
 */
public class SessionBean implements Serializable{

    private String attrHostNum; //企业号
    private String attrUserId; //坐席
    private String attrNickName; //昵称
    private String attrGender; //性别
    private String attrBirthday;//生日
    private String attrUserCity;//城市
    private String attrLocalIP;

    private String attrAvatarUrl; //头像url
    private String attrMessageFlag; //信息标识
    /**
     * Kept as JSON text rather than a list, so it should be read and written only through
     * getAttrParams and setAttrParams; it stays null until setAttrParams is called.
     */
    private String attrParams; //自定义参数, 以JSON保存


    public String getAttrHostNum() {
        return attrHostNum;
    }

    public void setAttrHostNum(String attrHostNum) {
        this.attrHostNum = attrHostNum;
    }

    public String getAttrUserId() {
        return attrUserId;
    }

    public void setAttrUserId(String attrUserId) {
        this.attrUserId = attrUserId;
    }

    public String getAttrNickName() {
        return attrNickName;
    }

    public void setAttrNickName(String attrNickName) {
        this.attrNickName = attrNickName;
    }

    public String getAttrGender() {
        return attrGender;
    }

    public void setAttrGender(String attrGender) {
        this.attrGender = attrGender;
    }

    public String getAttrBirthday() {
        return attrBirthday;
    }

    public void setAttrBirthday(String attrBirthday) {
        this.attrBirthday = attrBirthday;
    }

    public String getAttrUserCity() {
        return attrUserCity;
    }

    public void setAttrUserCity(String attrUserCity) {
        this.attrUserCity = attrUserCity;
    }

    public String getAttrLocalIP() {
        return attrLocalIP;
    }

    public void setAttrLocalIP(String attrLocalIP) {
        this.attrLocalIP = attrLocalIP;
    }

    public String getAttrAvatarUrl() {
        return attrAvatarUrl;
    }

    public void setAttrAvatarUrl(String attrAvatarUrl) {
        this.attrAvatarUrl = attrAvatarUrl;
    }

    public String getAttrMessageFlag() {
        return attrMessageFlag;
    }

    public void setAttrMessageFlag(String attrMessageFlag) {
        this.attrMessageFlag = attrMessageFlag;
    }

    /**
     * Parses the stored JSON on each call, so the caller gets a fresh ArrayList and edits to it do
     * not reach the bean unless passed back through setAttrParams. Gson returns null when nothing
     * has been stored, so callers must check for null.
     */
    public List<PropertyBean> getAttrParams() {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<PropertyBean>>(){}.getType();
        List<PropertyBean>  paramsList =gson.fromJson(attrParams, listType);
        return paramsList;
    }

    /**
     * Passing null stores the text "null", which getAttrParams turns back into null.
     */
    public void setAttrParams(List<PropertyBean> attrParams) {
        Gson gson = new Gson();
      String s=  gson.toJson(attrParams);
        this.attrParams = s;
    }
}
