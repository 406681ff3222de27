/*
 * Processes text frames from the server: replies to messages the app sent, and new incoming chat
 * messages. DisposeSendMessage2 treats XML without a sequence node as a reply and reports its code
 * to backPackMessListener; anything else goes to disposeReceiverMess. That method sends a receipt,
 * then branches on the content: images and voice are downloaded first, files are saved under
 * Constant.SaveFilePath, and plain text is stored at once. Storage and the sessionListener call
 * happen in initDbData, or in initDbImgData for text split off around an image; for downloads they
 * run inside the download callback.
 */
package chat.icloudsoft.userwebchatlib.service;

import android.graphics.Bitmap;
import android.os.Environment;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.callback.FinishDownImageCallBack;
import chat.icloudsoft.userwebchatlib.data.callback.RequestCallBack;
import chat.icloudsoft.userwebchatlib.data.local.DbMessTransUtils;
import chat.icloudsoft.userwebchatlib.data.remote.request.WebSocketManager;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.HttpUtil;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.MatchUtils;
import chat.icloudsoft.userwebchatlib.utils.SPUtil;
import chat.icloudsoft.userwebchatlib.utils.ScaleBitmapUtil;
import chat.icloudsoft.userwebchatlib.utils.TimeUtil;
import chat.icloudsoft.userwebchatlib.utils.XmlTool;

import com.google.gson.Gson;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.dom4j.DocumentException;

/**
 * 主要处理接收消息与回包操作
 */

public class SendMessage2Impl {
    private static SendMessage2Impl instance = null;

    public static SendMessage2Impl getInstance() {
        if (instance == null) {
            synchronized (SendMessage2Impl.class) {
                if (instance == null) {
                    instance = new SendMessage2Impl();
                }
            }
        }
        return instance;
    }

    /**
     * Registers a do-nothing WebSocketManager listener and keeps the connection in the static
     * conn; a WebSocketException is only printed.
     */
    private SendMessage2Impl() {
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

    public static final String TAG = "SendMessage2Impl";
    static WebSocketConnection conn;
    private RequestCallBack<MessBean> sessionListener;
    /**
     * Receives the msgID of a reply with code 200 or 0, or onFailed(-1, "fail") for any other
     * code.
     */
    private RequestCallBack<String> backPackMessListener;

    public void DisposeSendMessage2(String src) {
        try {
            //解析xml到json
            String jsonResult = XmlTool.xml2JSON(src);
            // The presence of a sequence node decides the path: without one the frame is a reply
            // to a sent message, with one it is a new message to acknowledge and store.
            String sequence = XmlTool.analyzeNodeText(src, "sequence");
            LogUtil.showLogI(TAG, "jsonResult~~~~~~~~~~~~~~~~~~~~~~~~~~:" + jsonResult);
            //回页面响应
            if (sequence == null) {
                String code = XmlTool.analyzeNodeText(src, "code");
                String msgid = XmlTool.analyzeNodeText(src, "msgID");
                // Codes are compared as text, so "200" and "0" succeed and anything else, such as
                // "201", fails; the reply path returns without storing anything.
                if (code.equals("200") || code.equals("0")) {
                    if(backPackMessListener != null){
                        backPackMessListener.onSuccess(msgid);
                    }
                } else {
                    if (backPackMessListener != null) {
                        backPackMessListener.onFailed(-1, "fail");
                    }

                }
                return;
            }

            //接收返回消息并回包
            disposeReceiverMess(jsonResult, sequence);

        } catch (Exception e) {
            // Every error is only printed; backPackMessListener is not told.
            e.printStackTrace();
        }

    }

    //用于接收到消息后的回包(接收到了)
    public void disposeReceiverMess(String jsonResult, final String sequence) throws UnsupportedEncodingException, DocumentException {
        // When called from DisposeSendMessage2, exceptions from here, including those from the
        // branches below, end in its catch; a direct caller must handle the declared ones.
        final MessBean msgBean = gson.fromJson(jsonResult, MessBean.class);
        //主体对象
        final MessBean.ImccBean.RequestBean requestBean = msgBean.getImcc().getRequest();

        //给服务器回 receipt包,存sp
        SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Sequence_Key, msgBean.getImcc().getRequest().getSequence() + "");
        // The receipt goes out before the content is examined, so every message with a sequence is
        // acknowledged even if it is later judged a repeat or skipped.
        String receiverPack = XmlTool.sendgetCacheXml(requestBean.getHostimnumber(), requestBean.getCustimnumber(), requestBean.getSequence(), "1");
        LogUtil.showLogI(TAG, "给服务器回包：" + receiverPack);
        sendMessageToServer(receiverPack);

        //接收图片,开始处理是否是图片
        final String content = requestBean.getMessage().getContent();
        if (content.contains("<weixin><img>")) {
            String downUrl = SPUtil.getString(ContextHelper.getContext(), "webchat", "downUrl", Constant.DownloadFileUrl);
            //weixin标签开始
            int startWeixinPos  = content.indexOf("<weixin>");
            //weixin标签结束
            int endWeixinPos = content.lastIndexOf("</weixin>");
            //weixin标签前后都没有文字的图片消息（9为"</weixin>"的长度）
            if(startWeixinPos <= 0 && endWeixinPos >= content.length() - 9){
                // Image-only case: the weixin block starts at index 0 and its closing tag ends the
                // content, so the whole message is one image and keeps its original content.
                final String imgXml = XmlTool.analyzeNode(content, "img");
                //下载图片
                downImage(downUrl + imgXml, new FinishDownImageCallBack() {
                    @Override
                    public void FinishDownLoad(File file) {
                        LogUtil.showLogI(TAG,"file.getAbsolutePath():" + file.getAbsolutePath());
                        // The local file path is set as imgPath before the row is written, so the
                        // stored message points at the downloaded file.
                        requestBean.setimgPath(file.getPath());
                        //操作数据库
                        initDbData(sequence, msgBean, requestBean,content);
                    }
                });
            }else{
                //查询是否有起始标签前面的文字消息
                if(startWeixinPos > 0 ){
                    //起始标签前面的文字消息
                    String startContent = content.substring(0,startWeixinPos);
                    // Text before the block is stored as its own message, e.g. hi in
                    // hi<weixin><img>a</img></weixin>ok, where the opening tag is at 2.
                    initDbImgData(sequence, msgBean, requestBean,startContent);
                 }
                //查询是否有结束标签后面的文字消息
                if(endWeixinPos < content.length() - 9){
                    // In that example the closing tag starts at 22, below 33 - 9 = 24, so text
                    // resumes at 22 + 9 = 31 and ok becomes a second message. With sequence 100
                    // the leading text is stored as 101 and this one, passed 101 and raised again
                    // by initDbImgData, as 102; the image keeps 100.
                    String endContent = content.substring(endWeixinPos + 9,content.length());
                    //sequence与前面的文字消息区分,否则两条被当成重复消息
                    initDbImgData(String.valueOf(Long.parseLong(sequence) + 1),msgBean,requestBean,endContent);
                }
                //只获取图片<img></img>标签里面的内容（文件信息）
                 final String imgUrl = MatchUtils.matchImgRule(content);
                // Only the img part is kept for the image message: its content is replaced by
                // imgUrl in the callback, and that same text is what initDbData checks for the
                // failure marker.
                final String imgXml = XmlTool.analyzeNode(imgUrl, "img");
                //下载图片
                downImage(downUrl + imgXml, new FinishDownImageCallBack() {
                    @Override
                    public void FinishDownLoad(File file) {
                        LogUtil.showLogI(TAG,"file.getAbsolutePath():" + file.getAbsolutePath());
                        requestBean.setimgPath(file.getPath());
                        requestBean.getMessage().setContent(imgUrl);
                        //操作数据库
                        initDbData(sequence, msgBean, requestBean,imgUrl);
                    }
                });

            }

        } else if (content.contains("<weixin><voice>")) {
            // Voice content is found by the exact text <weixin><voice>; the voice node is appended
            // to the same download base URL as images.
            String voiceXml = XmlTool.analyzeNode(content, "voice");
            String downUrl = SPUtil.getString(ContextHelper.getContext(), "webchat", "downUrl", Constant.DownloadFileUrl);
            downVoice(downUrl + voiceXml, new FinishDownImageCallBack() {
                @Override
                public void FinishDownLoad(File file) {
                    LogUtil.showLogI(TAG, "voice.getAbsolutePath():" + file.getAbsolutePath());
                    requestBean.setimgPath(file.getPath());
                    //操作数据库
                    initDbData(sequence, msgBean, requestBean,content);
                }
            });
        }  else if (content.contains("<weixin><file>")) {
            try {
                // Both the download URL and the file name come from the message's own file and
                // name nodes.
                final String url = XmlTool.analyzeNodeText(content, "file");
                final String name = XmlTool.analyzeNodeText(content, "name");

                String path = null;
                // External storage is used when mounted, otherwise the app's private files
                // directory; images and voice make the same choice.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    path = Environment.getExternalStorageDirectory() + Constant.SaveFilePath;

                } else {
                    path = ContextHelper.getContext().getFilesDir() + Constant.SaveFilePath;
                }
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File target = new File(path, name);
                // A name that resolves outside the target folder, such as ../a.txt, throws here;
                // the catch below prints it and the message is neither stored nor reported.
                if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("invalid file name: " + name);
                }
                if (!target.exists()) {
                    target.createNewFile();
                }
                HttpUtil.DownFileThread(target, url, new FinishDownImageCallBack() {
                    @Override
                    public void FinishDownLoad(File file) {
                        //操作数据库
                        initDbData(sequence, msgBean, requestBean,content);

                        // The row is added and the listener called before the path is set; the
                        // path is then put on the bean and written to the stored row by msgID. The
                        // update runs even when initDbData judged the message a repeat.
                        requestBean.setimgPath(file.getAbsolutePath());
                        //操作数据库,更新文件路径
                        String msgid = requestBean.getmsgID();
                        DbMessTransUtils.UpdateUserFilePath(msgid, file.getAbsolutePath());
                        LogUtil.showLogI(TAG, "下载完成");
                        LogUtil.showLogI(TAG, "地址" + file.getAbsolutePath());
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            //操作数据库
            initDbData(sequence, msgBean, requestBean,content);
        }
    }

    //操作数据库
    private void initDbData(String sequence, MessBean msgBean, MessBean.ImccBean.RequestBean requestBean,String content) {
          //处理datetime为时间戳
            String dataTime = msgBean.getImcc().getRequest().getMessage().getDatetime();
            //时间戳=========
            long dataLong = TimeUtil.stringToLong(dataTime, "yyy-MM-dd HH:mm:ss");

            // The datetime is rewritten on the shared requestBean before the duplicate check, so a
            // skipped message still carries the parsed timestamp.
            requestBean.getMessage().setDatetime(dataLong + "");
            // A true result means a new message; false ends the method without storing or
            // notifying.
            boolean flag =  DbMessTransUtils.judgeRepeatData(dataLong + "", sequence);
            //操作数据库
            if(flag){
                //接口调用失败，不用存数据库
                if(content.contains("接口调用失败")){
                     // Content containing 接口调用失败 is never stored or reported, even when it is new.
                     return;
                }
                LogUtil.showLogI(TAG, "IMAGE:" + msgBean.getImcc().getRequest().getimgPath());
                LogUtil.showLogI(TAG, "内容:" + msgBean.getImcc().getRequest().getMessage().getContent());
                DbMessTransUtils.AddMT(msgBean);
                if (sessionListener != null) {
                        sessionListener.onSuccess(msgBean);
                 }

            }
    }

    //初始化html消息文字数据库
    private void initDbImgData(String sequence, MessBean msgBean, MessBean.ImccBean.RequestBean requestBean,String content) {
            //处理datetime为时间戳
            String dataTime = msgBean.getImcc().getRequest().getMessage().getDatetime();
            //时间戳 = 原来的时间戳加10毫秒
            long dataLong = TimeUtil.stringToLong(dataTime, "yyy-MM-dd HH:mm:ss") + 10;

            //组装成新的文字消息Bean
        MessBean bean = new MessBean();
        // Builds a new text-only message: only content, message type, flag and customer number are
        // copied, the command is empty, and the sequence is one above the one passed in. This path
        // stores and notifies without judgeRepeatData or the failure-text check.
        MessBean.ImccBean beanImcc = new MessBean.ImccBean();
        MessBean.ImccBean.CommandBean beanCommand = new MessBean.ImccBean.CommandBean();
        MessBean.ImccBean.RequestBean beanRequest = new MessBean.ImccBean.RequestBean();
        MessBean.ImccBean.RequestBean.MessageBean beanMsg = new MessBean.ImccBean.RequestBean.MessageBean();
        beanMsg.setContent(content);
        beanMsg.setDatetime(dataLong+"");
        beanMsg.setMessagetype(requestBean.getMessage().getMessagetype());
        beanMsg.setMsgflag(requestBean.getMessage().getMsgflag());

        //组装Bean
        beanRequest.setMessage(beanMsg);
        beanRequest.setCustimnumber(requestBean.getCustimnumber());
        beanRequest.setSequence(String.valueOf(Long.parseLong(sequence) + 1));
        beanImcc.setRequest(beanRequest);
        beanImcc.setCommand(beanCommand);
        bean.setImcc(beanImcc);

        //文字消息入库
        DbMessTransUtils.AddMT(bean);

        //界面回包
        if (sessionListener != null) {
               // The listener receives the new text bean, not msgBean, so a mixed message reaches
               // it as up to three separate calls.
               sessionListener.onSuccess(bean);
        }

    }


   //发包
    public void sendMessageToServer(String msg) {
        // Sends only when WebSocketManager has a connection and reports it open; otherwise the
        // text is dropped and no error is raised.
        WebSocketConnection mWebConn = WebSocketManager.getWebConnectInstance();
        boolean status = WebSocketManager.getConnectStatus();
        if (mWebConn != null && status) {
            mWebConn.sendTextMessage(msg);
        }

    }

    //界面回调用
    public void getSessionListListener(RequestCallBack<MessBean> call) {
        this.sessionListener = call;
    }


    public void setCleanSessionListListener() {
        this.sessionListener = null;
    }

    //回包回调(成功或者失败)
    public void getBackPackMessListener( RequestCallBack<String> call){
        this.backPackMessListener = call;
    }

    //下载图片
    private void downImage(final String downPath, final FinishDownImageCallBack call) {
        try {
            String path = null;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                path = Environment.getExternalStorageDirectory() + Constant.SaveImgPath;
            } else {
                path = ContextHelper.getContext().getFilesDir() + Constant.SaveImgPath;
            }
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Files are named by the current time in milliseconds with a .jpg extension, inside
            // the image folder created above.
            file = new File(path, System.currentTimeMillis() + ".jpg");
            if (!file.exists()) {
                file.createNewFile();
            }

            // The download starts only if the file exists after creation; otherwise nothing is
            // downloaded and the callback never runs.
            if (file.exists()) {
                LogUtil.showLogI(TAG,"file能执行到这里·······················");
                HttpUtil.DownLoadImageThread(file, downPath, new FinishDownImageCallBack() {
                    @Override
                    public void FinishDownLoad(File mFile) {

                        Bitmap photo = null;
                        try {
                           // The caller's callback runs first, so the path is set and the row
                           // written before compression; the original is then deleted and the
                           // compressed bitmap passed to ScaleBitmapUtil.saveFile with the same
                           // name and folder.
                           call.FinishDownLoad(mFile);
                            //第一次压缩
                            photo = ScaleBitmapUtil.getSmallBitmap(mFile.getPath());
                            String name = mFile.getName();
                            //第二次压缩并保存
                            String path = mFile.getAbsolutePath().substring(0,mFile.getAbsolutePath().length() - name.length());
                            mFile.delete();
                            ScaleBitmapUtil.saveFile(photo, name, path);
                        }catch (IOException e){
                            e.printStackTrace();
                        }
                    }
                });

            }
        } catch (Exception e) {
            // Exceptions while preparing the file are printed and the callback is never invoked,
            // so the message is not stored.
            e.printStackTrace();
        }
    }


    //下载语音
    private void downVoice(final String downPath, final FinishDownImageCallBack call) {
        try {
            String path = null;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                path = Environment.getExternalStorageDirectory() + Constant.SaveVoicePath;
            } else {
                path = ContextHelper.getContext().getFilesDir() + Constant.SaveVoicePath;
            }

            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            // Voice files are named by the current time in milliseconds with .amr and fetched with
            // the same HttpUtil download used for images, with no compression step.
            file = new File(path, System.currentTimeMillis() + ".amr");
            if (!file.exists()) {
                file.createNewFile();
            }

            if (file.exists()) {

                LogUtil.showLogI(TAG,"file能执行到这里·······················");
                HttpUtil.DownLoadImageThread(file, downPath, new FinishDownImageCallBack() {
                    @Override
                    public void FinishDownLoad(File mFile) {
                        call.FinishDownLoad(mFile);
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
