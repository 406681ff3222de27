/*
 * Base activity for the library's screens: on creation it registers itself with ActivityManager.
 * It also offers helpers for short toasts, hiding the keyboard, keyboard visibility callbacks and
 * in-process broadcasts through LocalBroadcastManager.
 */
package chat.icloudsoft.userwebchatlib.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import chat.icloudsoft.userwebchatlib.utils.ActivityManager;
import chat.icloudsoft.userwebchatlib.utils.KeyboardChangeListener;

/**
 * 所有页面的基类：入栈、提示、软键盘、本地广播
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 页面各自在退出时调用 ActivityManager.popStackActivity 出栈
        ActivityManager.pushActivity(this);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 隐藏软键盘
     */
    public void HideJanPan(EditText editText) {
        // The field's window token is used, so the EditText must be attached to a window.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 软键盘弹出时回调 showInputKey(true)，收起时回调 showInputKey(false)。须在 setContentView 之后调用。
     */
    public void setOnKeyInputListener(final OnKeyInputListener listener) {
        // Each call creates a new KeyboardChangeListener that stays on the content view's layout
        // observer, so calling twice gives two callbacks per change; the keyboard height is
        // dropped.
        new KeyboardChangeListener(this).setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                listener.showInputKey(isShow);
            }
        });
    }

    public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // LocalBroadcastManager is a process-wide instance that keeps the receiver until
        // unregisterLocalReceiver is called with it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    public void unregisterLocalReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * sendBroadcastSync runs the matching receivers on the calling thread before it returns.
     */
    public void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
    }

    /**
     * flag is true while the keyboard is shown and false once it hides.
     */
    public interface OnKeyInputListener {
        void showInputKey(boolean flag);
    }
}
