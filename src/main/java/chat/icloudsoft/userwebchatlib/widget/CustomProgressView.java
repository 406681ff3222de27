/*
 * A RelativeLayout that shows the send state of a chat message: a progress spinner while sending,
 * nothing on success, or a clickable failure view. It inflates its layout once in the constructor
 * and switches the two child views' visibility through three state methods. SendMessageing also
 * starts a 12-second timer. If neither final state has been reached when the timer fires and a
 * delay listener is set, it notifies that listener and switches to the failure state. Clicks on
 * the failure view go to an optional listener.
 */
package chat.icloudsoft.userwebchatlib.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import chat.icloudsoft.userwebchatlib.R;

public class CustomProgressView extends RelativeLayout {
    public ProgressBar mPb;
    public View mFaileView;
    private FailViewListener mFailListener;
    private SendDelayListener mSendDelayListener;
    private Context mContext;
    /**
     * False while a send is pending and true once success or failure is shown; the timeout checks
     * it to decide whether to act.
     */
    private boolean isFlag;

    public boolean isFlag() {
        return isFlag;
    }

    public void setFlag(boolean flag) {
        isFlag = flag;
    }

    public CustomProgressView(Context context) {
        this(context, null);
    }

    public CustomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        isFlag = false;
        // Clears any existing children so the inflated layout is the only child.
        removeAllViews();
        View v = View.inflate(mContext, R.layout.custom_progress_view, null);
        mPb = (ProgressBar) v.findViewById(R.id.custom_progress_view_pb);
        mFaileView = v.findViewById(R.id.custom_progress_view_send_fail);
        addView(v);
        // The listener is read at click time, so it may be set after construction.
        mFaileView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFailListener != null) {
                    mFailListener.onClick(v);
                }
            }
        });
        // Starts in the sending state until a state method is called.
        mPb.setVisibility(View.VISIBLE);
        mFaileView.setVisibility(View.GONE);
    }

    public void SendMessageSuccess() {
        mPb.setVisibility(View.GONE);
        mFaileView.setVisibility(View.GONE);
        isFlag = true;
    }

    public void SendMessageFail() {
        mPb.setVisibility(View.GONE);
        mFaileView.setVisibility(View.VISIBLE);
        isFlag = true;
    }

    /**
     * For example, if SendMessageSuccess runs 5 s after this call, isFlag is already true at 12 s
     * and the timer does nothing.
     */
    public void SendMessageing() {
        mPb.setVisibility(View.VISIBLE);
        mFaileView.setVisibility(View.GONE);
        isFlag = false;
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // With no delay listener set, the timeout does nothing and the spinner stays
                // visible.
                if (!isFlag && mSendDelayListener != null) {
                    mSendDelayListener.delay();
                    SendMessageFail();
                }
            }
        }, 12000);
    }

    public void setFailViewListener(FailViewListener listener) {
        this.mFailListener = listener;
    }

    public void setSendDelayListener(SendDelayListener listener) {
        this.mSendDelayListener = listener;
    }

    public interface FailViewListener {
        void onClick(View v);
    }

    public interface SendDelayListener {
        void delay();
    }
}
