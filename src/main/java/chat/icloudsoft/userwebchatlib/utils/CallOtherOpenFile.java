/*
 * Opens a local file in another app through an ACTION_VIEW intent typed by its extension.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

/**
 * 调用其他应用打开文件
 */
public class CallOtherOpenFile {

    public static void openFile(Context context, File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                FileUtils.getExtensionType(file).toLowerCase(Locale.ROOT));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        try {
            // NEW_TASK lets a non-activity context, such as the application, start the activity.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles the intent, a short toast is shown instead of an exception.
            Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
