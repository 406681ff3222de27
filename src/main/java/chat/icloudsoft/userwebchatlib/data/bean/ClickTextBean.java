package chat.icloudsoft.userwebchatlib.data.bean;

/**
 * Plain holder: every field is a String and stays null until set.
 */
public class ClickTextBean {
    /**
     * title 标题
     * desc 描述
     * click 点击返回
     * clickType 点击类型
     */
    public String title;
    public String desc;
    public String click;
    public String clickType;
}
