package chat.icloudsoft.userwebchatlib.data.bean;

public class PropertyBean {
    /**
     * 属性 key value
     */
    public String key;
    /**
     * One key/value pair; both values stay null until assigned.
     */
    public String value;
}
