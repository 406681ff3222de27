/*
 * Hosts the file picker: a ViewPager fed by a FileAdapter, with tabs bound to the pager, and a
 * loading dialog that stays up until the adapter reports that its background scan has finished.
 * When a page reports a chosen file, the activity passes it to the static OnChooseFileListener and
 * broadcasts its path locally. It then removes itself from ActivityManager and finishes. The back
 * button pops and finishes without a result. onCreate binds the views before initEvent and
 * initData run, because both use the fields set there.
 */
package chat.icloudsoft.userwebchatlib.ui.file.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.data.bean.FileBean;
import chat.icloudsoft.userwebchatlib.ui.base.BaseActivity;
import chat.icloudsoft.userwebchatlib.ui.file.adapter.FileAdapter;
import chat.icloudsoft.userwebchatlib.utils.ActivityManager;
import chat.icloudsoft.userwebchatlib.utils.AppUtil;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.widget.view.SmallLoadingDialog;
import chat.icloudsoft.userwebchatlib.widget.view.TitleTabView;
import chat.icloudsoft.userwebchatlib.widget.view.TopMenuBar;

/**
 * 选择文件
 */
public class FileActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "FileActivity";

    ViewPager mViewPager;
    TitleTabView mTitleTabView;
    TopMenuBar mTopMenuBar;
    SmallLoadingDialog smallLoadingDialog;

    /***
     * 文件list展开
     ***/
    public interface OnChooseFileListener {
        void onSuccessFile(FileBean fileBean);
    }

    /**
     * Static, so a listener set with setOnChooseFileListener before the activity starts is used by
     * whichever instance runs. It stays set after that instance finishes, until it is replaced.
     */
    static OnChooseFileListener mChooseFileItemListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_layout);
        mViewPager = findViewById(R.id.activity_file_layout_viewpager);
        mTitleTabView = findViewById(R.id.activity_file_layout_ttv);
        mTopMenuBar = findViewById(R.id.activity_file_layout_top_menu);
        initEvent();
        initData();
    }

    private void initEvent() {
        mTopMenuBar.setTitle("文件列表");
        Button leftButton = mTopMenuBar.getLeftButton();
        leftButton.setBackground(getResources().getDrawable(R.drawable.selector_icon_top_back_btn));
        leftButton.setOnClickListener(this);
    }

    private void initData() {
        smallLoadingDialog = new SmallLoadingDialog(this);
        // The adapter starts its scan in its constructor, but the finish arrives as a main-thread
        // Handler message. That message cannot run before onCreate returns, so the load listener
        // set below is already in place when it fires.
        smallLoadingDialog.show();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FileAdapter adatper = new FileAdapter(fragmentManager, this);
        mViewPager.setAdapter(adatper);
        mViewPager.setCurrentItem(0);
        // A limit of 3 with three pages keeps every page alive. This matters because the adapter
        // pushes the scan results into all three fragments at once.
        mViewPager.setOffscreenPageLimit(3);
        // The same string array gives the adapter its page titles, so tab i and page i share a
        // label.
        mTitleTabView.setTitles(R.array.file_title_tab_view);
        mTitleTabView.setViewPager(mViewPager);
        mTitleTabView.setTitleItem(0);

        adatper.setOnLoadDataFinishListener(new FileAdapter.OnLoadDataFinishListener() {
            @Override
            public void onSuccess() {
                // The dialog is dismissed only if it still exists and is showing, so a later load
                // message does not dismiss it twice.
                if (smallLoadingDialog != null && smallLoadingDialog.isShowing()) {
                    smallLoadingDialog.dismiss();
                }
            }
        });
        adatper.setOnChooseItemListener(new FileAdapter.OnChooseItemListener() {
            @Override
            public void onSuccess(FileBean fileBean) {
                // A choice is reported twice: to the static listener and as a local broadcast
                // carrying the file path, with the action Constant.BROADCAST_RECEIVER_FILE_ACTION_KEY.
                // The activity then leaves the ActivityManager stack and finishes.
                if (mChooseFileItemListener != null) {
                    mChooseFileItemListener.onSuccessFile(fileBean);
                }
                Intent it = new Intent();
                it.setPackage(AppUtil.getAppPageName(ContextHelper.getContext()));
                it.setAction(Constant.BROADCAST_RECEIVER_FILE_ACTION_KEY);
                it.putExtra(Constant.BROADCAST_RECEIVER_File_Path, fileBean.path);
                sendLocalBroadcast(it);
                // The activity is removed from ActivityManager's stack before finish, the same
                // order the back button uses.
                ActivityManager.popStackActivity(FileActivity.this);
                finish();
            }
        });
    }

    /**
     * 选择文件
     *
     * @param listener
     */
    public static void setOnChooseFileListener(OnChooseFileListener listener) {
        // Replaces any earlier listener; passing null stops callbacks, while the local broadcast
        // is still sent.
        mChooseFileItemListener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only a view with id title_btn_left is handled; any other click is ignored.
        if (id == R.id.title_btn_left) {
            ActivityManager.popStackActivity(this);
            finish();
        }
    }
}
