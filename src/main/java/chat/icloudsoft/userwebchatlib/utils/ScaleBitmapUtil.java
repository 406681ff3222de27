/*
 * Decodes image files into bitmaps, with or without downsampling, and writes bitmaps out as JPEG
 * files. getSmallBitmap decodes twice: first it reads only the bounds, then it decodes the pixels
 * with a power-of-two sample size chosen against MAX_WIDTH and MAX_HEIGHT.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩与保存
 */
public class ScaleBitmapUtil {
    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;

    /**
     * 按采样率缩小图片
     */
    public static Bitmap getSmallBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode fills only outWidth and outHeight and
        // allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Doubles the sample size while the next halving would still be at least 480 wide or 800
        // high. For a 2000x3000 image this gives 2, then 4 (2000/4 = 500 ≥ 480), then stops
        // because 8 would give 250x375, so the bitmap decodes at about 500x750.
        while (options.outWidth / (inSampleSize * 2) >= MAX_WIDTH || options.outHeight / (inSampleSize * 2) >= MAX_HEIGHT) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 保存到目录 dir 下的文件 name
     */
    public static void saveFile(Bitmap bitmap, String name, String dir) throws IOException {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        saveFile(bitmap, new File(folder, name));
    }

    public static void saveFile(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            // JPEG at quality 80; the finally block closes the stream even when compress or flush
            // throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
