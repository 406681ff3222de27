/*
 * Supplies the three file-picker pages to a ViewPager and fills them from one media-store scan
 * started in the constructor. The scan runs on a worker thread through ThreadHelper. It sorts each
 * existing document, apk or zip path into three static lists, then reports through a QueryCallBack
 * that posts LoadDataSuccess to mHandler. The handler notifies the load listener and hands each
 * list to its fragment. A choice in any fragment is forwarded to the one OnChooseItemListener, so
 * the host sets both listeners after construction.
 */
package chat.icloudsoft.userwebchatlib.ui.file.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.data.bean.FileBean;
import chat.icloudsoft.userwebchatlib.data.callback.QueryCallBack;
import chat.icloudsoft.userwebchatlib.ui.file.fragment.ApkFragment;
import chat.icloudsoft.userwebchatlib.ui.file.fragment.DocFragment;
import chat.icloudsoft.userwebchatlib.ui.file.fragment.OtherFragment;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.FileType;
import chat.icloudsoft.userwebchatlib.utils.FileUtils;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件适配器
 */
public class FileAdapter extends FragmentStatePagerAdapter {
    private final static String TAG = "FileAdapter";
    /**
     * The three lists are static, so every FileAdapter instance shares them, and each scan clears
     * and refills them.
     */
    private static List<FileBean> mApksDatas = new ArrayList<FileBean>();
    private static List<FileBean> mDocumentsDatas = new ArrayList<FileBean>();
    private static List<FileBean> mOtherDatas = new ArrayList<FileBean>();
    /**
     * The resolver is taken once, when the class loads, from ContextHelper's context, so that
     * context must be ready before FileAdapter is first used.
     */
    public static ContentResolver mContentResolver = ContextHelper.getContext().getContentResolver();
    private ArrayList<Fragment> fragments = null;
    private String[] titles = null;
    private OnLoadDataFinishListener mLoadListener;
    private OnChooseItemListener mChooseListener;
    DocFragment docFragment;
    ApkFragment apkFragment;
    OtherFragment otherFragment;

    public FileAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        // The order here fixes the positions: 0 is documents, 1 is apks, 2 is others. getPageTitle
        // takes the title at the same index.
        fragments = new ArrayList<Fragment>();
        docFragment = new DocFragment();
        apkFragment = new ApkFragment();
        otherFragment = new OtherFragment();
        fragments.add(docFragment);
        fragments.add(apkFragment);
        fragments.add(otherFragment);

        titles = context.getResources().getStringArray(R.array.file_title_tab_view);
        // The scan starts here, before the host can set its listeners; its result comes back only
        // through mHandler, never directly on the worker thread.
        init(new QueryCallBack() {
            @Override
            public void onSuccess() {
                mHandler.sendEmptyMessage(LoadDataSuccess);
            }
        });
        notifyDataSetChanged();
        initChooseListener();
    }

    /**
     * Each forwarder reads mChooseListener when a file is chosen, not when it is installed, so a
     * listener set after construction still receives choices.
     */
    private void initChooseListener() {
        if (docFragment != null) {
            docFragment.setOnChooseFileListener(new DocFragment.OnChooseFileListener() {
                @Override
                public void onSuccess(FileBean fileBean) {
                    if (mChooseListener != null) {
                        mChooseListener.onSuccess(fileBean);
                    }
                }
            });
        }
        if (apkFragment != null) {
            apkFragment.setOnChooseFileListener(new ApkFragment.OnChooseFileListener() {
                @Override
                public void onSuccess(FileBean fileBean) {
                    if (mChooseListener != null) {
                        mChooseListener.onSuccess(fileBean);
                    }
                }
            });
        }
        if (otherFragment != null) {
            otherFragment.setOnChooseFileListener(new OtherFragment.OnChooseFileListener() {
                @Override
                public void onSuccess(FileBean fileBean) {
                    if (mChooseListener != null) {
                        mChooseListener.onSuccess(fileBean);
                    }
                }
            });
        }

    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title array must hold at least getCount entries, or positions past its end throw.
        return titles[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Message code that the scan callback posts once the static lists are filled.
     */
    public static int LoadDataSuccess = 1001;
    /**
     * The Handler is bound to the thread that builds the adapter. The load listener fires for any
     * message, but the lists are handed to the fragments only for LoadDataSuccess.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mLoadListener != null) {
                mLoadListener.onSuccess();
            }
            if (msg.what == LoadDataSuccess) {
                if (apkFragment != null) {
                    apkFragment.LoadData(mApksDatas);
                }
                if (otherFragment != null) {
                    otherFragment.LoadData(mOtherDatas);
                }
                if (docFragment != null) {
                    docFragment.LoadData(mDocumentsDatas);
                }
            }
            super.handleMessage(msg);
        }
    };

    private void init(final QueryCallBack call) {
        ThreadHelper.postWorkerThread(new Runnable() {
            @Override
            public void run() {
                Cursor c = null;
                try {
                    // Reads id, path and size for every file row in the external media store. A
                    // SecurityException, for instance from a missing storage permission, is caught
                    // and leaves c null.
                    c = mContentResolver.query(MediaStore.Files.getContentUri("external"), new String[]{
                            MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                            MediaStore.Files.FileColumns.SIZE}, null, null, null);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                // Without the storage permission or a media store the lists come out empty, and
                // the load still finishes.
                if (c == null) {
                    c = new MatrixCursor(new String[]{MediaStore.Files.FileColumns._ID,
                            MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE});
                }
                // The indices are looked up by name once, because the MatrixCursor fallback and
                // the real cursor expose the same three columns.
                int dataindex = c.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int sizeindex = c.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                // The lists are cleared before refilling, so a second scan does not duplicate
                // entries.
                mDocumentsDatas.clear();
                mApksDatas.clear();
                mOtherDatas.clear();
                // Sort existing files into documents, apks and archives
                while (c.moveToNext()) {
                    String path = c.getString(dataindex);
                    long size = c.getLong(sizeindex);
                    LogUtil.showLogI(TAG, path);
                    // Each path is tested in order against document, then apk, then zip. A path
                    // that fits none is dropped, and so is a matching path whose file is no longer
                    // on disk; e.g. a deleted PDF still listed by the media store never reaches
                    // mDocumentsDatas.
                    if (FileType.isDocument(path)) {
                        if (!FileUtils.isExists(path)) {
                            continue;
                        }
                        FileBean bean = new FileBean();
                        bean.path = path;
                        bean.size = size;
                        mDocumentsDatas.add(bean);
                    } else if (FileType.isApk(path)) {
                        if (!FileUtils.isExists(path)) {
                            continue;
                        }
                        FileBean bean = new FileBean();
                        bean.path = path;
                        bean.size = size;
                        mApksDatas.add(bean);
                    } else if (FileType.isZip(path)) {
                        if (!FileUtils.isExists(path)) {
                            continue;
                        }
                        FileBean bean = new FileBean();
                        bean.path = path;
                        bean.size = size;
                        mOtherDatas.add(bean);
                    }
                }
                // The callback fires while the cursor is still open; it only posts a message, and
                // the cursor is closed right after.
                if (call != null) {
                    call.onSuccess();
                }
                c.close();
            }
        });
    }

    public void setOnLoadDataFinishListener(OnLoadDataFinishListener listener) {
        // Only one load listener is kept; a later call replaces the earlier one.
        mLoadListener = listener;
    }

    public interface OnLoadDataFinishListener {
        void onSuccess();
    }

    public void setOnChooseItemListener(OnChooseItemListener listener) {
        // Only one choice listener is kept; every fragment forwarder reads this field.
        mChooseListener = listener;
    }

    /***
     * 文件list展开
     ***/
    public interface OnChooseItemListener {
        void onSuccess(FileBean fileBean);
    }

}
