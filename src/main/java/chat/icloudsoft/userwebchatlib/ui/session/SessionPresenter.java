/*
 * Drives a customer chat screen. It saves the session's settings to shared preferences, opens the
 * server connection, and turns text, image, voice and file sends into MessBean records that are
 * stored, shown on the view and sent to the server as XML. Text is sent at once. Media first show
 * a placeholder row, then upload the file over HTTP and send a message that holds the returned
 * URL. Server acknowledgements arrive through SendMessage2Impl and mark the matching sent entry
 * and its stored row. init must run first, because it registers the listeners and receivers that
 * onDestroy removes.
 */
package chat.icloudsoft.userwebchatlib.ui.session;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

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
import chat.icloudsoft.userwebchatlib.utils.ConnectionChangeReceiver;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.FileUtils;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.NetworkUtil;
import chat.icloudsoft.userwebchatlib.utils.SPUtil;
import chat.icloudsoft.userwebchatlib.utils.TextUtil;
import chat.icloudsoft.userwebchatlib.utils.ThreadHelper;
import chat.icloudsoft.userwebchatlib.utils.XmlTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 聊天界面的Presenter，接口管理者
 */
public class SessionPresenter implements SessionContract.Presenter {

    /**
     * Log tag used for every LogUtil call in this class.
     */
    private static final String TAG = "SessionPresenter";
    /**
     * View that receives every UI callback; set once by the constructor and never replaced.
     */
    SessionContract.View mView;
    /**
     * Supplies the host number, user id, avatar and profile fields for every outgoing message;
     * init does nothing when it is null.
     */
    private SessionBean mSessionBean;
    /**
     * Network receiver, registered with the application context in registerNetWorkBroadcast and
     * unregistered from it in onDestroy.
     */
    private ConnectionChangeReceiver mNetWordBroadcast;
    /**
     * Set to true when the network is lost and cleared once a reconnect has started, so only a
     * recovery that follows a loss runs initRequest again.
     */
    private boolean isNetWorldFlag;
    //底层socket连接断开时的广播
    private WebSocketDisconnectBroadCast mWebSocketBroadcast;
    // The messages sent from this screen, for marking the one an acknowledgement names.
    private final List<MessBean> mSentList = new ArrayList<>();

    /**
     * Holds the view and session only; nothing is registered until init is called.
     */
    public SessionPresenter(@NonNull SessionContract.View view, SessionBean sessionBean) {
        mView = view;
        this.mSessionBean = sessionBean;
    }

    @Override
    public void init() {
        // With no session there is nothing to connect as, so no preferences, listeners or
        // receivers are set up.
        if (null == mSessionBean) {
            return;
        }
        //接入设置
        if (mSessionBean.getAttrMessageFlag() == null) {
            SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, "0");
        } else {
            // Only the exact string "1" is stored as given; null or any other value such as "2" or
            // "true" is stored as "0".
            if (mSessionBean.getAttrMessageFlag().equals("1")) {
                SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, mSessionBean.getAttrMessageFlag());
            } else {
                SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, "0");
            }
        }
        // These preference values are written before the connection starts, so anything that reads
        // them later sees this session's host and user.
        SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Host_Num_Key, mSessionBean.getAttrHostNum());
        SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Custom_Num_Key, mSessionBean.getAttrUserId());
        //存起来logo地址
        SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.CUSTOM_LOGO_KEY, mSessionBean.getAttrAvatarUrl());

        // Order matters: the connect request is started first, then the message listeners, then
        // the broadcast receivers whose connecting and unconnecting callbacks can call initRequest
        // again.
        initRequest();
        //接收消息监听
        initReceiveListener();
        //其他广播监听
        initBroadcast();
    }

    /**
     * Builds an image message with a placeholder body, saves it and shows it, then uploads the
     * file; the real content is filled in only after the upload returns.
     */
    @Override
    public void sendImage(final File file) {
        //TODO 默认前提：文件存在 没有超过本地限制
        if (file == null) {
            return;
        }
        // The same id is stored in the request and passed to uploadImage, so the upload callback
        // can find this row again and the acknowledgement can be matched to it.
        String msgid = UUID.randomUUID().toString();
        // The sequence comes from shared preferences and defaults to "0" when none has been saved
        // yet.
        String sequence = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");
        //1.生成数据库数据 MessBean
        final MessBean mess = new MessBean();
        MessBean.ImccBean imcc = new MessBean.ImccBean();
        final MessBean.ImccBean.RequestBean request = new MessBean.ImccBean.RequestBean();
        MessBean.ImccBean.CommandBean command = new MessBean.ImccBean.CommandBean();
        MessBean.ImccBean.RequestBean.MessageBean msg = new MessBean.ImccBean.RequestBean.MessageBean();

        command.setCode("sendmessage2");
        request.setSequence(sequence);
        msg.setDatetime(System.currentTimeMillis() + "");
        // Placeholder body shown while the upload is pending; uploadImage replaces it with the
        // full markup that carries the URL.
        msg.setContent("<weixin><img>");//拼接上获取到的地址
        request.setpositionFlag("1");
        request.setHostimnumber(mSessionBean.getAttrHostNum());
        request.setCustimnumber(mSessionBean.getAttrUserId());
        request.setmsgID(msgid);
        request.setMessage(msg);

        request.setimgPath(file.getPath());//存储本地文件path地址
        imcc.setCommand(command);
        imcc.setRequest(request);
        mess.setImcc(imcc);

        // The row is saved before the upload starts, so it exists when UpdateUserContentPath looks
        // it up by msgid.
        DbMessTransUtils.AddMT(mess);
        mView.onImageSending(mess);
        mSentList.add(mess);

        // Returns at once; the upload runs asynchronously and sends the chat message from its
        // callback.
        uploadImage(file, msgid, mess);
    }

    /**
     * Same flow as sendImage, with a voice placeholder and the voice view callbacks.
     */
    @Override
    public void sendVoice(final File file) {
        //TODO 默认前提：文件存在 没有超过本地限制

        if (file == null) {
            return;
        }
        // Fresh id shared by the stored row, the in-memory entry and the later upload callback.
        String msgid = UUID.randomUUID().toString();
        String sequence = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");
        //1.生成数据库数据 MessBean
        final MessBean mess = new MessBean();
        MessBean.ImccBean imcc = new MessBean.ImccBean();
        final MessBean.ImccBean.RequestBean request = new MessBean.ImccBean.RequestBean();
        MessBean.ImccBean.CommandBean command = new MessBean.ImccBean.CommandBean();
        MessBean.ImccBean.RequestBean.MessageBean msg = new MessBean.ImccBean.RequestBean.MessageBean();

        command.setCode("sendmessage2");
        request.setSequence(sequence);
        msg.setDatetime(System.currentTimeMillis() + "");
        msg.setContent("<weixin><voice>");//拼接上获取到的地址
        request.setpositionFlag("1");
        request.setHostimnumber(mSessionBean.getAttrHostNum());
        request.setCustimnumber(mSessionBean.getAttrUserId());
        request.setmsgID(msgid);
        request.setMessage(msg);

        // The local recording path goes into the same path field that images use.
        request.setimgPath(file.getPath());//存储本地文件path地址
        imcc.setCommand(command);
        imcc.setRequest(request);
        mess.setImcc(imcc);

        DbMessTransUtils.AddMT(mess);
        // The view gets the placeholder message before any network work starts, so the item
        // appears at once.
        mView.onVoiceSending(mess);
        mSentList.add(mess);

        //3.上传录音 并拼接录音地址上传到聊天信息里。
        uploadVoice(file, msgid, mess);
    }

    /**
     * Same flow as sendImage and sendVoice, with a file placeholder and the file upload endpoint.
     */
    @Override
    public void sendFile(final File file) {
        if (file == null) {
            return;
        }
        // As in the other media sends, one id ties the row, the list entry and the upload callback
        // together.
        String msgid = UUID.randomUUID().toString();
        String sequence = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");
        //1.生成数据库数据 MessBean
        final MessBean mess = new MessBean();
        MessBean.ImccBean imcc = new MessBean.ImccBean();
        final MessBean.ImccBean.RequestBean request = new MessBean.ImccBean.RequestBean();
        MessBean.ImccBean.CommandBean command = new MessBean.ImccBean.CommandBean();
        MessBean.ImccBean.RequestBean.MessageBean msg = new MessBean.ImccBean.RequestBean.MessageBean();

        command.setCode("sendmessage2");
        request.setSequence(sequence);
        msg.setDatetime(System.currentTimeMillis() + "");
        // Placeholder until uploadFile supplies the download URL and the file name.
        msg.setContent("<weixin><file>");//拼接上获取到的地址
        request.setpositionFlag("1");
        request.setHostimnumber(mSessionBean.getAttrHostNum());
        request.setCustimnumber(mSessionBean.getAttrUserId());
        request.setmsgID(msgid);
        request.setMessage(msg);

        // The file's local path is kept on the request in the same field that images and voice
        // use.
        request.setimgPath(file.getPath());//存储本地文件path地址
        imcc.setCommand(command);
        imcc.setRequest(request);
        mess.setImcc(imcc);

        DbMessTransUtils.AddMT(mess);
        mView.onFileSending(mess);
        mSentList.add(mess);

        //3.上传文件 并拼接文件地址上传到聊天信息里。
        uploadFile(file, msgid, mess);
    }

    /**
     * Sends sendMsg to the server but stores and displays desc in its place; see the comment above
     * the XML build.
     */
    @Override
    public void sendNormalMessage(String desc, final String sendMsg) {
        // Unlike the one-argument overload, this check does not trim, so a message of only spaces
        // such as "   " is still sent.
        if (sendMsg != null && !TextUtils.isEmpty(sendMsg)) {
            String sequence = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");
            //1.生成数据库数据 MessBean
            final MessBean mess = new MessBean();
            MessBean.ImccBean imcc = new MessBean.ImccBean();
            final MessBean.ImccBean.RequestBean request = new MessBean.ImccBean.RequestBean();
            MessBean.ImccBean.CommandBean command = new MessBean.ImccBean.CommandBean();
            MessBean.ImccBean.RequestBean.MessageBean msg = new MessBean.ImccBean.RequestBean.MessageBean();

            command.setCode("sendmessage2");
            request.setSequence(sequence);
            msg.setDatetime(System.currentTimeMillis() + "");
            msg.setContent(sendMsg);

            request.setpositionFlag("1");
            request.setHostimnumber(mSessionBean.getAttrHostNum());
            request.setCustimnumber(mSessionBean.getAttrUserId());
            request.setmsgID(UUID.randomUUID().toString());
            request.setMessage(msg);

            imcc.setCommand(command);
            imcc.setRequest(request);
            mess.setImcc(imcc);

            // The XML is built while the content still holds sendMsg. The content is then replaced
            // by desc, so the server receives sendMsg, while the stored row and the view show
            // desc.
            final String xmlResult = XmlTool.sendMessage2(mess);
            // Sent before the content is overwritten and before the row is saved; the order with
            // the next steps is what makes the server copy differ from the local copy.
            SendMessageImpl.getInstance().sendMessageToServer(xmlResult);

            /************4、获取当前文件内容并显示加入到数据库，放入集合使用显示UI*/
            mess.getImcc().getRequest().getMessage().setContent(desc);
            // The saved row and the view both receive the bean after desc has been put into it.
            DbMessTransUtils.AddMT(mess);
            mView.onNormalSending(mess);
            mSentList.add(mess);

            //5、监听发送成功否
            SendMessage2Impl.getInstance().getBackPackMessListener(new RequestCallBack<String>() {
                @Override
                public void onSuccess(final String msgid) {

                    ThreadHelper.postUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list entry, the row and the view are updated only when this
                            // check returns false for the acknowledged id.
                            boolean flag = DbMessTransUtils.judgeMessageStautsData(msgid);
                            if (!flag) {
                                // Marks the message whose msgID the server acknowledged.
                                for (MessBean sent : mSentList) {
                                    if (msgid.equals(sent.getImcc().getRequest().getmsgID())) {
                                        sent.getImcc().getRequest().setsendStatus("1");
                                    }
                                }
                                // Updates the stored row with the same id that was matched in the
                                // list above, so memory and database agree.
                                DbMessTransUtils.UpdateUserSendStatus(msgid, "1");

                                mView.onNormalSent();
                            }
                        }
                    });
                }

                @Override
                public void onFailed(int ErrorCode, String ErrorInfo) {
                }
            });


            LogUtil.showLogI(TAG, "xmlResult:" + xmlResult);
        } else {
            LogUtil.showLogD(TAG, "发送的消息不能为空");
            return;
        }
    }

    /**
     * Plain text send: the same text is sent, stored and shown.
     */
    @Override
    public void sendNormalMessage(final String sendMessage) {
        // Trims before checking, so empty, null and whitespace-only input all return without
        // sending anything.
        if (sendMessage == null || TextUtils.isEmpty(sendMessage.trim())) {
            return;
        }

        LogUtil.showLogI(TAG, "sendMessage:" + sendMessage);
        String sequence = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");
        //1.生成数据库数据 MessBean
        final MessBean mess = new MessBean();
        MessBean.ImccBean imcc = new MessBean.ImccBean();
        final MessBean.ImccBean.RequestBean request = new MessBean.ImccBean.RequestBean();
        MessBean.ImccBean.CommandBean command = new MessBean.ImccBean.CommandBean();
        MessBean.ImccBean.RequestBean.MessageBean msg = new MessBean.ImccBean.RequestBean.MessageBean();

        command.setCode("sendmessage2");
        request.setSequence(sequence);
        msg.setDatetime(System.currentTimeMillis() + "");
        msg.setContent(sendMessage);

        request.setpositionFlag("1");
        request.setHostimnumber(mSessionBean.getAttrHostNum());
        request.setCustimnumber(mSessionBean.getAttrUserId());
        request.setmsgID(UUID.randomUUID().toString());
        request.setMessage(msg);

        imcc.setCommand(command);
        imcc.setRequest(request);
        mess.setImcc(imcc);

        // Built before the row is saved and sent, so the content is the text exactly as the caller
        // passed it.
        final String xmlResult = XmlTool.sendMessage2(mess);

        // Saved before sending, so the row already exists by the time an acknowledgement can
        // update its status.
        DbMessTransUtils.AddMT(mess);
        SendMessageImpl.getInstance().sendMessageToServer(xmlResult);
        mView.onNormalSending(mess);
        mSentList.add(mess);
        // A new acknowledgement callback is registered on every send; each one looks the message
        // up by the id it is given.
        SendMessage2Impl.getInstance().getBackPackMessListener(new RequestCallBack<String>() {
            @Override
            public void onSuccess(final String msgid) {

                ThreadHelper.postUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // When this check returns true nothing is updated and onNormalSent is not
                        // called.
                        boolean flag = DbMessTransUtils.judgeMessageStautsData(msgid);
                        if (!flag) {
                            // The acknowledged message is marked, which after a quick second send is
                            // not this one.
                            for (MessBean sent : mSentList) {
                                if (msgid.equals(sent.getImcc().getRequest().getmsgID())) {
                                    sent.getImcc().getRequest().setsendStatus("1");
                                }
                            }
                            DbMessTransUtils.UpdateUserSendStatus(msgid, "1");

                            mView.onNormalSent();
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

    @Override
    public void loadHistorySession() {
        // Loads all stored messages for this session's user id, both sent and received, and hands
        // the list straight to the view.
        List<MessBean> list = DbMessTransUtils.QueryCustIdData(mSessionBean.getAttrUserId());
        mView.onHistorySession(list);
    }

    /**
     * Undoes the work done in init: each receiver is removed from the same manager it was
     * registered with, and the shared singletons drop the listeners this presenter set.
     */
    @Override
    public void onDestroy() {
        // The network receiver was registered on the context, so it is unregistered there and not
        // through LocalBroadcastManager.
        ContextHelper.getContext().unregisterReceiver(mNetWordBroadcast);
        unregisterLocalReceiver(mWebSocketBroadcast);
        // Clears the session listeners held by the two singletons, so later server messages no
        // longer reach this presenter's view.
        SendMessage2Impl.getInstance().setCleanSessionListListener();
        GetCache2Impl.getInstance().setCleanSessionListListener();
        ConnectionChangeReceiver.setCleanConnectChanageListener();
    }

    /**
     * Opens the server connection; after a successful connect it fetches cached messages, sends
     * the user-info message and tells the view that setup is done.
     */
    private void initRequest() {
        // Called from init and again from the connecting callback after a network loss. A failed
        // connect is ignored, so onInitEnd never fires in that case.
        Request.connect(new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.showLogI(TAG, "Request--onSuccess");
                // The follow-up work is posted to the UI thread because it ends with a view
                // callback.
                ThreadHelper.postUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The sequence is read again here, at connect time, and not when
                        // initRequest is called, so a reconnect uses the value current at that
                        // moment.
                        String sequence = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");
                        //获取缓存消息
                        String cache = XmlTool.sendgetCacheXml(mSessionBean.getAttrHostNum(), mSessionBean.getAttrUserId(), sequence, "2");
                        //连接成功后获取缓存
                        GetCache2Impl.getInstance().sendMessToServer(cache);
                        //发送欢迎消息
                        welcomeIMCC(sequence);
                        //初始化完成
                        mView.onInitEnd();
                    }
                });
            }

            @Override
            public void onFailed(int ErrorCode, String ErrorInfo) {
            }
        });
    }

    /**
     * Builds and sends the user-info message: it turns each attrParams entry into a property
     * element, fills a PropertyInfo from the session, and picks the template by whether an avatar
     * URL is present.
     */
    private void welcomeIMCC(String sequence) {
        // attrParams
        StringBuilder paramsSrc = new StringBuilder("");
        List<PropertyBean> attrParams = mSessionBean.getAttrParams();
        String attrAvatarUrl = mSessionBean.getAttrAvatarUrl();
        String attrHostNum = mSessionBean.getAttrHostNum();
        String attrUserId = mSessionBean.getAttrUserId();
        // A null or empty attrParams list leaves params as an empty string.
        if (attrParams != null && attrParams.size() > 0) {
            for (PropertyBean bean : attrParams) {
                String property = XmlTool.elementORaddAttribute("property", bean.key, bean.value);
                paramsSrc.append(property);
            }
        }

        PropertyInfo info = new PropertyInfo();
        info.imUserNick = mSessionBean.getAttrNickName();
        info.imUserGender = mSessionBean.getAttrGender();
        info.imUserCityId = mSessionBean.getAttrUserCity();
        info.imUserBirthday = mSessionBean.getAttrBirthday();
        info.imUserIP = mSessionBean.getAttrLocalIP();
        info.params = paramsSrc.toString();
        info.strIMUserheadimgurl = attrAvatarUrl;
        // The avatar URL decides the template: a non-empty URL uses sendInitXml, while null or ""
        // uses sendInitXmlNoLogo. Either way a new random id is generated and the result goes
        // through SendMessage2Impl.
        if (attrAvatarUrl != null && !TextUtil.isEmpty(attrAvatarUrl)) {
            String result = XmlTool.sendInitXml(attrHostNum, attrUserId, sequence, UUID.randomUUID().toString(), info);
            LogUtil.showLogI(TAG, "result:" + result);
            SendMessage2Impl.getInstance().sendMessageToServer(result);
        } else {
            //没有头像
            String result = XmlTool.sendInitXmlNoLogo(attrHostNum, attrUserId, sequence, UUID.randomUUID().toString(), info);
            LogUtil.showLogI(TAG, "result:" + result);
            SendMessage2Impl.getInstance().sendMessageToServer(result);
        }
    }

    /**
     * Uploads the recording. On HTTP 200 it puts the returned URL into the message, updates the
     * stored row, sends the chat message and waits for the acknowledgement.
     */
    private void uploadVoice(File file, final String msgid, final MessBean mess) {
        LogUtil.showLogI(TAG, "录音文件：" + file.exists());
        LogUtil.showLogI(TAG, "录音文件大小：" + file.length());
        // Voice and image uploads both go through this same UploadVideo call.
        UploadUccHttpManager.UploadVideo(file).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                //数据库MessBean 内容拼接好 其地址是返回的地址
                try {
                    // Any other status code does nothing, so the message keeps its placeholder and
                    // no failure is reported to the view.
                    if (response.code() == 200) {
                        String url = XmlTool.analyzeNode(response.body(), "url");
                        // With a returned url of "a.amr", content becomes
                        // "<weixin><voice>a.amr</voice></weixin>".
                        String content = "<weixin><voice>" + url + "</voice></weixin>";
                        // XmlTool.sendMessage2 escapes the content, so the message keeps the
                        // plain markup.
                        LogUtil.showLogI(TAG, "response.body():" + response.body());
                        // The in-memory bean is changed first, so both the row update and the XML
                        // built next use the final content.
                        mess.getImcc().getRequest().getMessage().setContent(content);
                        // The row found by msgid gets the same plain content.
                        DbMessTransUtils.UpdateUserContentPath(msgid, content);
                        //3.生成单条消息内容 发送到服务器
                        String xmlResult = XmlTool.sendMessage2(mess);
                        LogUtil.showLogI(TAG, "xmlResult:" + xmlResult);
                        SendMessage2Impl.getInstance().sendMessageToServer(xmlResult);
                        // The acknowledgement is handled as for text messages, keyed by the id in
                        // the callback.
                        SendMessage2Impl.getInstance().getBackPackMessListener(new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(String ackedMsgid) {
                                // Marking happens on the UI thread, and only when the status check
                                // for the acknowledged id returns false; then the view gets
                                // onVoiceSent.
                                ThreadHelper.postUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Marks the message whose msgID the server acknowledged.
                                        boolean flag = DbMessTransUtils.judgeMessageStautsData(ackedMsgid);
                                        if (!flag) {
                                            for (MessBean sent : mSentList) {
                                                if (ackedMsgid.equals(sent.getImcc().getRequest().getmsgID())) {
                                                    sent.getImcc().getRequest().setsendStatus("1");
                                                }
                                            }
                                            DbMessTransUtils.UpdateUserSendStatus(ackedMsgid, "1");
                                            mView.onVoiceSent();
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
                    // Any exception while parsing or sending only prints a stack trace; the view
                    // is not told.
                    e.printStackTrace();
                }
            }

            // A transport failure is the only upload outcome for voice that reaches the view as an
            // error.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LogUtil.showLogI(TAG, "上传失败：" + t.getMessage());
                mView.onFailedToVoiceSend(t.getMessage());
            }
        });
    }

    /**
     * Uploads a generic file with its extension type. On HTTP 200 it builds content that holds the
     * download URL and the file name, stores an escaped copy, then sends the message and waits for
     * the acknowledgement.
     */
    private void uploadFile(File file, final String msgid, final MessBean mess) {
        // The type is worked out from the file's extension and sent with the upload.
        final String type = FileUtils.getExtensionType(file);
        FileUccHttpManager.UploadFile(file, type).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                //数据库MessBean 内容拼接好 其地址是返回的地址
                try {
                    if (response.code() == 200) {
                        String url = XmlTool.analyzeNode(response.body(), "url");
                        // The server returns a relative url, which is prefixed with
                        // Constant.DownloadFileUrl to form the link placed in the message.
                        final String xmlUrl = Constant.DownloadFileUrl + url;
                        LogUtil.showLogI(TAG, "xmlUrl:" + xmlUrl);
                        String content = "<weixin><file>" + xmlUrl + "</file><name>" + file.getName() + "</name></weixin>";
                        // "<" is replaced before ">" and "&" is left unchanged, so "<a>" becomes
                        // "&lt;a&gt;".
                        String escapedContent = content.replace("<", "&lt;").replace(">", "&gt;");
                        LogUtil.showLogI(TAG, "escapedContent:" + escapedContent);
                        mess.getImcc().getRequest().getMessage().setContent(content);

                        // Here the row gets escapedContent; the message keeps content, which
                        // XmlTool.sendMessage2 escapes.
                        DbMessTransUtils.UpdateUserContentPath(msgid, escapedContent);
                        //3.生成单条消息内容 发送到服务器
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
                                            for (MessBean sent : mSentList) {
                                                if (ackedMsgid.equals(sent.getImcc().getRequest().getmsgID())) {
                                                    sent.getImcc().getRequest().setsendStatus("1");
                                                }
                                            }
                                            DbMessTransUtils.UpdateUserSendStatus(ackedMsgid, "1");
                                            mView.onFileSent();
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

            // A transport failure is ignored, and the view is never told.
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Same flow as uploadVoice, but an image. It stores the plain content and calls onImageSent
     * once the acknowledgement passes the status check.
     */
    private void uploadImage(File file, final String msgid, final MessBean mess) {
        // Images use the same upload call as voice.
        UploadUccHttpManager.UploadVideo(file).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                //数据库MessBean 内容拼接好 其地址是返回的地址
                try {
                    if (response.code() == 200) {
                        String url = XmlTool.analyzeNode(response.body(), "url");
                        // With a returned url of "p.jpg", content becomes
                        // "<weixin><img>p.jpg</img></weixin>".
                        String content = "<weixin><img>" + url + "</img></weixin>";
                        // The escaped copy is used only for the log line here; the row and the
                        // message both receive content.
                        String escapedContent = content.replace("<", "&lt;").replace(">", "&gt;");
                        LogUtil.showLogI(TAG, "escapedContent:" + escapedContent);
                        mess.getImcc().getRequest().getMessage().setContent(content);

                        // As with voice, the row and the message keep content, which
                        // XmlTool.sendMessage2 escapes.
                        DbMessTransUtils.UpdateUserContentPath(msgid, content);
                        //3.生成单条消息内容 发送到服务器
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
                                            for (MessBean sent : mSentList) {
                                                if (ackedMsgid.equals(sent.getImcc().getRequest().getmsgID())) {
                                                    sent.getImcc().getRequest().setsendStatus("1");
                                                }
                                            }
                                            DbMessTransUtils.UpdateUserSendStatus(ackedMsgid, "1");
                                            mView.onImageSent();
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

            // A transport failure is ignored here too, so the image keeps its placeholder.
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Connects both incoming-message sources to the view: cached messages are passed straight on,
     * while live messages are checked for duplicates on the UI thread first.
     */
    private void initReceiveListener() {
        // Cached messages reach the view on whatever thread the listener calls, with no duplicate
        // check.
        GetCache2Impl.getInstance().getSessionListListener(new RequestCallBack<MessBean>() {
            @Override
            public void onSuccess(MessBean result) {
                mView.onReceiveMessage(result);
            }

            @Override
            public void onFailed(int ErrorCode, String ErrorInfo) {
            }
        });


        // Live messages are posted to the UI thread before the view is touched.
        SendMessage2Impl.getInstance().getSessionListListener(new RequestCallBack<MessBean>() {
            @Override
            public void onSuccess(MessBean bean) {
                ThreadHelper.postUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // A received message is dropped when judgeRepeatServer returns false for
                        // its datetime and sequence pair. A null bean is dropped too.
                        if (bean != null) {
                            // The datetime and sequence of the received message are the pair
                            // passed to the duplicate check.
                            boolean isNew = DbMessTransUtils.judgeRepeatServer(bean.getImcc().getRequest().getMessage().getDatetime(), bean.getImcc().getRequest().getSequence());
                            if (!isNew) {
                                return;
                            }
                        } else {
                            return;
                        }

                        // Reached only for a non-null bean that judgeRepeatServer reported as new.
                        mView.onReceiveMessage(bean);
                        LogUtil.showLogI(TAG, "request:" + bean.getImcc().getRequest().toString());
                        LogUtil.showLogI(TAG, "serverType~~~~~~~~~:" + bean.getImcc().getRequest().getMessage().getServerType());
                    }
                });
            }

            @Override
            public void onFailed(int ErrorCode, String ErrorInfo) {
            }
        });
    }

    /**
     * Registers both receivers, then listens for connectivity changes: a loss tells the view and
     * sets isNetWorldFlag, and a later recovery reconnects.
     */
    private void initBroadcast() {
        //断网重连接收广播
        this.registerWebSocketBroadcast();
        this.registerNetWorkBroadcast();

        // A connecting event with no loss before it does not call initRequest, so the connection
        // that init already started is not opened twice.
        ConnectionChangeReceiver.getConnectChanageListener(new ConnectionChangeReceiver.ConnectChanageListener() {
            @Override
            public void connecting() {
                //网络恢复后重新连接
                if (isNetWorldFlag) {
                    // The flag is cleared only after the reconnect has started; a second
                    // connecting event before the next loss does nothing.
                    initRequest();
                    isNetWorldFlag = false;
                }

            }

            @Override
            public void unconnecting() {
                // The flag is set before the view is told, so a recovery that follows this loss
                // will reconnect.
                isNetWorldFlag = true;
                mView.onNetDisconnect();
            }
        });
    }

    /**
     * Listens for the socket-disconnect action inside the app. An existing receiver instance is
     * reused, so onDestroy can remove the same one.
     */
    public void registerWebSocketBroadcast() {
        if (mWebSocketBroadcast == null) {
            mWebSocketBroadcast = new WebSocketDisconnectBroadCast();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.BROADCAST_RECEIVER_mWebSocketBroadcast_ACTION_KEY);
        // Registered through LocalBroadcastManager, so only broadcasts sent within this app's
        // process reach it.
        registerLocalReceiver(mWebSocketBroadcast, filter);
    }

    /**
     * Listens for the system connectivity broadcast through ConnectionChangeReceiver, whose
     * listener was set in initBroadcast.
     */
    public void registerNetWorkBroadcast() {
        if (mNetWordBroadcast == null) {
            mNetWordBroadcast = new ConnectionChangeReceiver();
        }
        // ConnectivityManager.CONNECTIVITY_ACTION is the system's network-change broadcast.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetWordBroadcast = new ConnectionChangeReceiver();
        // The system sends this broadcast, so the receiver is registered with the context.
        ContextHelper.getContext().registerReceiver(mNetWordBroadcast, filter);
    }

    /**
     * Uses the application context's LocalBroadcastManager; the matching unregister must go
     * through the same manager.
     */
    public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(ContextHelper.getContext()).registerReceiver(receiver, filter);
    }

    /**
     * Counterpart of registerLocalReceiver, called from onDestroy for the socket-disconnect
     * receiver.
     */
    public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(ContextHelper.getContext()).unregisterReceiver(receiver);
    }

    private void repeatSendFile(String filePath) {
        if (!NetworkUtil.isNetworkAvailable(ContextHelper.getContext())) {
            return;
        }
        LogUtil.showLogI(TAG, "filePath:" + filePath);
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                String type = FileUtils.getExtensionType(file);
                FileUccHttpManager.UploadFile(file, type).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String url = null;
                        try {
                            if (TextUtil.isEmpty(response.body())) {
                                return;
                            }
                            url = XmlTool.analyzeNode(response.body(), "url");
                            String xmlUrl = Constant.DownloadFileUrl + url;
                            LogUtil.showLogI(TAG, "xmlUrl:" + xmlUrl);
                            String s = "<weixin><file>" + xmlUrl + "</file><name>" + file.getName() + "</name></weixin>";
                        } catch (Exception e) {
                            e.printStackTrace();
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
}
