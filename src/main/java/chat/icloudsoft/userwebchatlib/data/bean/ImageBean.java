package chat.icloudsoft.userwebchatlib.data.bean;

public class ImageBean {
    /**
     * 图片信息
     *
     * path 图片路径，imgPositionFlag 图片位置标志
     */
    public String path;
    /**
     * Stored as a String, like positionFlag in MessBean's RequestBean.
     */
    public String imgPositionFlag;
}
