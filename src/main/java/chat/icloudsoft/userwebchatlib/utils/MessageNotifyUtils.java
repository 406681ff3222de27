/*
 * Registers a callback with the SendMessage2Impl singleton's session listener and forwards the
 * content of each message received to the caller on the UI thread. Before forwarding, it asks
 * DbMessTransUtils.judgeRepeatServer whether the message's datetime and sequence are new, and
 * drops the message if they are not.
 */
package chat.icloudsoft.userwebchatlib.utils;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.callback.MessCallBack;
import chat.icloudsoft.userwebchatlib.data.callback.RequestCallBack;
import chat.icloudsoft.userwebchatlib.data.local.DbMessTransUtils;
import chat.icloudsoft.userwebchatlib.service.SendMessage2Impl;

public class MessageNotifyUtils {
    private static final String TAG = "MessageNotifyUtils";

    public static void getMessCallBack(final MessCallBack<String> call) {
        SendMessage2Impl.getInstance().getSessionListListener(new RequestCallBack<MessBean>() {
            @Override
            public void onSuccess(final MessBean bean) {
                ThreadHelper.postUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Starts as true so that a null bean skips the check; the null test below
                        // then stops it.
                        boolean isNew = true;
                        if(bean != null){
                            isNew = DbMessTransUtils.judgeRepeatServer(bean.getImcc().getRequest().getMessage().getDatetime(),bean.getImcc().getRequest().getSequence());
                            if(!isNew){
                                return;
                            }
                        }

                        // A null bean or a null callback means nothing is delivered.
                        if(call != null && bean != null){
                            String msg = bean.getImcc().getRequest().getMessage().getContent();
                            call.onSuccess(msg);
                        }
                    }
                });

            }

            @Override
            public void onFailed(int ErrorCode, String ErrorInfo) {
            }
        });

    }
}
