/*
 * Turns a server reply that carries cached messages into separate chat messages, acknowledges each
 * one to the server, stores the new ones in the local database and hands them to one registered
 * listener. DisposeCloseSessionMessage parses the XML into JSON and then into CacheSendMessInfo.
 * initCacheToMess builds one MessBean per request entry. disposeMess then sends the receipt,
 * rewrites image content and the datetime, and stores the message only when
 * DbMessTransUtils.judgeRepeatData returns true. The listener is the only per-instance state, and
 * it receives nothing while it is null.
 */
package chat.icloudsoft.userwebchatlib.service;

import chat.icloudsoft.userwebchatlib.data.bean.CacheSendMessInfo;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.callback.RequestCallBack;
import chat.icloudsoft.userwebchatlib.data.local.DbMessTransUtils;
import chat.icloudsoft.userwebchatlib.data.remote.request.WebSocketManager;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.SPUtil;
import chat.icloudsoft.userwebchatlib.utils.TimeUtil;
import chat.icloudsoft.userwebchatlib.utils.XmlTool;

import com.google.gson.Gson;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

import java.util.List;

public class GetCache2Impl {
    private static GetCache2Impl instance = null;

    /**
     * Lazily builds the single shared instance; the second null check inside the lock keeps two
     * threads that both saw null from each creating one.
     */
    public static GetCache2Impl getInstance() {
        if (instance == null) {
            synchronized (GetCache2Impl.class) {
                if (instance == null) {
                    instance = new GetCache2Impl();
                }
            }
        }
        return instance;
    }

    /**
     * Registers a WebSocketManager listener whose callbacks do nothing and keeps the returned
     * connection in the static conn; a WebSocketException is only printed, leaving conn as it was.
     */
    private GetCache2Impl() {
        try {
            conn = WebSocketManager.getInstance(new WebSocketManager.WebSocketResultListener() {
                @Override
                public void open() {

                }

                @Override
                public void close(int code, String reason) {

                }

                @Override
                public void text(String result) {

                }
            });
        } catch (WebSocketException e) {
            e.printStackTrace();
        }
    }

    public static Gson gson = new Gson();

    public static final String TAG = "GetCache2Impl";

    static WebSocketConnection conn;
    private RequestCallBack<MessBean> sessionListener;

    public void DisposeCloseSessionMessage(String src) {
        // A null result from the XML conversion ends the method with nothing sent or stored.
        String jsonResult = XmlTool.xml2JSON(src);
        LogUtil.showLogI(TAG, "jsonResult:"+jsonResult);

        if (jsonResult != null) {
            CacheSendMessInfo bean = gson.fromJson(jsonResult, CacheSendMessInfo.class);

            if (bean != null) {
                //回页面响应
                CacheSendMessInfo.ImccBean.ResponseBean responseCache = bean.getImcc().getResponse();
                // The request list is read from the same response object as responseCache; a null
                // list stops here, and an empty one makes the loop below do nothing.
                List<CacheSendMessInfo.ImccBean.ResponseBean.RequestBean> mInfoList = bean.getImcc().getResponse().getRequest();

                if (mInfoList == null) return;

                initCacheToMess(responseCache, mInfoList);
            }
        }

    }

    //把CacheSendMessInfo数据转换成MessBean格式
    private void initCacheToMess(CacheSendMessInfo.ImccBean.ResponseBean responseCache, List<CacheSendMessInfo.ImccBean.ResponseBean.RequestBean> mInfoList) {
        // Entries are handled in list order, and each one gets its own receipt, duplicate check
        // and listener call in disposeMess.
        for (int i = 0; i < mInfoList.size(); i++) {
            CacheSendMessInfo.ImccBean.ResponseBean.RequestBean requestCache = mInfoList.get(i);
            CacheSendMessInfo.ImccBean.ResponseBean.RequestBean.MessageBean messageCache = requestCache.getMessage();

            MessBean mess = new MessBean();
            MessBean.ImccBean imcc = new MessBean.ImccBean();
            MessBean.ImccBean.CommandBean comand = new MessBean.ImccBean.CommandBean();
            MessBean.ImccBean.RequestBean request = new MessBean.ImccBean.RequestBean();
            MessBean.ImccBean.RequestBean.MessageBean msg = new MessBean.ImccBean.RequestBean.MessageBean();
            //请求码
            comand.setCode(requestCache.getCommand());
            //消息内容
            msg.setContent(messageCache.getContent());
            msg.setDatetime(messageCache.getDatetime());
            // Appending an empty string turns the value into a String for MessBean.
            msg.setMsgflag(messageCache.getMsgflag() + "");
            msg.setMessagetype(messageCache.getMessagetype() + "");
            //序列 标识
            request.setSequence(requestCache.getSequence() + "");
            //自定义的id
            request.setmsgID(requestCache.getMsgID());
            //客户id
            request.setHostimnumber(responseCache.getHostimnumber());
            // Host number, customer number and session ticket come from the shared response
            // header, so every message built from one reply carries the same three values.
            request.setCustimnumber(responseCache.getCustimnumber() + "");
            request.setSessionticket(responseCache.getSessionticket() + "");
            request.setMessage(msg);

            imcc.setCommand(comand);
            imcc.setRequest(request);
            mess.setImcc(imcc);
            disposeMess(mess);
        }

    }

    //先给服务器回包，再数据处理, 再回调
    private void disposeMess(MessBean bean) {
        try {

            String json = gson.toJson(bean);
            LogUtil.showLogI(TAG, "json:" + json);
            //此sequence用于判断重复数据
            String sequence = bean.getImcc().getRequest().getSequence();
            // The JSON round trip gives a separate copy; the receipt, the image path, the datetime
            // rewrite and the stored row all use this copy, not the bean passed in.
            MessBean msgBean = gson.fromJson(json, MessBean.class);
            //主体对象
            MessBean.ImccBean.RequestBean requestBean = msgBean.getImcc().getRequest();

            //给服务器回 receipt包,存sp
            SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Sequence_Key, msgBean.getImcc().getRequest().getSequence() + "");
            // The receipt is sent before any checks, so a message later judged a repeat is still
            // acknowledged; when the socket is down sendMessToServer drops it and processing goes
            // on.
            String receiverPack = XmlTool.sendgetCacheXml(requestBean.getHostimnumber(), requestBean.getCustimnumber(), requestBean.getSequence(), "1");
            sendMessToServer(receiverPack);


            //接收图片,开始处理是否是图片
            String content = requestBean.getMessage().getContent();
            // Only content holding the exact text <weixin><img> counts as an image; the stored
            // path is the download base URL plus the img node, and no download is made here.
            if (content.contains("<weixin><img>")) {
                //获得小图
                String imgXml = XmlTool.analyzeNode(content, "img");
                String downUrl = SPUtil.getString(ContextHelper.getContext(), "webchat", "downUrl", Constant.DownloadFileUrl);
                requestBean.setimgPath(downUrl + imgXml);
            }
            //处理datetime为时间戳
            String dataTime = msgBean.getImcc().getRequest().getMessage().getDatetime();
            //时间戳=========
            long dataLong = TimeUtil.stringToLong(dataTime, "yyy-MM-dd HH:mm:ss");

            // The stored copy gets the timestamp, and the duplicate check looks for that.
            requestBean.getMessage().setDatetime(dataLong + "");
            // A true result is taken as a new message: only then is the row added and the listener
            // called.
            boolean flag =  DbMessTransUtils.judgeRepeatData(dataLong + "", sequence);
            //操作数据库
            if(flag){
                DbMessTransUtils.AddMT(msgBean);
                if (sessionListener != null) {
                        sessionListener.onSuccess(msgBean);
                 }

            }


        } catch (Exception e) {
            // Any failure is printed and ends only this message, because the catch sits inside
            // disposeMess and the loop in initCacheToMess goes on with the next entry.
            e.printStackTrace();
        }
    }

    //    回调
    public void getSessionListListener(RequestCallBack<MessBean> call) {
        this.sessionListener = call;
    }

    public void setCleanSessionListListener() {
        this.sessionListener = null;
    }

    /**
     * Fetches the connection from WebSocketManager on each call and sends only when it is non-null
     * and the manager reports connected; otherwise the text is dropped without notice.
     */
    public void sendMessToServer(String result) {
        WebSocketConnection mWebConn = WebSocketManager.getWebConnectInstance();
        boolean status = WebSocketManager.getConnectStatus();
        if (mWebConn != null && status) {
            LogUtil.showLogI(TAG, "result发送的内容：" + result);
            mWebConn.sendTextMessage(result);
        }

    }
}
