/*
 * Runs a periodic heartbeat over the shared WebSocket kept by WebSocketManager. After
 * keepConnection, a shared Timer sends a getcache2 XML request whenever the socket reports
 * connected, and otherwise sends a synchronous local broadcast. Each tick reads the current
 * connection from WebSocketManager, so it follows a replaced socket. InitTimer stops the schedule,
 * and the next keepConnection creates a fresh Timer.
 */
package chat.icloudsoft.userwebchatlib.data.remote.request;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import chat.icloudsoft.userwebchatlib.utils.AppUtil;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.SPUtil;

import com.google.gson.Gson;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class LongConnectionImpl {

    WebSocketConnection mConnection;
    private TimerTask timerTask;
    private final static String TAG = "LongConnectionImpl";
    private static LongConnectionImpl instance;
    private static Gson gson = new Gson();
    /**
     * Belongs to the class; once InitTimer has cancelled and nulled it, keepConnection builds a
     * new one, since a cancelled Timer accepts no new tasks.
     */
    private static Timer timer = new Timer();

    /**
     * If a connection already exists, the no-op listener is ignored and the existing one is
     * returned; otherwise a connection is opened with that listener.
     */
    private LongConnectionImpl() {


        try {
            mConnection = WebSocketManager.getInstance(new WebSocketManager.WebSocketResultListener() {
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


        // Placeholder task so that keepConnection finds a non-null timerTask and replaces it.
        timerTask = new TimerTask() {
            @Override
            public void run() {
            }
        };


    }


    public static LongConnectionImpl getInstance() {
        if (instance == null) {
            synchronized (LongConnectionImpl.class) {
                if (instance == null) {
                    instance = new LongConnectionImpl();
                }
            }
        }
        return instance;
    }

    /**
     * The old task is cancelled so repeated calls do not stack heartbeats, and a fresh task is
     * made each time because a TimerTask cannot be scheduled twice.
     */
    public void keepConnection() {


        if (timerTask != null) {
            timerTask.cancel();  // 将原任务从队列中移除
            timerTask = new TimerTask() {

                @Override
                public void run() {

                    LogUtil.showLogI(TAG, "准备helloword,连接情况：" + WebSocketManager.getConnectStatus());
                    if (WebSocketManager.getConnectStatus()) {
                        if (WebSocketManager.getWebConnectInstance() != null) {

                            // The XML is built twice, once to send and once to log, so the logged
                            // msgID differs from the sent one.
                            WebSocketManager.getWebConnectInstance().sendTextMessage(GetEnRequestKeepConnectParams() + "");
                            LogUtil.showLogI(TAG, "helloword发送到服务器中,·······加密json：" + GetEnRequestKeepConnectParams());
                        }
                    } else {
                        // With no live socket, this package-scoped broadcast is delivered
                        // synchronously on the timer thread, and it repeats every tick until the
                        // socket connects or the timer stops.
                        Intent it = new Intent();
                        it.setPackage(AppUtil.getAppPageName(ContextHelper.getContext()));//必须
                        it.setAction(Constant.BROADCAST_RECEIVER_mWebSocketBroadcast_ACTION_KEY);
                        LongConnectionImpl.sendLocalBroadcast(it);
                    }
                }
            };
        }

        if (timer == null) {
            timer = new Timer();
        }

        // Example: first tick 6 s after the call, then at 11 s, 16 s and so on.
        timer.schedule(timerTask, 6000, 5000);  // 延时6000ms后执行，每5000ms执行一次

    }

    //发送keepconnect,或者 取缓存;
    private static String GetEnRequestKeepConnectParams() {

        // A fresh random msgID is made on each call; custid and hostid come from the Sp_Name_Ucc
        // preferences with fixed defaults, and cache type, sequence and size are fixed at 0, 0 and
        // 100.
        String custid = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Custom_Num_Key, "WC201301130013");

        String hostid = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Host_Num_Key, "WGn46A");

        //明文Xml
        String requestCache2 = "<?xml version=\"1.0\" encoding=\"gbk\"?>" +
                "<imcc>" +
                "<command><code>getcache2</code></command>" +
                "<request>" +
                "<msgID>" + UUID.randomUUID().toString() + "</msgID>" +
                "<IsWebSocket>1</IsWebSocket>" +
                "<cache-type>0</cache-type>" +
                "<cache-sequence>0</cache-sequence>" +
                "<cache-size>100</cache-size>" +
                "<host-im-number>" + hostid + "</host-im-number>" +
                "<cust-im-number>" + custid + "</cust-im-number >" +
                "</request>" +
                "</imcc>";

        return requestCache2;

    }

    public static void InitTimer() {
        if (timer != null) {
            timer.cancel();  // 取消定时器
            timer = null;
        }
    }

    public static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(ContextHelper.getContext()).sendBroadcastSync(intent);
    }

}
