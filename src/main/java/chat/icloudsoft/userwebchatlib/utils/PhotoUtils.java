/*
 * Turns the Uri that a gallery pick puts in an Intent into a File by resolving the Uri to a
 * filesystem path. The KitKat-and-later entry handles media and downloads document Uris by
 * building a query Uri from the document id, and otherwise falls back to plain content or file
 * Uris. The earlier entry handles only content and file Uris. Every content lookup ends in
 * getImagePath, which uses the resolver of ContextHelper's context to read the DATA column of the
 * first row.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * 把相册返回的 Uri 转成图片文件
 */
public class PhotoUtils {

    /**
     * 4.4及以上,相册可能返回文档 Uri
     */
    public static File handleImageOnKitKat(Intent data) {
        Uri uri = data.getData();
        String path = null;
        if (DocumentsContract.isDocumentUri(ContextHelper.getContext(), uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // Media document ids hold a colon, and only the part after it is matched against _ID;
            // an id shaped like a:42 yields 42.
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            path = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{id});
        } else if (DocumentsContract.isDocumentUri(ContextHelper.getContext(), uri)
                && "com.android.providers.downloads.documents".equals(uri.getAuthority())) {
            // Downloads document ids are parsed as a long and appended to the public downloads
            // content Uri, so an id that is not numeric makes Long.valueOf throw
            // NumberFormatException.
            Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                    Long.valueOf(DocumentsContract.getDocumentId(uri)));
            path = getImagePath(contentUri, null, null);
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = getImagePath(uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        return new File(path);
    }

    /**
     * Turns a file Uri straight into its path and sends every other scheme through the content
     * query.
     */
    public static File handleImageBeforeKitKat(Intent data) {
        Uri uri = data.getData();
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return new File(uri.getPath());
        }
        return new File(getImagePath(uri, null, null));
    }

    private static String getImagePath(Uri uri, String selection, String[] selectionArgs) {
        String path = null;
        Cursor cursor = ContextHelper.getContext().getContentResolver().query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first row is read, and the path stays null when the query returns no
                // cursor or no rows.
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
