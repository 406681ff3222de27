/*
 * Offers three attachment actions: pick an image from the gallery, take a photo, or open the file
 * browser. Gallery and camera taps first call init, which creates a new empty .jpg and stores it
 * in file. The camera writes its output to that file through imgUri. onActivityResult then reads
 * the image, downscales it with ScaleBitmapUtil, rewrites file and passes it to the matching
 * listener. The file action only starts FileActivity and returns nothing here. The picture
 * listeners must be set before a result comes back.
 */
package chat.icloudsoft.userwebchatlib.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.ui.file.activity.FileActivity;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.PhotoUtils;
import chat.icloudsoft.userwebchatlib.utils.ScaleBitmapUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Description.附件Fragment：相册、拍摄、文件
 */
public class AttachmentOneFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "AttachmentOneFragment";
    View rootView;
    TextView mTvGrllery, mTvPic;
    /**
     * TAKE_PHOTO and CHOOSE_PHOTO tell onActivityResult which action produced a result.
     */
    protected static final int TAKE_PHOTO = 111110;//拍照请求码
    protected static final int CHOOSE_PHOTO = 111111;//打开本地相册请求码
    private Bitmap photo;
    private String savePath;
    private TakePictureListener mTakePicListener;
    private ChoosePictureListener mChoosePicListener;
    /**
     * Target file of the current gallery or camera request. Each tap replaces it with a new name.
     */
    File file;
    private TextView mTvFile;
    /**
     * Set only by the camera action, and read only when a TAKE_PHOTO result arrives.
     */
    Uri imgUri = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.attachment_one_view_pager_layout, null);
        mTvGrllery = (TextView) rootView.findViewById(R.id.session_detail_attache_gallery_tv);//相册
        mTvPic = (TextView) rootView.findViewById(R.id.session_detail_attache_pic_tv);//拍摄
        mTvFile = (TextView) rootView.findViewById(R.id.session_detail_attache_file_tv);//文件
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initEvent();
    }

    /**
     * 初始化
     */
    private void init() {
        //保存图片的文件夹
        if (Environment.isExternalStorageEmulated()) {
            // External storage is used when it is emulated, otherwise the app's internal files
            // directory. Constant.SaveImgPath is appended by plain string concatenation.
            savePath = Environment.getExternalStorageDirectory() + Constant.SaveImgPath;
        } else {
            savePath = getActivity().getFilesDir() + Constant.SaveImgPath;
        }
        File filePath = new File(savePath);
        if (!filePath.exists()) {//若不存在，创建目录，可以在应用启动的时候创建
            // The result of mkdirs is ignored. If the directory is missing, createNewFile throws,
            // the error is only printed, and file does not exist, so onActivityResult skips the
            // result.
            filePath.mkdirs();

        }
        // A random UUID name gives each request its own file, such as "<uuid>.jpg".
        file = new File(savePath, UUID.randomUUID().toString() + ".jpg");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void initEvent() {
        mTvGrllery.setOnClickListener(this);
        mTvPic.setOnClickListener(this);
        mTvFile.setOnClickListener(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data 回来的数据
        if (resultCode == Activity.RESULT_OK && file != null && file.exists()) {
            if (requestCode == TAKE_PHOTO) {
                try {
                    //将保存在本地的图片取出并压缩
                    photo = null;
                    // Reads the full-size image the camera saved through imgUri, which points at
                    // file.
                    InputStream in = ContextHelper.getContext().getContentResolver().openInputStream(imgUri);
                    photo = BitmapFactory.decodeStream(in);
                    in.close();
                    String name = file.getName();
                    // Removes the name from the absolute path to get the directory. For example,
                    // "/a/b/x.jpg" minus "x.jpg" gives "/a/b/".
                    String path = file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - name.length());
                    // The file is deleted and rewritten from the decoded bitmap. It is then read
                    // back as a smaller bitmap, deleted again and rewritten, so the listener
                    // receives the downscaled image under the same name.
                    file.delete();
                    ScaleBitmapUtil.saveFile(photo, name, path);
                    Bitmap smallBitmap = ScaleBitmapUtil.getSmallBitmap(file.getAbsolutePath());
                    file.delete();
                    ScaleBitmapUtil.saveFile(smallBitmap, name, path);//保存压缩后的图片
                    mTakePicListener.PicSuccess(file);//拍摄的图片传回
                } catch (Exception e) {
                    // Any failure in reading, decoding or saving shows a toast, and the listener
                    // is not called.
                    Toast.makeText(getActivity(), "图片处理失败", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            } else if (requestCode == CHOOSE_PHOTO) {
                try {
                    // The Android version decides which PhotoUtils helper turns the result Intent
                    // into a File.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        //如果是4.4及以上的系统，使用此方法处理图片
                        File mFile = PhotoUtils.handleImageOnKitKat(data);
                        // The picked source file is left untouched. Its downscaled copy is written
                        // into file.
                        photo = ScaleBitmapUtil.getSmallBitmap(mFile.getAbsolutePath());
                        ScaleBitmapUtil.saveFile(photo, file);
                        mChoosePicListener.PicSuccess(file);//选择的图片传回
                    } else {
                        //如果是4.4以下的系统，使用此方法处理图片
                        File mFile = PhotoUtils.handleImageBeforeKitKat(data);
                        photo = ScaleBitmapUtil.getSmallBitmap(mFile.getAbsolutePath());
                        ScaleBitmapUtil.saveFile(photo, file);//保存压缩后的图片
                        mChoosePicListener.PicSuccess(file);//选择的图片传回

                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "图片处理失败", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The three ids are checked independently, and a view matches at most one.
        if (v.getId() == R.id.session_detail_attache_gallery_tv) {
            // init runs before the picker opens so the empty target file exists when the result is
            // checked.
            init();
//打开相册，选择照片
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, CHOOSE_PHOTO);//打开相册
        }
        if (v.getId() == R.id.session_detail_attache_pic_tv) {
            try {
                init();
// 调用照相机
                imgUri = Uri.fromFile(file);// 指定存储路径，这样就可以保存原图了
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                startActivityForResult(intent, TAKE_PHOTO);// 启动相机程序
            } catch (Exception e) {
                // An exception from init or from starting the camera shows a toast instead of
                // opening the camera.
                Toast.makeText(getActivity(), "请检查是否开了拍照权限", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

        }
        if (v.getId() == R.id.session_detail_attache_file_tv) {
            // Started with startActivity rather than for a result, so this fragment receives no
            // result from it.
            Intent fileIntent = new Intent(getActivity(), FileActivity.class);
            startActivity(fileIntent);
        }
    }

    /**
     * Description.拍摄图片
     */
    public interface TakePictureListener {
        void PicSuccess(File mFile);
    }

    public void setOnTakePictureListener(TakePictureListener listener) {
        // Overwrites any earlier listener. null is accepted.
        mTakePicListener = listener;
    }

    /**
     * Description.选择图片
     */
    public interface ChoosePictureListener {
        void PicSuccess(File mFile);
    }

    public void setOnChoosePictureListener(ChoosePictureListener listener) {
        // Overwrites any earlier listener. null is accepted.
        mChoosePicListener = listener;
    }
}
