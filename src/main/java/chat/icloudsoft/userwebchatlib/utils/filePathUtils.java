/*
 * Gives the image save folder and creates it if needed, plus two string helpers: one returns the
 * text after a path's last dot, the other the text after a URL's last slash.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.os.Environment;

import java.io.File;

public class filePathUtils {
    /**
     * 获取默认的图片保存地址
     */
    public static String getImagePath() {
        String path = "";
        // The external storage root is used while it is mounted, otherwise the app's internal
        // files folder; Constant.SaveImgPath is appended to either. The mkdirs result is not
        // checked.
        if(Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)){
            path = Environment.getExternalStorageDirectory()+Constant.SaveImgPath;
        }else {
            path = ContextHelper.getContext().getFilesDir()+Constant.SaveImgPath;
        }

        File file = new File(path);
        if(!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * 根据路径获取类型
     * get file type
     */
    public static String getFilePathType(String path) {
        String type = "";
        // The result keeps the dot: "a/b.jpg" gives ".jpg". A dot at index 0 or no dot gives "".
        // The last dot anywhere counts, so "dir.v1/file" gives ".v1/file".
        int i = path.lastIndexOf(".");
        if (i > 0) {
            type = path.substring(i);
        }
        return type;
    }


    public static String getFileUrlName(String url) {
        String name = "";
        int i = url.lastIndexOf("/");
        if (i > 0) {
            name = url.substring(i+1);
        }
        return name;
    }


}
