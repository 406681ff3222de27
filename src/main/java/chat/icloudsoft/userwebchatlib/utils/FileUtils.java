package chat.icloudsoft.userwebchatlib.utils;

import android.content.Context;

import java.io.File;

/**
 * -文件操作管理
 *
 */

public class FileUtils {

	/**
	 * Created when the class loads, so it captures ContextHelper's context at that moment. If
	 * setContext has not run yet, context stays null.
	 */
	private static FileUtils instanse = new FileUtils();
	private Context context;

	private FileUtils() {
		context = ContextHelper.getContext();
	}

	public static FileUtils instance() {
		return instanse;
	}

	private static final String LOG_FOLDER = "log";

	/**
	 * 获取logPath
	 *
	 * @return
	 */
	public String getLogPath() {
		return BaseFileUtil.createFolderName(context, LOG_FOLDER);
	}


	static public String getExtensionType(File f) {
		String ext = "";
		String s = f.getName();
		// Requiring i > 0 means names starting with a dot, such as ".log", give "". The result has
		// no dot: "a.txt" gives "txt".
		int i = s.lastIndexOf(".");
		if (i > 0) {
			ext = s.substring(i + 1);
		}
		return ext;
	}
	/**
	 * 通过文件路径带''.'来获得文件类型
	 *
	 * @param filePath
	 * @return
	 */
	static public String getFilePathType(String filePath) {
		String fileType = "";
		// Only the last path segment counts, and the result includes the dot: "dir/a.txt" gives
		// ".txt", "a.d/b" gives "".
		int i = filePath.lastIndexOf(".");
		if (i > 0 && i > filePath.lastIndexOf("/")) {
			fileType = filePath.substring(i);
		}
		return fileType;
	}

	/**
	 * 文件是否存在
	 *
	 * @param filePathAndName
	 * @return
	 */
	public static boolean isExists(String filePathAndName) {
		File file = new File(filePathAndName);
		return file.exists();
	}
}
