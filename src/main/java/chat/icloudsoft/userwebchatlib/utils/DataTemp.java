package chat.icloudsoft.userwebchatlib.utils;

import chat.icloudsoft.userwebchatlib.data.bean.ImageBean;

import java.util.List;

/**
 * 数据
 */
public class DataTemp {
    /**图片浏览集合*/
    public static List<ImageBean> mImageList;
    }
