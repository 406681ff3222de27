/*
 * Runs one chat conversation between the customer id and the host number passed in the launching
 * Intent. onCreate loads stored messages for the customer into a RecyclerView backed by mList. It
 * connects through Request, then asks GetCache2Impl for cached history and sends an init message.
 * Messages reported by the GetCache2Impl and SendMessage2Impl listeners are appended to mList.
 * Outgoing text, clicked, image, voice and file messages are built as MessBean trees, stored
 * through DbMessTransUtils, appended to mList and sent. Image, voice and file messages are sent
 * only after an HTTP upload returns a url, and acknowledgement callbacks set sendStatus "1" by
 * msgID in both the list and the database.
 */
package chat.icloudsoft.userwebchatlib.ui.activity;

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
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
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
import chat.icloudsoft.userwebchatlib.WebSocketDisconnectBroadCast;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.bean.PropertyBean;
import chat.icloudsoft.userwebchatlib.data.bean.PropertyInfo;
import chat.icloudsoft.userwebchatlib.data.callback.RequestCallBack;
import chat.icloudsoft.userwebchatlib.data.local.DbMessTransUtils;
import chat.icloudsoft.userwebchatlib.data.remote.FileUccHttpManager;
import chat.icloudsoft.userwebchatlib.data.remote.UploadUccHttpManager;
import chat.icloudsoft.userwebchatlib.data.remote.request.Request;
import chat.icloudsoft.userwebchatlib.service.GetCache2Impl;
import chat.icloudsoft.userwebchatlib.service.SendMessage2Impl;
import chat.icloudsoft.userwebchatlib.service.SendMessageImpl;
import chat.icloudsoft.userwebchatlib.ui.adapter.FacePageAdeapter;
import chat.icloudsoft.userwebchatlib.ui.adapter.JazzyViewPager;
import chat.icloudsoft.userwebchatlib.ui.adapter.SessionDetailAdapter;
import chat.icloudsoft.userwebchatlib.ui.adapter.SessionDetailAttachAdapter;
import chat.icloudsoft.userwebchatlib.ui.base.BaseActivity;
import chat.icloudsoft.userwebchatlib.ui.fragment.AttachmentOneFragment;
import chat.icloudsoft.userwebchatlib.ui.fragment.AttachmentTwoFragment;
import chat.icloudsoft.userwebchatlib.utils.ActivityManager;
import chat.icloudsoft.userwebchatlib.utils.AppUtil;
import chat.icloudsoft.userwebchatlib.utils.ConnectionChangeReceiver;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.FileUtils;
import chat.icloudsoft.userwebchatlib.utils.InitEmojiUtils;
import chat.icloudsoft.userwebchatlib.utils.KeyboardChangeListener;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.NetworkUtil;
import chat.icloudsoft.userwebchatlib.utils.SPUtil;
import chat.icloudsoft.userwebchatlib.utils.TextUtil;
import chat.icloudsoft.userwebchatlib.utils.ThreadHelper;
import chat.icloudsoft.userwebchatlib.utils.XmlTool;
import chat.icloudsoft.userwebchatlib.widget.DialogEventCallBack;
import chat.icloudsoft.userwebchatlib.widget.DialogManager;
import chat.icloudsoft.userwebchatlib.widget.component.voice.AudioRecordButton;
import chat.icloudsoft.userwebchatlib.widget.view.CirclePageIndicator;
import chat.icloudsoft.userwebchatlib.widget.view.SmallLoadingDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描述：聊天会话详情界面
 */

public class SessionDetailsActivity extends BaseActivity implements View.OnClickListener, KeyboardChangeListener.KeyBoardListener {
    /**
     * Log tag passed to every LogUtil call in this activity.
     */
    private static final String TAG = "SessionDetailsActivity";

    //xml控件
    RelativeLayout mRlSessionTitleBar;
    /**
     * Container for the attachment pager. onClick, onKeyboardChange, the base activity's
     * showInputKey callback and the back-key handler on the input field all hide it; only the
     * attachment icon shows it.
     */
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
    /**
     * Window attributes captured in onCreate. The input field's key listener reads softInputMode
     * from them to decide whether a back press only closes the panels.
     */
    private WindowManager.LayoutParams mParams;
    /**
     * Receiver for file-path broadcasts. It is created once in registerFileBroadcast and
     * unregistered in destoryFileBroadcast.
     */
    private FileBroadcast mFileBroadcast;
    /**
     * True while the attachment panel is open. Opening the emoji panel or entering voice mode sets
     * it back to false, so the attachment and emoji flags are never both true after onClick.
     */
    boolean AttachSwitchFlag = false;
    /**
     * True while the emoji panel is open. Opening the attachment panel or entering voice mode
     * clears it.
     */
    boolean EmnojiSwitchFlag = false;
    /**
     * Toggled by the voice icon. When true, the voice record button replaces the text field.
     */
    boolean VoiceSwitchFlag = false;
    /**
     * Mirrors whether the input field holds any text. The TextWatcher sets it on every change, and
     * onClick reads it to choose between the send button and the attachment icon.
     */
    boolean SendButttonFlag = false;
    /**
     * Pages handed to the attachment pager adapter; initAttachView adds oneAttachFragment to it.
     */
    List<Fragment> mFragmentsList = new ArrayList<>();
    /**
     * Backing list of the conversation, shared with mAdapter. Every send and receive path appends
     * to it and then calls notifyDataSetChanged, and init reloads it from the database.
     */
    List<MessBean> mList = new ArrayList<>();
    SessionDetailAdapter mAdapter;
    /**
     * Kept as a field so that initPicListener can attach the choose and take picture callbacks
     * after the fragment is created.
     */
    AttachmentOneFragment oneAttachFragment;
    View rootView;
    private KeyboardChangeListener mKeyboardChangeListener;
    /**
     * Emoji map from InitEmojiUtils.initFaceMap. initEmojiView reads only its keys, in keySet
     * order.
     */
    Map<String, Integer> mFaceMap;
    /**
     * Local receiver for the WebSocket disconnect action, registered in
     * registerWebSocketBroadcast.
     */
    WebSocketDisconnectBroadCast mWebSocketBroadcast;
    /**
     * System connectivity receiver, registered with the context rather than locally.
     */
    ConnectionChangeReceiver mNetWordBroadcast;
    private Button mBtnSetting;
    /**
     * Loading dialog shown in onCreate. It is dismissed by a successful connect or by the 6-second
     * timer. A network loss also dismisses it and sets the field to null, so the later null checks
     * skip it.
     */
    SmallLoadingDialog mSmallDialog = null;
    /**
     * Set to true when connectivity is lost. The next connecting() callback then reruns
     * initRequest once and clears the flag.
     */
    private boolean isNetWorldFlag = false;
    /**
     * Host number from the Intent. Together with custId it is required: onCreate returns early
     * when either is null.
     */
    String hostNum;
    String custId;
    String imUserNick;
    String imUserIP;
    String imUserGender;
    String imUserBirthday;
    String imUserCityId;
    String strIMUserheadimgurl;
    /**
     * JSON array of key/value pairs from the Intent. welcomeImcc turns it into property elements
     * for the init message.
     */
    String params;
    AudioRecordButton mBtnInputVoice;
    ClickMsgBroadcast mClickMsgBroadcast;
    /**
     * Shared Gson instance, used only to parse the params JSON.
     */
    private static Gson mGson = new Gson();
    /**
     * Raw "MessageFlag" extra. onCreate stores it normalized to "1" or "0", and the two exit paths
     * read the stored value to decide whether to call Request.exitLogin.
     */
    private String messFlag;

    /**
     * Loading dialog and timer first, then the Intent extras are stored, the views are bound, and
     * the init methods run in sequence.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_detail_layout);
        if (mSmallDialog == null) {
            mSmallDialog = new SmallLoadingDialog(this);
        }
        mSmallDialog.show();

        // Fallback dismissal after 6000 ms. initRequest's onFailed does nothing, so without this
        // timer a failed connect would leave the dialog showing.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mSmallDialog != null && mSmallDialog.isShowing()) {
                    mSmallDialog.dismiss();
                }
            }
        }, 6000);
        Intent dataIntent = getIntent();
        if (dataIntent != null) {
            hostNum = dataIntent.getStringExtra("hostNum");
            custId = dataIntent.getStringExtra("custId");
            imUserNick = dataIntent.getStringExtra("imUserNick");
            imUserGender = dataIntent.getStringExtra("imUserGender");
            imUserBirthday = dataIntent.getStringExtra("imUserBirthday");
            imUserCityId = dataIntent.getStringExtra("imUserCityId");
            imUserIP = dataIntent.getStringExtra("imUserIP");
            params = dataIntent.getStringExtra("params");
            messFlag = dataIntent.getStringExtra("MessageFlag");
            // Only the exact string "1" is stored as "1". A null value or any other value, such as
            // "2", is stored as "0".
            if (messFlag == null) {
                SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, "0");
            } else if (messFlag.equals("1")) {
                SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, messFlag);
            } else {
                SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, "0");
            }
            strIMUserheadimgurl = dataIntent.getStringExtra("strIMUserHeadImgUrl");
            // With a missing id, onCreate stops here. No views are bound and no listeners or
            // receivers are registered, so the screen shows only the layout and the loading
            // dialog.
            if (hostNum == null || custId == null) {
                return;
            }
        }
        // Both ids are persisted to the Sp_Name_Ucc preferences before any view is bound.
        SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Host_Num_Key, hostNum);
        SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Custom_Num_Key, custId);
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
        // Decor view of the window, stored in rootView.
        rootView = getWindow().getDecorView();
        mParams = getWindow().getAttributes();
        // The activity implements KeyBoardListener, so onKeyboardChange receives keyboard show and
        // hide events from this listener.
        this.mKeyboardChangeListener = new KeyboardChangeListener(this);
        this.mKeyboardChangeListener.setKeyBoardListener(this);
        // The head image URL is stored under Constant.CUSTOM_LOGO_KEY, even when it is null.
        SPUtil.putString(SessionDetailsActivity.this, Constant.Sp_Name_Ucc, Constant.CUSTOM_LOGO_KEY, strIMUserheadimgurl);
        // The order matters. initEvent fills mFaceMap, which initEmojiView reads. init
        // creates mAdapter, which the callbacks registered in initListener call
        // notifyDataSetChanged on.
        initRequest();
        initEvent();
        // Puts the return drawable, 30 dip square, on the left of the return text.
        setReturnImage(mTvReturn, 30, R.drawable.return_background_btn_selector);
        initEmojiView();
        initAttachView();
        init();
        initListener();
        initData();
    }

    /**
     * Opens the connection through Request.connect. On success, the work hops to the UI thread: it
     * requests cached messages with the stored sequence and type "2", sends the init message, and
     * dismisses the loading dialog. Failures are ignored here; the connectivity listener calls
     * this method again after the network comes back.
     */
    private void initRequest() {
        Request.connect(new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.showLogI(TAG, "Request--onSuccess");

                ThreadHelper.postUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The stored sequence defaults to "0" when none has been saved yet. The
                        // same value is passed to the cache request and to welcomeImcc.
                        String sequence = SPUtil.getString(SessionDetailsActivity.this, Constant.Sp_Name_Ucc
                                , Constant.Sequence_Key, "0");
                        String cache = XmlTool.sendgetCacheXml(hostNum, custId, sequence, "2");
                        GetCache2Impl.getInstance().sendMessToServer(cache);
                        welcomeImcc(sequence);
                        if (mSmallDialog != null && mSmallDialog.isShowing()) {
                            mSmallDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onFailed(int ErrorCode, String ErrorInfo) {

            }
        });
    }

    /**
     * Builds and sends the init message. Each PropertyBean parsed from params becomes one
     * XmlTool.elementORaddAttribute("property", key, value) string, and these are concatenated in
     * array order. For example, [{"key":"a","value":"b"}] gives exactly one property string; a
     * null or empty params gives "". A fresh random UUID is generated on every call.
     */
    private void welcomeImcc(String sequence) {
        StringBuilder paramsSrc = new StringBuilder("");
        if (params != null && !TextUtil.isEmpty(params)) {
            List<PropertyBean> paramsList = mGson.fromJson(params, new TypeToken<ArrayList<PropertyBean>>() {
            }.getType());
            for (PropertyBean bean : paramsList) {
                String property = XmlTool.elementORaddAttribute("property", bean.key, bean.value);
                paramsSrc.append(property);
            }
        }
        PropertyInfo info = new PropertyInfo();
        info.imUserNick = imUserNick;
        info.imUserGender = imUserGender;
        info.imUserCityId = imUserCityId;
        info.imUserBirthday = imUserBirthday;
        info.imUserIP = imUserIP;
        info.params = paramsSrc.toString();
        info.strIMUserheadimgurl = strIMUserheadimgurl;
        // A null or empty head image url selects sendInitXmlNoLogo; any other value selects
        // sendInitXml. Both results go through SendMessage2Impl.
        if (strIMUserheadimgurl == null || TextUtil.isEmpty(strIMUserheadimgurl)) {
            String result = XmlTool.sendInitXmlNoLogo(hostNum, custId, sequence, UUID.randomUUID().toString(), info);
            LogUtil.showLogI(TAG, "result:" + result);
            SendMessage2Impl.getInstance().sendMessageToServer(result);
        } else {
            String result = XmlTool.sendInitXml(hostNum, custId, sequence, UUID.randomUUID().toString(), info);
            LogUtil.showLogI(TAG, "result:" + result);
            SendMessage2Impl.getInstance().sendMessageToServer(result);
        }
    }

    /**
     * Registers the four broadcast receivers and the connectivity listener. The matching teardown
     * is in onDestroy.
     */
    private void initData() {
        registerWebSocketBroadcast();
        registerNetWorkBroadcast();
        registerFileBroadcast();
        registerClickMsgBroadcast();
        ConnectionChangeReceiver.getConnectChanageListener(new ConnectionChangeReceiver.ConnectChanageListener() {
            @Override
            public void connecting() {
                // A connecting event reconnects only when an unconnecting event came before it.
                // Otherwise it is ignored, so a connect event without an earlier loss does not
                // start a second initRequest.
                if (isNetWorldFlag) {
                    initRequest();
                    isNetWorldFlag = false;
                }
            }

            @Override
            public void unconnecting() {
                showToast("请检查网络");
                isNetWorldFlag = true;
                // Dismisses and drops the dialog. The later dismiss checks in initRequest and in
                // the timer then see null and do nothing.
                if (mSmallDialog != null) {
                    mSmallDialog.dismiss();
                    mSmallDialog = null;
                }
            }
        });
    }

    /**
     * Wires the incoming-message paths. The GetCache2Impl callback appends each result as
     * delivered. The SendMessage2Impl callback posts to the UI thread and drops null beans and
     * beans that fail the repeat check. Both rely on mAdapter, which init creates before this
     * runs.
     */
    private void initListener() {
        RecordListener();
        GetCache2Impl.getInstance().getSessionListListener(new RequestCallBack<MessBean>() {
            @Override
            public void onSuccess(MessBean result) {
                // Appended as delivered, with no post to the UI thread and no repeat check, unlike
                // the SendMessage2Impl path below.
                mList.add(result);
                mListView.smoothScrollToPosition(mList.size() - 1);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int ErrorCode, String ErrorInfo) {

            }
        });
        SendMessage2Impl.getInstance().getSessionListListener(new RequestCallBack<MessBean>() {
            @Override
            public void onSuccess(final MessBean bean) {
                ThreadHelper.postUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bean != null) {
                            // The bean is added only when judgeRepeatServer, given the message
                            // datetime and the request sequence, returns true. A false result or a
                            // null bean returns early and leaves mList unchanged.
                            boolean isNew = DbMessTransUtils.judgeRepeatServer(bean.getImcc().getRequest().getMessage().getDatetime()
                                    , bean.getImcc().getRequest().getSequence());
                            if (!isNew) {
                                return;
                            }
                        } else {
                            return;
                        }
                        mList.add(bean);
                        mListView.smoothScrollToPosition(mList.size() - 1);
                        mAdapter.notifyDataSetChanged();
                        LogUtil.showLogI(TAG, "request:" + bean.getImcc().getRequest().toString());
                        LogUtil.showLogI(TAG, "serverType~~~~~~~~~:" + bean.getImcc().getRequest().getMessage().getServerType());
                    }
                });
            }

            @Override
            public void onFailed(int ErrorCode, String ErrorInfo) {

            }
        });

        // When the base activity reports the soft keyboard as shown, both panels are hidden. The
        // panel flags are left as they were.
        setOnKeyInputListener(new BaseActivity.OnKeyInputListener() {
            @Override
            public void showInputKey(boolean flag) {
                if (flag) {
                    mFlEmojiContent.setVisibility(View.GONE);
                    mFlAttachmentContent.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Loads the conversation from DbMessTransUtils.QueryCustIdData(custId) into a cleared mList
     * and builds a new adapter over it. It runs once from onCreate, and again after the clear-all
     * dialog succeeds, which replaces the adapter, the scroll listener and the key listener.
     */
    private void init() {
        mList.clear();
        List<MessBean> list = DbMessTransUtils.QueryCustIdData(custId);
        mList.addAll(list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(linearLayoutManager);
        mAdapter = new SessionDetailAdapter(SessionDetailsActivity.this, mList, mListView);
        // Positions the list on the newest stored message before the adapter is attached.
        mListView.scrollToPosition(mList.size() - 1);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Passes every scroll-state change (idle, dragging, settling) to the adapter
                // through setScollStatus.
                if(mAdapter!=null){
                    mAdapter.setScollStatus(newState);
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int firstVisibleItem = 0;
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    firstVisibleItem = linearManager.findFirstVisibleItemPosition();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        mEtInput.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A back press while softInputMode equals SOFT_INPUT_STATE_HIDDEN restores text
                // mode and hides the emoji icon and both panels. It returns true, so the key does
                // not reach onKeyDown and the activity stays open. Any other key, or back in
                // another mode, returns false.
                if (keyCode == KeyEvent.KEYCODE_BACK && mParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                    mEtInput.setVisibility(View.VISIBLE);
                    mBtnInputVoice.setVisibility(View.GONE);
                    mIvEmoji.setVisibility(View.GONE);
                    mFlEmojiContent.setVisibility(View.GONE);
                    mFlAttachmentContent.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds the emoji map that initEmojiView needs, routes seven views to onClick, and adds the
     * TextWatcher that switches between the send button and the attachment icon.
     */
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text, for example one typed character, shows the send button and
                // hides the attachment icon. Deleting the last character reverses this.
                // SendButttonFlag records which state is current.
                if (s.length() > 0) {
                    mBtnSend.setVisibility(View.VISIBLE);
                    mIvAttachment.setVisibility(View.GONE);
                    mBtnSend.setClickable(true);
                    mIvAttachment.setClickable(false);
                    SendButttonFlag = true;
                } else {
                    mBtnSend.setVisibility(View.GONE);
                    mIvAttachment.setVisibility(View.VISIBLE);
                    mIvAttachment.setClickable(true);
                    SendButttonFlag = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Builds the emoji pager. The map keys are copied into a list, and each of the NUM_PAGE pages
     * gets a grid from InitEmojiUtils.getGridView for its index, tied to mEtInput.
     */
    private void initEmojiView() {
        Set<String> keySet = mFaceMap.keySet();
        List<String> keyList = new ArrayList<>();
        keyList.addAll(keySet);

        List<View> facePages = new ArrayList<View>();
        // The face grid always has NUM_PAGE pages, built from the map's keys in keySet iteration
        // order.
        for (int i = 0; i < InitEmojiUtils.NUM_PAGE; i++) {
            facePages.add(InitEmojiUtils.getGridView(this, i, mEtInput, keyList));
        }
        FacePageAdeapter adapter = new FacePageAdeapter(facePages, mEmoji_ViewPager);
        mEmoji_ViewPager.setAdapter(adapter);
        // InitEmojiUtils.mCurrentPage is static, and the indicator listener below updates it, so a
        // new instance of this screen opens on the last emoji page selected.
        mEmoji_ViewPager.setCurrentItem(InitEmojiUtils.mCurrentPage);
        mEmoji_indicator.setViewPager(mEmoji_ViewPager);
        adapter.notifyDataSetChanged();
        mEmoji_indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                InitEmojiUtils.mCurrentPage = position;
            }
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Adds both attachment fragments to the pager container in one transaction.
     * commitAllowingStateLoss commits without throwing even if the activity state has already been
     * saved. mFragmentsList receives only oneAttachFragment before the adapter is built, and
     * picture callbacks are attached last.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void initAttachView() {
        oneAttachFragment = new AttachmentOneFragment();
        AttachmentTwoFragment twoAttachFragment = new AttachmentTwoFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.session_detail_attachment_viewpager, oneAttachFragment);
        transaction.add(R.id.session_detail_attachment_viewpager, twoAttachFragment);
        transaction.commitAllowingStateLoss();
        mFragmentsList.add(oneAttachFragment);
        SessionDetailAttachAdapter mAttachAdapter = new SessionDetailAttachAdapter(this, mFragmentsList);
        mAttachMentViewPager.setAdapter(mAttachAdapter);
        mAttachMentViewPager.setCurrentItem(0);
        initPicListener();
    }


    /**
     * Dispatches by view id. Each id check is a separate if, and a given view matches at most one
     * of them.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.session_detail_attachment_iv) {
            HideJanPan(mEtInput);
            // Toggles the attachment panel. Opening it closes the emoji panel and clears its flag,
            // while closing it changes nothing else. Text-input mode is then restored whether the
            // panel opened or closed.
            AttachSwitchFlag = !AttachSwitchFlag;
            if (AttachSwitchFlag) {
                EmnojiSwitchFlag = false;
                mFlAttachmentContent.setVisibility(View.VISIBLE);
                mFlEmojiContent.setVisibility(View.GONE);
            } else {
                mFlAttachmentContent.setVisibility(View.GONE);
            }
            mIvEmoji.setVisibility(View.VISIBLE);
            mEtInput.setVisibility(View.VISIBLE);
            mBtnInputVoice.setVisibility(View.GONE);
            // With text in the input field, the send button replaces the attachment icon.
            if(SendButttonFlag){
                mBtnSend.setVisibility(View.VISIBLE);
                mIvAttachment.setVisibility(View.GONE);
                mIvAttachment.setClickable(true);
            }
            // Re-scrolls to the newest message, because the panel change alters the visible height
            // of the list.
            if(mList!=null&&mListView!=null){
                mListView.scrollToPosition(mList.size()-1);
                mAdapter.notifyDataSetChanged();
            }
        }

        if (v.getId() == R.id.session_detail_voice_iv) {
            HideJanPan(mEtInput);
            // Entering voice mode hides the text field, the emoji icon and both panels. Leaving it
            // restores the text field and the emoji icon.
            VoiceSwitchFlag = !VoiceSwitchFlag;
            if (VoiceSwitchFlag) {
                mEtInput.setVisibility(View.GONE);
                mIvEmoji.setVisibility(View.GONE);
                mBtnInputVoice.setVisibility(View.VISIBLE);
                mFlEmojiContent.setVisibility(View.GONE);
                mFlAttachmentContent.setVisibility(View.GONE);
                // While the voice button is showing, the attachment icon replaces the send button,
                // even if the field holds text.
                if(SendButttonFlag){
                    mBtnSend.setVisibility(View.GONE);
                    mIvAttachment.setVisibility(View.VISIBLE);
                    mIvAttachment.setClickable(true);
                }
                // Both panels are hidden now.
                AttachSwitchFlag = false;
                EmnojiSwitchFlag = false;
            } else {
                mBtnInputVoice.setVisibility(View.GONE);
                mEtInput.setVisibility(View.VISIBLE);
                mIvEmoji.setVisibility(View.VISIBLE);
                // Leaving voice mode shows the send button when the input holds text, and the
                // attachment icon when it is empty.
                mIvAttachment.setVisibility(SendButttonFlag ? View.GONE : View.VISIBLE);
                mBtnSend.setVisibility(SendButttonFlag ? View.VISIBLE : View.GONE);
                mBtnSend.setClickable(true);
            }
        }

        if (v.getId() == R.id.session_detail_emoji_iv) {
            HideJanPan(mEtInput);
            // Toggles the emoji panel. Opening it closes the attachment panel and clears that
            // flag; the text field and voice state are not touched.
            EmnojiSwitchFlag = !EmnojiSwitchFlag;
            if (EmnojiSwitchFlag) {
                AttachSwitchFlag = false;
                mFlEmojiContent.setVisibility(View.VISIBLE);
                mFlAttachmentContent.setVisibility(View.GONE);
            } else {
                mFlEmojiContent.setVisibility(View.GONE);
            }
            if(mList!=null&&mListView!=null){
                mListView.scrollToPosition(mList.size()-1);
                mAdapter.notifyDataSetChanged();
            }
        }

        // Sends the field's text and then clears the field. The field is cleared even when
        // SendNormalMessage rejects the text as blank.
        if (v.getId() == R.id.session_detail_send_btn) {
            String desc = mEtInput.getText().toString();
            SendNormalMessage(desc,true);
            mEtInput.setText("");
        }
        if (v.getId() == R.id.session_detail_setting_btn) {
            // Confirmation dialog for clearing the history. When RemoveAllMessage reports success,
            // init reloads mList from the database and rebuilds the adapter. On failure the dialog
            // just closes.
            DialogManager.TwoDialog(this, "是否清空当前页面所有消息？", new DialogEventCallBack() {
                @Override
                public void eventOk(Dialog dialog, String content) {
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
        if (v.getId() == R.id.session_detail_return_tv) {
            // The stored flag defaults to "0". Request.exitLogin runs for every value except "1".
            String flag = SPUtil.getString(ContextHelper.getContext(),Constant.Sp_Name_Ucc,Constant.MessFlagKey,"0");
            if(!flag.equals("1")){
                Request.exitLogin();
            }
            // This exit path is the same as the one in onKeyDown.
            setResult(RESULT_OK);
            ActivityManager.popStackActivity(this);
            finish();
        }
    }

    /**
     * Sends a typed text message. The text is rejected with a toast when it is null or only
     * whitespace; for example, "   " trims to empty. The MessBean is saved to the database, sent
     * through SendMessageImpl, appended and shown, and then an acknowledgement callback is
     * registered on SendMessage2Impl.
     */
    private void SendNormalMessage(String sendMessage,boolean flag) {

        if (sendMessage == null || TextUtils.isEmpty(sendMessage.trim())) {

            showToast("发送的消息不能为空");
            return;
        }

        LogUtil.showLogI(TAG, "sendMessage:" + sendMessage);
        // Every outgoing message reuses the last stored sequence, which defaults to "0".
        String sequence = SPUtil.getString(SessionDetailsActivity.this, Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");
        final MessBean mess = new MessBean();
        final MessBean.ImccBean imcc = new MessBean.ImccBean();
        final MessBean.ImccBean.RequestBean request = new MessBean.ImccBean.RequestBean();
        final  MessBean.ImccBean.CommandBean command = new MessBean.ImccBean.CommandBean();
        MessBean.ImccBean.RequestBean.MessageBean msg = new MessBean.ImccBean.RequestBean.MessageBean();
        command.setCode("sendmessage2");
        request.setSequence(sequence);
        // The datetime is the current time in milliseconds, written as a decimal string.
        msg.setDatetime(System.currentTimeMillis() + "");
        msg.setContent(sendMessage);
        request.setpositionFlag("1");
        request.setHostimnumber(hostNum);
        request.setCustimnumber(custId);
        // A random UUID is the msgID. The acknowledgement callback matches on it to mark this
        // message.
        request.setmsgID(UUID.randomUUID().toString());
        request.setMessage(msg);
        imcc.setCommand(command);
        imcc.setRequest(request);
        mess.setImcc(imcc);
        // The XML is built before the database insert and the send, from the bean in its current
        // state.
        String xmlResult = XmlTool.sendMessage2(mess);
        DbMessTransUtils.AddMT(mess);
        SendMessageImpl.getInstance().sendMessageToServer(xmlResult);
        mList.add(mess);
        mListView.scrollToPosition(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
        SendMessage2Impl.getInstance().getBackPackMessListener(new RequestCallBack<String>() {
            @Override
            public void onSuccess(final String msgid) {
                ThreadHelper.postUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list and the database are updated only when judgeMessageStautsData
                        // returns false for the acknowledged msgID.
                        boolean flag = DbMessTransUtils.judgeMessageStautsData(msgid);
                        if (!flag) {
                            // Marks the message whose msgID the server acknowledged.
                            for (MessBean sent : mList) {
                                if (msgid.equals(sent.getImcc().getRequest().getmsgID())) {
                                    sent.getImcc().getRequest().setsendStatus("1");
                                }
                            }
                            DbMessTransUtils.UpdateUserSendStatus(msgid, "1");
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            @Override
            public void onFailed(int ErrorCode, String ErrorInfo) {
            }
        });
        LogUtil.showLogI(TAG, "xmlResult:" + xmlResult);
    }

    /**
     * Sends a message chosen from a clicked item. sendMsg goes to the server and desc is what the
     * list and the database keep. Unlike SendNormalMessage, only a null or empty sendMsg is
     * rejected, so a string of spaces is sent.
     */
    private void SendClickNormalMessage(String desc,String sendMsg) {
        if (sendMsg == null || TextUtils.isEmpty(sendMsg)) {

            showToast("发送的消息不能为空");
            return;
        }
        String sequence = SPUtil.getString(SessionDetailsActivity.this, Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");
        final MessBean mess = new MessBean();
        final MessBean.ImccBean imcc = new MessBean.ImccBean();
        final MessBean.ImccBean.RequestBean request = new MessBean.ImccBean.RequestBean();
        final  MessBean.ImccBean.CommandBean command = new MessBean.ImccBean.CommandBean();
        MessBean.ImccBean.RequestBean.MessageBean msg = new MessBean.ImccBean.RequestBean.MessageBean();
        command.setCode("sendmessage2");
        request.setSequence(sequence);
        msg.setDatetime(System.currentTimeMillis() + "");
        msg.setContent(sendMsg);
        request.setpositionFlag("1");
        request.setHostimnumber(hostNum);
        request.setCustimnumber(custId);
        request.setmsgID(UUID.randomUUID().toString());
        request.setMessage(msg);
        imcc.setCommand(command);
        imcc.setRequest(request);
        mess.setImcc(imcc);
        String xmlResult = XmlTool.sendMessage2(mess);
        // Here the send happens before the database insert, the reverse of SendNormalMessage's
        // order.
        SendMessageImpl.getInstance().sendMessageToServer(xmlResult);
        // The XML was already built from sendMsg on the line above, so the server receives sendMsg
        // while the DB row and the list show desc.
        mess.getImcc().getRequest().getMessage().setContent(desc);
        DbMessTransUtils.AddMT(mess);
        mList.add(mess);
        mListView.scrollToPosition(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
        SendMessage2Impl.getInstance().getBackPackMessListener(new RequestCallBack<String>() {
            @Override
            public void onSuccess(final String msgid) {
                ThreadHelper.postUIThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean flag = DbMessTransUtils.judgeMessageStautsData(msgid);
                        if (!flag) {
                            // Marks the message whose msgID the server acknowledged.
                            for (MessBean sent : mList) {
                                if (msgid.equals(sent.getImcc().getRequest().getmsgID())) {
                                    sent.getImcc().getRequest().setsendStatus("1");
                                }
                            }
                            DbMessTransUtils.UpdateUserSendStatus(msgid, "1");
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            @Override
            public void onFailed(int ErrorCode, String ErrorInfo) {
            }
        });
        LogUtil.showLogI(TAG, "xmlResult:" + xmlResult);
    }

    /**
     * Scales the drawable to a square of AppUtil.dip2px(this, size) px on each side.
     * setCompoundDrawables uses the bounds already set on the drawable, so setBounds must run
     * first or the drawable has no size. The drawable is placed in the left slot.
     */
    private void setReturnImage(TextView textView, int size, int id) {
        Drawable drawable = getResources().getDrawable(id);
        drawable.setBounds(0, 0, AppUtil.dip2px(this, size), AppUtil.dip2px(this, size));
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    private void initPicListener() {
        // Both the choose-picture and take-picture results go through SendingImage. The null check
        // covers the case where initAttachView has not created the fragment.
        if (oneAttachFragment != null) {
            oneAttachFragment.setOnChoosePictureListener(new AttachmentOneFragment.ChoosePictureListener() {
                @Override
                public void PicSuccess(File file) {
                    SendingImage(file);
                }
            });
            oneAttachFragment.setOnTakePictureListener(new AttachmentOneFragment.TakePictureListener() {
                @Override
                public void PicSuccess(File file) {
                    SendingImage(file);
                }
            });
        }
    }


    /**
     * When recording finishes, the file at filePath is sent as voice only if it exists. The
     * recorded duration is not used.
     */
    private void RecordListener() {
        mBtnInputVoice.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinished(float seconds, String filePath) {
                File file = new File(filePath);
                if (file.exists()) {
                    SendingVoice(file);
                }
            }
        });

    }

    /**
     * Back key: this is the same exit as the return button. super.onKeyDown still runs after
     * finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String flag = SPUtil.getString(ContextHelper.getContext(),Constant.Sp_Name_Ucc,Constant.MessFlagKey,"0");
            if(!flag.equals("1")){
                Request.exitLogin();
            }
            setResult(RESULT_OK);
            ActivityManager.popStackActivity(this);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Puts an image message on screen before its upload completes. The content is the image
     * placeholder, imgPath holds the local file path, and the row is saved and appended at once.
     * UploadImage later replaces the content with the uploaded url, using the same msgid.
     */
    private void SendingImage(File file) {
        if (file == null) {
            return;
        }
        // The msgid is final so that the upload callback updates the same database row and bean
        // that were just created.
        final String msgid = UUID.randomUUID().toString();
        String sequence = SPUtil.getString(SessionDetailsActivity.this, Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");
        final MessBean mess = new MessBean();
        final MessBean.ImccBean imcc = new MessBean.ImccBean();
        final MessBean.ImccBean.RequestBean request = new MessBean.ImccBean.RequestBean();
        final MessBean.ImccBean.CommandBean command = new MessBean.ImccBean.CommandBean();
        MessBean.ImccBean.RequestBean.MessageBean msg = new MessBean.ImccBean.RequestBean.MessageBean();
        command.setCode("sendmessage2");
        request.setSequence(sequence);
        msg.setDatetime(System.currentTimeMillis() + "");
        msg.setContent("<weixin><img>");
        request.setpositionFlag("1");
        request.setHostimnumber(hostNum);
        request.setCustimnumber(custId);
        request.setmsgID(msgid);
        request.setMessage(msg);
        request.setimgPath(file.getPath());
        imcc.setCommand(command);
        imcc.setRequest(request);
        mess.setImcc(imcc);
        DbMessTransUtils.AddMT(mess);
        mList.add(mess);
        mListView.scrollToPosition(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
        UploadImage(file, msgid, mess);
    }

    /**
     * Voice version of SendingImage. The content is the voice placeholder and imgPath holds the
     * recording path.
     */
    private void SendingVoice(File file) {
        if (file == null) {
            return;
        }
        final String msgid = UUID.randomUUID().toString();
        String sequence = SPUtil.getString(SessionDetailsActivity.this, Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");
        final MessBean mess = new MessBean();
        final MessBean.ImccBean imcc = new MessBean.ImccBean();
        final MessBean.ImccBean.RequestBean request = new MessBean.ImccBean.RequestBean();
        final MessBean.ImccBean.CommandBean command = new MessBean.ImccBean.CommandBean();
        MessBean.ImccBean.RequestBean.MessageBean msg = new MessBean.ImccBean.RequestBean.MessageBean();
        command.setCode("sendmessage2");
        request.setSequence(sequence);
        msg.setDatetime(System.currentTimeMillis() + "");
        msg.setContent("<weixin><voice>");
        request.setpositionFlag("1");
        request.setHostimnumber(hostNum);
        request.setCustimnumber(custId);
        request.setmsgID(msgid);
        request.setMessage(msg);
        request.setimgPath(file.getPath());
        imcc.setCommand(command);
        imcc.setRequest(request);
        mess.setImcc(imcc);
        DbMessTransUtils.AddMT(mess);
        mList.add(mess);
        mListView.scrollToPosition(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
        UploadVoice(file, msgid, mess);
    }

    /**
     * File version of SendingImage, reached from FileBroadcast. The content is the file
     * placeholder and imgPath holds the file path.
     */
    private void SendingFile(File file) {
        if (file == null) {
            return;
        }
        final String msgid = UUID.randomUUID().toString();
        String sequence = SPUtil.getString(SessionDetailsActivity.this, Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");
        final MessBean mess = new MessBean();
        final MessBean.ImccBean imcc = new MessBean.ImccBean();
        final MessBean.ImccBean.RequestBean request = new MessBean.ImccBean.RequestBean();
        final MessBean.ImccBean.CommandBean command = new MessBean.ImccBean.CommandBean();
        MessBean.ImccBean.RequestBean.MessageBean msg = new MessBean.ImccBean.RequestBean.MessageBean();
        command.setCode("sendmessage2");
        request.setSequence(sequence);
        msg.setDatetime(System.currentTimeMillis() + "");
        msg.setContent("<weixin><file>");
        request.setpositionFlag("1");
        request.setHostimnumber(hostNum);
        request.setCustimnumber(custId);
        request.setmsgID(msgid);
        request.setMessage(msg);
        request.setimgPath(file.getPath());
        imcc.setCommand(command);
        imcc.setRequest(request);
        mess.setImcc(imcc);
        DbMessTransUtils.AddMT(mess);
        mList.add(mess);
        mListView.scrollToPosition(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
        UploadFile(file, msgid, mess);
    }

    /**
     * Uploads the image through UploadUccHttpManager.UploadVideo. Only an HTTP 200 response leads
     * to a send: the "url" node of the body is wrapped as the new content, saved to the database,
     * sent as XML through SendMessage2Impl, and followed by an acknowledgement callback. Other
     * codes, onFailure, and exceptions, which are only printed, leave the message with its
     * placeholder content and with no sendStatus set.
     */
    private void UploadImage(File file, final String msgid, final MessBean mess) {
        UploadUccHttpManager.UploadVideo(file).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.code() == 200) {
                        String url = XmlTool.analyzeNode(response.body(), "url");
                        // For example, a url of "u" gives "<weixin><img>u</img></weixin>".
                        String content = "<weixin><img>" + url + "</img></weixin>";
                        // The escaped form only goes to the log: XmlTool.sendMessage2 escapes the
                        // content, so the message keeps the plain markup.
                        String escapedContent = content.replace("<", "&lt;").replace(">", "&gt;");
                        LogUtil.showLogI(TAG, "escapedContent:" + escapedContent);
                        mess.getImcc().getRequest().getMessage().setContent(content);
                        // The DB row keeps the same unescaped content.
                        DbMessTransUtils.UpdateUserContentPath(msgid, content);
                        String xmlResult = XmlTool.sendMessage2(mess);
                        LogUtil.showLogI(TAG, "xmlResult:" + xmlResult);
                        SendMessage2Impl.getInstance().sendMessageToServer(xmlResult);

                        SendMessage2Impl.getInstance().getBackPackMessListener(new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(String ackedMsgid) {
                                ThreadHelper.postUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Marks the message whose msgID the server acknowledged.
                                        boolean flag = DbMessTransUtils.judgeMessageStautsData(ackedMsgid);
                                        if (!flag) {
                                            for (MessBean sent : mList) {
                                                if (ackedMsgid.equals(sent.getImcc().getRequest().getmsgID())) {
                                                    sent.getImcc().getRequest().setsendStatus("1");
                                                }
                                            }
                                            DbMessTransUtils.UpdateUserSendStatus(ackedMsgid, "1");
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailed(int ErrorCode, String ErrorInfo) {
                                LogUtil.showLogI(TAG, "ErrorInfo:" + ErrorInfo);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });


    }

    /**
     * Same flow as UploadImage, with the voice tags. Only here does onFailure also log the error
     * and show it in a toast.
     */
    private void UploadVoice(File file, final String msgid, final MessBean mess) {
        // Logs whether the recording exists and its length in bytes before the upload starts.
        LogUtil.showLogI(TAG, "录音文件：" + file.exists());
        LogUtil.showLogI(TAG, "录音文件大小：" + file.length());
        UploadUccHttpManager.UploadVideo(file).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.code() == 200) {
                        String url = XmlTool.analyzeNode(response.body(), "url");
                        // For example, a url of "u" gives "<weixin><voice>u</voice></weixin>".
                        String content = "<weixin><voice>" + url + "</voice></weixin>";
                        LogUtil.showLogI(TAG, "response.body():" + response.body());
                        mess.getImcc().getRequest().getMessage().setContent(content);
                        DbMessTransUtils.UpdateUserContentPath(msgid, content);
                        String xmlResult = XmlTool.sendMessage2(mess);
                        LogUtil.showLogI(TAG, "xmlResult:" + xmlResult);
                        SendMessage2Impl.getInstance().sendMessageToServer(xmlResult);

                        SendMessage2Impl.getInstance().getBackPackMessListener(new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(String ackedMsgid) {
                                ThreadHelper.postUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Marks the message whose msgID the server acknowledged.
                                        boolean flag = DbMessTransUtils.judgeMessageStautsData(ackedMsgid);
                                        if (!flag) {
                                            for (MessBean sent : mList) {
                                                if (ackedMsgid.equals(sent.getImcc().getRequest().getmsgID())) {
                                                    sent.getImcc().getRequest().setsendStatus("1");
                                                }
                                            }
                                            DbMessTransUtils.UpdateUserSendStatus(ackedMsgid, "1");
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailed(int ErrorCode, String ErrorInfo) {

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LogUtil.showLogI(TAG, "上传失败："+t.getMessage());
                // Concatenating with "" means a null error message is shown as the text "null"
                // instead of passing null.
                showToast(t.getMessage()+"");
            }
        });


    }

    /**
     * Uploads a file through FileUccHttpManager with a type taken from FileUtils.getExtensionType.
     * The returned url is prefixed with Constant.DownloadFileUrl, and the file name is added to
     * the content. On 200, the same save, send and acknowledge steps follow as in UploadImage.
     */
    private void UploadFile(final File file, final String msgid, final MessBean mess) {
        String type = FileUtils.getExtensionType(file);
        FileUccHttpManager.UploadFile(file, type).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Every response, successful or not, shows its HTTP status code as a toast, for
                // example "200".
                showToast(response.code()+"");
                try {
                    if (response.code() == 200) {
                        String url = XmlTool.analyzeNode(response.body(), "url");
                        // For example, a returned url of "x" becomes Constant.DownloadFileUrl
                        // followed by "x".
                        String xmlUrl = Constant.DownloadFileUrl + url;
                        LogUtil.showLogI(TAG, "xmlUrl:" + xmlUrl);
                        // The <file> tag matches the placeholder set in SendingFile.
                        String content = "<weixin><file>" + xmlUrl + "</file><name>" + file.getName() + "</name></weixin>";
                        String escapedContent = content.replace("<", "&lt;").replace(">", "&gt;");
                        LogUtil.showLogI(TAG, "escapedContent:" + escapedContent);
                        mess.getImcc().getRequest().getMessage().setContent(content);
                        // Unlike image and voice, escapedContent is written to the DB here,
                        // not the raw content; XmlTool.sendMessage2 escapes the message's content.
                        DbMessTransUtils.UpdateUserContentPath(msgid, escapedContent);
                        String xmlResult = XmlTool.sendMessage2(mess);
                        LogUtil.showLogI(TAG, "xmlResult:" + xmlResult);
                        SendMessage2Impl.getInstance().sendMessageToServer(xmlResult);
                        SendMessage2Impl.getInstance().getBackPackMessListener(new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(String ackedMsgid) {
                                ThreadHelper.postUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Marks the message whose msgID the server acknowledged.
                                        boolean flag = DbMessTransUtils.judgeMessageStautsData(ackedMsgid);
                                        if (!flag) {
                                            for (MessBean sent : mList) {
                                                if (ackedMsgid.equals(sent.getImcc().getRequest().getmsgID())) {
                                                    sent.getImcc().getRequest().setsendStatus("1");
                                                }
                                            }
                                            DbMessTransUtils.UpdateUserSendStatus(ackedMsgid, "1");
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailed(int ErrorCode, String ErrorInfo) {

                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }


    /**
     * Uploads the file at filePath again when the network is available and the file exists;
     * otherwise it shows a network toast or does nothing. An empty response body shows a toast and
     * returns, and a parse exception shows a failure toast. The content built from the url is only
     * logged.
     */
    private void repeatSendFile(String filePath) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showToast("请检查网络·····");
            return;
        }
        LogUtil.showLogI(TAG, "filePath:" + filePath);
        if (filePath != null) {
            final File file = new File(filePath);
            if (file.exists()) {
                String type = FileUtils.getExtensionType(file);
                FileUccHttpManager.UploadFile(file, type).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String url = null;
                        try {
                            if (TextUtil.isEmpty(response.body())) {
                                showToast("请上传文件大小大于0的文件");
                                return;
                            }
                            url = XmlTool.analyzeNode(response.body(), "url");
                            String xmlUrl = Constant.DownloadFileUrl + url;
                            LogUtil.showLogI(TAG, "xmlUrl:" + xmlUrl);
                            String content = "<weixin><file>" + xmlUrl + "</file><name>" + file.getName() + "</name></weixin>";
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("文件上传失败");
                        }
                        LogUtil.showLogI(TAG, "文件：" + response.body());
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });
            }
        }
    }

    /**
     * When the keyboard opens, both panels are hidden and the list scrolls to the newest message.
     * The size check keeps an empty list from scrolling to position -1. Keyboard-hide events do
     * nothing.
     */
    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        if (isShow) {
            mFlEmojiContent.setVisibility(View.GONE);
            mFlAttachmentContent.setVisibility(View.GONE);
            if(mList!=null&&mListView!=null&&mList.size()>0){
                mListView.smoothScrollToPosition(mList.size()-1);
            }
        }
    }

    /**
     * Unregisters the four receivers, then clears the session listeners on GetCache2Impl and
     * SendMessage2Impl and the static connectivity listener that this activity registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destoryWebSocketBroadcast();
        destoryNetWorldBroadcast();
        destoryFileBroadcast();
        destoryClickMsgBroadcast();
        SendMessage2Impl.getInstance().setCleanSessionListListener();
        GetCache2Impl.getInstance().setCleanSessionListListener();
        ConnectionChangeReceiver.setCleanConnectChanageListener();
    }

    /**
     * Reuses the receiver if it already exists and registers it locally for the WebSocket
     * disconnect action. destoryWebSocketBroadcast unregisters it with the matching local call.
     */
    public void registerWebSocketBroadcast() {
        if (mWebSocketBroadcast == null) {
            mWebSocketBroadcast = new WebSocketDisconnectBroadCast();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.BROADCAST_RECEIVER_mWebSocketBroadcast_ACTION_KEY);
        registerLocalReceiver(mWebSocketBroadcast, filter);
    }

    public void registerNetWorkBroadcast() {
        if (mNetWordBroadcast == null) {
            mNetWordBroadcast = new ConnectionChangeReceiver();
        }
        // Filter for the system connectivity-change action, which carries network state changes.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetWordBroadcast = new ConnectionChangeReceiver();
        // The system sends this broadcast, so the receiver is registered with the context.
        registerReceiver(mNetWordBroadcast, filter);
    }

    /**
     * Local registration for the clicked-message action. ClickMsgBroadcast turns each intent into
     * a SendClickNormalMessage call.
     */
    public void registerClickMsgBroadcast(){
        if (mClickMsgBroadcast == null) {
            mClickMsgBroadcast = new ClickMsgBroadcast();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.BROADCAST_RECEIVER_Click_MSG_ACTION_KEY);
        registerLocalReceiver(mClickMsgBroadcast, filter);
    }

    /**
     * The null check skips unregistering when registration never ran, for example after onCreate
     * returned early.
     */
    private void destoryClickMsgBroadcast(){
        if (mClickMsgBroadcast != null){
            unregisterLocalReceiver(mClickMsgBroadcast);
        }
    }

    /**
     * Uses unregisterReceiver, the counterpart of the context registration in
     * registerNetWorkBroadcast.
     */
    private void destoryNetWorldBroadcast() {
        if (mNetWordBroadcast != null) {
            unregisterReceiver(mNetWordBroadcast);
        }
    }

    /**
     * Local counterpart of registerWebSocketBroadcast, skipped when the receiver was never
     * created.
     */
    private void destoryWebSocketBroadcast() {
        if (mWebSocketBroadcast != null) {
            unregisterLocalReceiver(mWebSocketBroadcast);
        }
    }

    /**
     * Reads the content to send and the text to display from the intent and passes both to
     * SendClickNormalMessage. A missing content extra ends in that method's empty-message toast.
     */
    private class ClickMsgBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String sendMsg = intent.getStringExtra(Constant.BROADCAST_RECEIVER_ClickMsg_Content_key);
            String desc = intent.getStringExtra(Constant.BROADCAST_RECEIVER_ClickMsg_Display_key);
            SendClickNormalMessage(desc,sendMsg);
        }
    }

    /**
     * Sends the file named by the path extra. A missing extra is ignored, and a path to a file
     * that does not exist shows a toast instead of sending.
     */
    private class FileBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String path = intent.getStringExtra(Constant.BROADCAST_RECEIVER_File_Path);
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    SendingFile(file);
                } else {
                    showToast("file不存在");
                }
            }
        }
    }

    /**
     * Creates the file receiver once and registers it locally for the file action.
     * destoryFileBroadcast undoes this in onDestroy.
     */
    public void registerFileBroadcast() {
        if (mFileBroadcast == null) {
            mFileBroadcast = new FileBroadcast();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.BROADCAST_RECEIVER_FILE_ACTION_KEY);
        registerLocalReceiver(mFileBroadcast, filter);
    }


    /**
     * Local counterpart of registerFileBroadcast. The null check covers the case where
     * registration never ran.
     */
    private void destoryFileBroadcast() {
        if (mFileBroadcast != null) {
            unregisterLocalReceiver(mFileBroadcast);
        }
    }

}
