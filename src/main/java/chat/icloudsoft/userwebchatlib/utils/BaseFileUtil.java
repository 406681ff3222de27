/*
 * Resolves the app's storage root and creates named subfolders under it, returning absolute paths
 * that end in the separator so callers can append file names directly.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class BaseFileUtil {
	/**
	 * 获取项目文件的根目录名 ,用在创建项目目录中
	 * @param context
	 * @return 有/,absolute路径
	 */
	public static String getRootFolder(Context context){
		String strRootFolder = null;
		File fileDir = getFileDir(context);
		if (fileDir != null) {
			strRootFolder = fileDir.getAbsolutePath() + File.separator;
		} else {
			// With no directory the root is empty, so createFolderName then resolves the folder
			// name against the working directory.
			strRootFolder = "";
		}
		return strRootFolder;
	}
	/**
	 * Prefers the app-specific external directory when storage is mounted, falls back to the
	 * external storage root if that is null, and otherwise uses internal app files.
	 */
	private static File getFileDir(Context mContext) {
		File file = null;
		// 如果sd卡存在，则存放在sd中
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			file = mContext.getExternalFilesDir(null);
			if (file == null) {
				file = Environment.getExternalStorageDirectory().getAbsoluteFile();
			}
		} else {// 否则放在data/data目录下
			file = mContext.getFilesDir();
		}
		return file;
	}

	public static String getSDCardRoot(){
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 在指定项目目录下创建文件夹
	 * @param context
	 * @param folderName 要创建的文件夹,没有/,没有路径
	 * @return 该文件夹的全路径,absolute,有/
	 */
	public static String createFolderName(Context context,String folderName){
		// Example: root "/data/files/" and "log" give "/data/files/log/"; the path is returned
		// whether or not mkdirs succeeded.
		File file = new File(getRootFolder(context)+folderName);
		if(!file.exists()){
			file.mkdirs();
		}
		return file.getAbsolutePath()+File.separator;
	}

}
