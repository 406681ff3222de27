/*
 * Classifies a path by its suffix as document, installer package, archive or unknown, and picks
 * the list icon for it.
 */
package chat.icloudsoft.userwebchatlib.utils;

import chat.icloudsoft.userwebchatlib.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 按后缀判断文件类型
 */
public class FileType {
    private static final List<String> DOCUMENTS = Arrays.asList(".txt", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf", ".wps");
    private static final List<String> ZIPS = Arrays.asList(".zip", ".rar", ".7z");

    private static String type(String path) {
        // Lower-cased so .PDF and .pdf match; the lists hold suffixes that include the dot.
        return FileUtils.getFilePathType(path).toLowerCase(Locale.ROOT);
    }

    public static boolean isDocument(String path) {
        return DOCUMENTS.contains(type(path));
    }

    public static boolean isApk(String path) {
        return ".apk".equals(type(path));
    }

    public static boolean isZip(String path) {
        return ZIPS.contains(type(path));
    }

    /**
     * 文件类型对应的图标
     */
    public static int getResuorceIdByPath(String path) {
        // The checks run in this order and the first match wins; anything not matched gets
        // type_unknown.
        if (isDocument(path)) {
            return R.drawable.type_doc;
        } else if (isApk(path)) {
            return R.drawable.type_apk;
        } else if (isZip(path)) {
            return R.drawable.type_zip;
        }
        return R.drawable.type_unknown;
    }
}
