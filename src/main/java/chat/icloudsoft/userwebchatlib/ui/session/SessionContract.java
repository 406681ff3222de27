package chat.icloudsoft.userwebchatlib.ui.session;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.ui.base.BasePresenter;
import chat.icloudsoft.userwebchatlib.ui.base.BaseView;

import java.io.File;
import java.util.List;

/**
 * 会话界面接口
 */
public class SessionContract {

    /**
     * Each message kind has a Sending callback that carries the bean and a Sent callback with no
     * arguments.
     */
    public interface View extends BaseView<Presenter>{
        void onInitEnd(); //初始化结束

        /**
         * 语音消息
         * @param messBean
         */
        void onVoiceSending(MessBean messBean);
        void onVoiceSent();
        /**
         * 把语音发送的问题告诉用户
         * @param info
         */
        void onFailedToVoiceSend(String info);

        /**
         * 表情,文字消息
         */
        void onNormalSending(MessBean messBean);
        void onNormalSent();

        /**
         * 文件消息
         * @param messBean
         */
        void onFileSending(MessBean messBean);
        void onFileSent();

        /**
         * 图片消息
         * @param messBean
         */
        void onImageSending(MessBean messBean);
        void onImageSent();


         void onHistorySession(List<MessBean> messBean); //历史会话 表情消息,文字
        void onReceiveMessage(MessBean messBean); //新来了消息
        void onNetDisconnect(); //断网啦
    }

    /**
     * Unlike View, this interface has no modifier, so only classes in this package can implement
     * it.
     */
    interface Presenter extends BasePresenter{
        void init(); //初始化
        void sendImage(File file); //图片
        void sendVoice(File file); //语音
        void sendFile(File file);
        /**
         * The first argument is the text to display and store, and the second is the message
         * content sent to the server. For emoji or text the two can differ.
         */
        void sendNormalMessage(String desc,String sendMsg); //留言content 和显示内容,表情或文字会有两个内容
        void sendNormalMessage(String normalMessage);//纯文字

        void loadHistorySession(); //加载历史会话
        void onDestroy(); //关闭WebSocket服务
    }
}
