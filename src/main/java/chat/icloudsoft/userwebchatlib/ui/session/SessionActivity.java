/*
 * Runs a chat session screen: a message list plus text, emoji, voice and attachment input, with
 * sends and history loading handed to SessionPresenter and results coming back through the
 * SessionContract.View callbacks. onCreate reads the profile, creates the presenter, finds the
 * views, builds the list adapter, asks for history and then wires the emoji pager, attachment
 * pager, recorder and two local broadcast receivers. mList is the state shared with the adapter:
 * the sending, receiving and history callbacks change it and then notify. The panels are toggled
 * in onClick through three flags, and leaving the screen can end the login depending on a stored
 * preference.
 */
package chat.icloudsoft.userwebchatlib.ui.session;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.local.DbMessTransUtils;
import chat.icloudsoft.userwebchatlib.data.remote.request.Request;
import chat.icloudsoft.userwebchatlib.ui.adapter.FacePageAdeapter;
import chat.icloudsoft.userwebchatlib.ui.adapter.JazzyViewPager;
import chat.icloudsoft.userwebchatlib.ui.adapter.SessionDetailAdapter;
import chat.icloudsoft.userwebchatlib.ui.adapter.SessionDetailAttachAdapter;
import chat.icloudsoft.userwebchatlib.ui.base.BaseActivity;
import chat.icloudsoft.userwebchatlib.ui.fragment.AttachmentOneFragment;
import chat.icloudsoft.userwebchatlib.ui.fragment.AttachmentTwoFragment;
import chat.icloudsoft.userwebchatlib.utils.ActivityManager;
import chat.icloudsoft.userwebchatlib.utils.AppUtil;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.InitEmojiUtils;
import chat.icloudsoft.userwebchatlib.utils.KeyboardChangeListener;
import chat.icloudsoft.userwebchatlib.utils.SPUtil;
import chat.icloudsoft.userwebchatlib.widget.DialogEventCallBack;
import chat.icloudsoft.userwebchatlib.widget.DialogManager;
import chat.icloudsoft.userwebchatlib.widget.component.voice.AudioRecordButton;
import chat.icloudsoft.userwebchatlib.widget.view.CirclePageIndicator;
import chat.icloudsoft.userwebchatlib.widget.view.SmallLoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the presenter's view; each ...Sending callback adds a row, while each ...Sent callback
 * adds nothing to the list and only redraws the existing rows.
 */
public class SessionActivity extends BaseActivity implements SessionContract.View, KeyboardChangeListener.KeyBoardListener,View.OnClickListener{

    /**
     * Intent extra key under which callers put the Serializable SessionBean that onCreate casts
     * and reads.
     */
    public static final String USER_PROFILE = "user_profile";

    private SessionPresenter mPresenter;

    SmallLoadingDialog mSmallDialog = null;

    RelativeLayout mRlSessionTitleBar;

    FrameLayout mFlAttachmentContent;

    FrameLayout mFlEmojiContent;

    EditText mEtInput;

    Button mBtnSend;

    ImageView mIvEmoji;

    ImageView mIvAttachment;

    ImageView mIvVoice;

    JazzyViewPager mEmoji_ViewPager;

    CirclePageIndicator mEmoji_indicator;

    ViewPager mAttachMentViewPager;

    RecyclerView mListView;

    TextView mTvReturn;

    TextView mTvUserName;

    LinearLayout mLLChatView;

    Button mBtnSetting;

    AudioRecordButton mBtnInputVoice;

    private WindowManager.LayoutParams mParams;

    View rootView;

    private KeyboardChangeListener mKeyboardChangeListener;

    private Map<String, Integer> mFaceMap;

    /**
     * True while the input field holds at least one character; the TextWatcher sets it, and
     * onClick reads it to choose between showing the send button or the attachment icon.
     */
    private boolean mSendButtonFlag;

    private SessionBean mSessionBean;

    private AttachmentOneFragment mOneAttachFragment;

    /**
     * Pages handed to the attachment pager adapter; initAttachView adds only the first attachment
     * fragment to it.
     */
    List<Fragment> mFragmentsList = new ArrayList<>();

    /**
     * Backing list passed by reference to SessionDetailAdapter, so every change here must be
     * followed by a notify call on mAdapter.
     */
    List<MessBean> mList = new ArrayList<>();

    SessionDetailAdapter mAdapter;

    private ClickMsgBroadcast mClickMsgBroadcast;

    private FileBroadcast mFileBroadcast;

    /**
     * Open or closed state of the attachment panel, the emoji panel and voice mode, each flipped
     * per tap in onClick; opening one panel clears the other panel's flag so the next tap on that
     * one opens it again rather than closing it.
     */
    boolean mAttachSwitchFlag = false;
    boolean mEmnojiSwitchFlag = false;
    boolean mVoiceSwitchFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_detail_layout);

        //init data
        Intent dataIntent = getIntent();
        if (null != dataIntent){
            mSessionBean = (SessionBean) dataIntent.getSerializableExtra(USER_PROFILE);
            // A profile without a host number or user id stops setup here, so no presenter, list,
            // listeners or receivers are created and only the bare layout remains.
            if (null == mSessionBean.getAttrHostNum() ||
                    null == mSessionBean.getAttrUserId()){
                return;
            }
        }
        //init Presenter
        mPresenter = new SessionPresenter(this, mSessionBean);

        //init view
        initView();

        // Must run before initEmojiView, which reads mFaceMap filled here, and after
        // initView, which finds the views these listeners attach to.
        initEvent();

        // Sets the return drawable as a 30dp square on the left of the return text.
        setReturnImage(mTvReturn, 30, R.drawable.return_background_btn_selector);

        // Must run after the presenter is built and after initView finds mListView, because it
        // creates mAdapter and then asks the presenter for history, whose callback notifies that
        // adapter.
        init();

        //init Data
        mPresenter.init();

        //init emoji
        initEmojiView();

        //init attach
        initAttachView();

        //init voice view
        initRecordListener();

        //register ClickMsg click event
        registerClickMsgBroadcast();

        // Receivers exist only when the profile check passed; onDestroy unregisters only those
        // that were created.
        registerFileBroadcast();
    }

    /**
     * Initialize the control
     */
    private void initView() {

        // Reuses an existing dialog instance; a new one is made only when the field is null.
        if (mSmallDialog == null){
            mSmallDialog = new SmallLoadingDialog(this);
        }

        mSmallDialog.show();

        // Fallback: the loading dialog closes after 6000 ms even if onInitEnd never comes; the
        // null check covers onNetDisconnect having already cleared the field.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(null != mSmallDialog && mSmallDialog.isShowing()){
                    mSmallDialog.dismiss();
                }
            }
        },6000);

        mRlSessionTitleBar = (RelativeLayout) findViewById(R.id.session_detail_top_bar_rl);
        mFlAttachmentContent = (FrameLayout) findViewById(R.id.session_detail_attachment_fl);
        mFlEmojiContent = (FrameLayout) findViewById(R.id.session_detail_emoji_fl);

        mEtInput = (EditText) findViewById(R.id.session_detail_input_et);
        mBtnInputVoice = (AudioRecordButton) findViewById(R.id.session_detail_voice_btn);
        mBtnSend = (Button) findViewById(R.id.session_detail_send_btn);
        mBtnSetting = (Button) findViewById(R.id.session_detail_setting_btn);

        mIvVoice = (ImageView) findViewById(R.id.session_detail_voice_iv);
        mIvEmoji = (ImageView) findViewById(R.id.session_detail_emoji_iv);
        mIvAttachment = (ImageView) findViewById(R.id.session_detail_attachment_iv);
        mEmoji_ViewPager = (JazzyViewPager) findViewById(R.id.session_detail_emoji_viewpager);
        mEmoji_indicator = (CirclePageIndicator) findViewById(R.id.session_detail_emoji_indicator);

        mAttachMentViewPager = (ViewPager) findViewById(R.id.session_detail_attachment_viewpager);
        mListView = (RecyclerView) findViewById(R.id.session_detail_list_view);
        mTvReturn = (TextView) findViewById(R.id.session_detail_return_tv);
        mTvUserName = (TextView) findViewById(R.id.session_detail_user_name_tv);
        mLLChatView = (LinearLayout) findViewById(R.id.session_detail_chat_view);

        // mParams is kept so the input field's key listener in init can compare the window's
        // softInputMode.
        rootView = this.getWindow().getDecorView();
        mParams = this.getWindow().getAttributes();

        // Registers this activity for keyboard show and hide events, which arrive in
        // onKeyboardChange.
        mKeyboardChangeListener = new KeyboardChangeListener(this);
        mKeyboardChangeListener.setKeyBoardListener(this);
    }

    /**
     * Keyboard listening events
     */
    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        // Only the show event acts: opening the keyboard hides both panels and scrolls to the
        // newest message, while hiding the keyboard changes nothing.
        if(isShow) {
            mFlEmojiContent.setVisibility(View.GONE);
            mFlAttachmentContent.setVisibility(View.GONE);
            if(null != mList && null != mListView && mList.size() > 0){
                mListView.smoothScrollToPosition(mList.size() - 1);
            }
        }
    }

    @Override
    public void onInitEnd() {
        if(null != mSmallDialog && mSmallDialog.isShowing()){
            mSmallDialog.dismiss();
        }
    }

    @Override
    public void onImageSending(MessBean bean) {
        // Appends the outgoing row, jumps to it without animation and then redraws; the file,
        // voice and normal sending callbacks repeat these same three steps.
        mList.add(bean);
        mListView.scrollToPosition(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onImageSent() {
        // Makes no list change and only redraws the rows already present.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFileSending(MessBean bean) {
        mList.add(bean);
        mListView.scrollToPosition(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFileSent() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onVoiceSending(MessBean bean) {
        mList.add(bean);
        mListView.scrollToPosition(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onVoiceSent() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailedToVoiceSend(String error) {
        showToast(error);
    }

    @Override
    public void onNormalSending(MessBean bean) {
        mList.add(bean);
        mListView.scrollToPosition(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNormalSent() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHistorySession(List<MessBean> result) {
        // Replaces the whole list instead of appending to it, so a second load after init runs
        // again does not duplicate rows.
        mList.clear();
        mList.addAll(result);
        mListView.scrollToPosition(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onReceiveMessage(MessBean message) {
        this.mList.add(message);
        // Incoming messages use an animated scroll, unlike the instant jump used for outgoing
        // ones.
        mListView.smoothScrollToPosition(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNetDisconnect() {
        // Nulling the field makes the delayed dismiss in initView and the check in onInitEnd skip
        // the dialog.
        if(null != mSmallDialog){
            mSmallDialog.dismiss();
            mSmallDialog = null;
        }
    }

    private void initEvent() {
        mFaceMap = InitEmojiUtils.initFaceMap();

        mIvAttachment.setOnClickListener(this);
        mIvVoice.setOnClickListener(this);
        mBtnInputVoice.setOnClickListener(this);
        mIvEmoji.setOnClickListener(this);

        mBtnSend.setOnClickListener(this);
        mTvReturn.setOnClickListener(this);

        mBtnSetting.setOnClickListener(this);

        mEtInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing one character gives length 1, so the send button replaces the
                // attachment icon; deleting back to length 0, or the setText("") after a send,
                // swaps them back.
                if(s.length()>0){
                    mBtnSend.setVisibility(View.VISIBLE);
                    mIvAttachment.setVisibility(View.GONE);
                    mBtnSend.setClickable(true);
                    mIvAttachment.setClickable(false);
                    mSendButtonFlag = true;
                }else{
                    mBtnSend.setVisibility(View.GONE);
                    mIvAttachment.setVisibility(View.VISIBLE);
                    mIvAttachment.setClickable(true);
                    mSendButtonFlag = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Back button display image
     */
    @SuppressWarnings("deprecation")
    private void setReturnImage(TextView textView, int size, int id) {
        Drawable drawable = getResources().getDrawable(id);
        // setCompoundDrawables draws nothing useful without bounds, so both width and height are
        // set from dip2px of the same dp size, making a square.
        drawable.setBounds(0, 0, AppUtil.dip2px(size), AppUtil.dip2px(size));
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Initialize the expression input
     */
    private void initEmojiView() {
        // Copies the key set into a list so getGridView can be given an indexable list together
        // with each page number.
        Set<String> keySet = mFaceMap.keySet();
        List<String> keyList = new ArrayList<String>();
        keyList.addAll(keySet);
        List<View> facePages = new ArrayList<View>();
        // Builds exactly NUM_PAGE emoji pages from the key list, whose order is the map's key set
        // iteration order.
        for (int i = 0; i < InitEmojiUtils.NUM_PAGE; i++) {
            facePages.add(InitEmojiUtils.getGridView(i, mEtInput, keyList));
        }
        FacePageAdeapter adapter = new FacePageAdeapter(facePages, mEmoji_ViewPager);
        mEmoji_ViewPager.setAdapter(adapter);
        // mCurrentPage is a static field on InitEmojiUtils, so the emoji page selected last is
        // restored the next time this screen opens.
        mEmoji_ViewPager.setCurrentItem(InitEmojiUtils.mCurrentPage);
        mEmoji_indicator.setViewPager(mEmoji_ViewPager);
        adapter.notifyDataSetChanged();
        // Page changes are observed through the indicator, which was bound to the pager just
        // above, and each selection is written back to the static page field.
        mEmoji_indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                InitEmojiUtils.mCurrentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Support Android 3.0 required method
     *
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void initAttachView() {

        // Kept in a field because initPicListener attaches the picture callbacks to this instance.
        mOneAttachFragment = new AttachmentOneFragment();

        AttachmentTwoFragment twoAttachFragment = new AttachmentTwoFragment();

        FragmentManager fm = getFragmentManager();

        FragmentTransaction transaction = fm.beginTransaction();

        // Both fragments are added into the pager's container through the fragment manager, while
        // only the first is given to the pager adapter below.
        transaction.add(R.id.session_detail_attachment_viewpager, mOneAttachFragment);
        transaction.add(R.id.session_detail_attachment_viewpager, twoAttachFragment);
        // commitAllowingStateLoss does not throw if the activity state was already saved, at the
        // cost of the transaction possibly being lost on restore.
        transaction.commitAllowingStateLoss();

        mFragmentsList.add(mOneAttachFragment);

        SessionDetailAttachAdapter mAttachAdapter = new SessionDetailAttachAdapter(SessionActivity.this, mFragmentsList);

        mAttachMentViewPager.setAdapter(mAttachAdapter);

        mAttachMentViewPager.setCurrentItem(0);

        initPicListener();
    }

    /**
     * Set Picture listener
     */
    private void initPicListener() {
        if(null != mOneAttachFragment){

            // Chosen and captured pictures both go to the same sendImage call on the presenter.
            mOneAttachFragment.setOnChoosePictureListener(new AttachmentOneFragment.ChoosePictureListener() {
                @Override
                public void PicSuccess(File file) {
                    mPresenter.sendImage(file);
                }
            });

            mOneAttachFragment.setOnTakePictureListener(new AttachmentOneFragment.TakePictureListener() {
                @Override
                public void PicSuccess(File file) {
                    mPresenter.sendImage(file);
                }
            });
        }
    }

    private void init() {
        // Runs from onCreate and again after all messages are cleared; each run builds a fresh
        // layout manager and adapter over the same mList, sets the key listener again and reloads
        // history.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(linearLayoutManager);
        mAdapter = new SessionDetailAdapter(SessionActivity.this, mList, mListView);
        mListView.setAdapter(mAdapter);

        mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(null != mAdapter){
                    // The adapter is told the new scroll state each time it changes.
                    mAdapter.setScollStatus(newState);
                }

                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    linearManager.findFirstVisibleItemPosition();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mEtInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back pressed while the window's softInputMode equals SOFT_INPUT_STATE_VISIBLE
                // restores the text field, hides the record button, emoji icon and both panels,
                // and consumes the key; any other case returns false so normal handling, including
                // onKeyDown, goes on.
                if (keyCode == KeyEvent.KEYCODE_BACK && mParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                    mEtInput.setVisibility(View.VISIBLE);
                    mBtnInputVoice.setVisibility(View.GONE);
                    mIvEmoji.setVisibility(View.GONE);
                    mFlEmojiContent.setVisibility(View.GONE);
                    mFlAttachmentContent.setVisibility(View.GONE);
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Requests history last, after mAdapter exists, because onHistorySession notifies it.
        mPresenter.loadHistorySession();
    }

    private void initRecordListener(){
        // Recording callbacks: onStart does nothing, and onFinished forwards the finished file.
        mBtnInputVoice.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinished(float seconds, String filePath) {
                // The recorded length in seconds is not used; the recording is sent only if a file
                // exists at filePath.
                File file = new File(filePath);
                if(file.exists()){
                    mPresenter.sendVoice(file);
                }
            }
        });

        // BaseActivity hook: when called with true it hides both panels, as onKeyboardChange does
        // for a shown keyboard.
        setOnKeyInputListener(new OnKeyInputListener() {
            @Override
            public void showInputKey(boolean flag) {
                if(flag){
                    mFlEmojiContent.setVisibility(View.GONE);
                    mFlAttachmentContent.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves the screen in the same steps as the return text in onClick: unless the
        // stored MessFlagKey value is "1" (default "0" when absent) it calls Request.exitLogin,
        // then reports RESULT_OK, removes this activity from ActivityManager's stack and finishes,
        // so both places must be changed together.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            String flag = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, "0");
            if(!flag.equals("1")){
                Request.exitLogin();
            }
            setResult(RESULT_OK);
            ActivityManager.popStackActivity(this);
            finish();
        }
        // Every key, the back key included, is still passed to the superclass after the handling
        // above.
        return super.onKeyDown(keyCode, event);
    }

    private class ClickMsgBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {

            // Forwards both extras through the two-argument sendNormalMessage, display text first,
            // unlike the send button's one-argument call.
            String sendMsg = intent.getStringExtra(Constant.BROADCAST_RECEIVER_ClickMsg_Content_key);
            String desc = intent.getStringExtra(Constant.BROADCAST_RECEIVER_ClickMsg_Display_key);
            mPresenter.sendNormalMessage(desc,sendMsg);
        }
    }

    public void registerClickMsgBroadcast() {
        // The receiver is made once and reused; registerLocalReceiver comes from BaseActivity and
        // is undone in onDestroy.
        if (mClickMsgBroadcast == null) {
            mClickMsgBroadcast = new ClickMsgBroadcast();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.BROADCAST_RECEIVER_Click_MSG_ACTION_KEY);
        this.registerLocalReceiver(mClickMsgBroadcast, filter);
    }

    private class FileBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String path = intent.getStringExtra(Constant.BROADCAST_RECEIVER_File_Path);
            // A null path is ignored silently; a path to a file that does not exist shows a toast
            // instead of sending.
            if(null != path){
                File file = new File(path);
                if (file.exists()) {
                    mPresenter.sendFile(file);
                } else {
                    showToast("file不存在");
                }
            }
        }
    }

    public void registerFileBroadcast() {
        if (mFileBroadcast == null) {
            mFileBroadcast = new FileBroadcast();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.BROADCAST_RECEIVER_FILE_ACTION_KEY);
        this.registerLocalReceiver(mFileBroadcast, filter);
    }

    @Override
    public void onClick(View view) {
        // Separate if blocks, one per view id; ids differ, so only the block for the tapped view
        // runs.
        if(view.getId() == R.id.session_detail_attachment_iv){

            HideJanPan(mEtInput);

            // Example: the first tap sets the flag true, shows the attachment panel and closes the
            // emoji panel; a second tap sets it false and hides the attachment panel.
            mAttachSwitchFlag = !mAttachSwitchFlag;
            if(mAttachSwitchFlag){
                mEmnojiSwitchFlag = false;
                mFlAttachmentContent.setVisibility(View.VISIBLE);
                mFlEmojiContent.setVisibility(View.GONE);
            }else{
                mFlAttachmentContent.setVisibility(View.GONE);
            }

            // Any attachment tap also restores the text layout: input field and emoji icon shown,
            // record button hidden.
            mIvEmoji.setVisibility(View.VISIBLE);

            mEtInput.setVisibility(View.VISIBLE);
            mBtnInputVoice.setVisibility(View.GONE);

            // With text pending, the send button takes the attachment icon's place.
            if(mSendButtonFlag){
                mBtnSend.setVisibility(View.VISIBLE);
                mIvAttachment.setVisibility(View.GONE);
                mIvAttachment.setClickable(true);
            }

            // Jumps to the newest message so the shrunk list still shows the latest row.
            if(null != mList && null != mListView){
                mListView.scrollToPosition(mList.size() - 1);
                mAdapter.notifyDataSetChanged();
            }
        }

        if(view.getId() == R.id.session_detail_voice_iv){

            HideJanPan(mEtInput);

            // Flipped on each tap regardless of the panel flags; true enters voice mode, false
            // returns to text input.
            mVoiceSwitchFlag = !mVoiceSwitchFlag;

            if(mVoiceSwitchFlag){
                //显示语音按钮
                mEtInput.setVisibility(View.GONE);
                mIvEmoji.setVisibility(View.GONE);
                mBtnInputVoice.setVisibility(View.VISIBLE);
                mFlEmojiContent.setVisibility(View.GONE);
                mFlAttachmentContent.setVisibility(View.GONE);
                // In voice mode the attachment icon is shown instead of the send button, even when
                // text is waiting in the hidden field.
                if(mSendButtonFlag){
                    mBtnSend.setVisibility(View.GONE);
                    mIvAttachment.setVisibility(View.VISIBLE);
                    mIvAttachment.setClickable(true);
                }

                // Both panels are hidden now.
                mAttachSwitchFlag   = false;
                mEmnojiSwitchFlag   = false;
            }else{
                // Leaving voice mode shows the send button when the field holds text, and the
                // attachment icon when it is empty.
                mBtnInputVoice.setVisibility(View.GONE);
                mEtInput.setVisibility(View.VISIBLE);
                mIvEmoji.setVisibility(View.VISIBLE);
                mIvAttachment.setVisibility(mSendButtonFlag ? View.GONE : View.VISIBLE);
                mBtnSend.setVisibility(mSendButtonFlag ? View.VISIBLE : View.GONE);
                mBtnSend.setClickable(true);
            }
        }

        if(view.getId() == R.id.session_detail_emoji_iv){
            HideJanPan(mEtInput);

            // Same toggle as the attachment branch: opening emoji clears the attachment flag and
            // hides that panel.
            mEmnojiSwitchFlag = !mEmnojiSwitchFlag;
            if(mEmnojiSwitchFlag){
                mAttachSwitchFlag = false;
                mFlEmojiContent.setVisibility(View.VISIBLE);
                mFlAttachmentContent.setVisibility(View.GONE);
            }else{
                mFlEmojiContent.setVisibility(View.GONE);
            }

            if(null != mList && null != mListView){
                mListView.scrollToPosition(mList.size() - 1);
                mAdapter.notifyDataSetChanged();
            }
        }

        if(view.getId() == R.id.session_detail_send_btn){
            // Sends the field text as it is; clearing the field then fires the TextWatcher with
            // length 0, which hides the send button and shows the attachment icon again.
            String desc = mEtInput.getText().toString();
            mPresenter.sendNormalMessage(desc);
            mEtInput.setText("");
        }

        if(view.getId() == R.id.session_detail_setting_btn){
            DialogManager.TwoDialog(SessionActivity.this, "是否清空当前页面所有消息？", new DialogEventCallBack() {
                @Override
                public void eventOk(Dialog dialog, String str) {
                    // After a successful removal from the local store, init rebuilds the list and
                    // reloads history, which replaces mList with what remains; on failure the
                    // dialog only closes.
                    boolean flag = DbMessTransUtils.RemoveAllMessage();
                    if (flag) {
                        init();
                        showToast("删除成功");
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                    }
                }

                @Override
                public void eventCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });
        }

        if(view.getId() == R.id.session_detail_return_tv){
            // Same leaving steps as the back key in onKeyDown.
            String flag = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, "0");
            if(!flag.equals("1")){
                Request.exitLogin();
            }
            setResult(RESULT_OK);
            ActivityManager.popStackActivity(this);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Receivers are unregistered only if they were created, which depends on onCreate having
        // passed the profile check.
        if(null != mFileBroadcast){
            unregisterLocalReceiver(mFileBroadcast);
        }
        if(null != mClickMsgBroadcast){
            unregisterLocalReceiver(mClickMsgBroadcast);
        }
        // onCreate returns early without a presenter when the profile is incomplete
        if(null != mPresenter){
            mPresenter.onDestroy();
        }
    }
}
