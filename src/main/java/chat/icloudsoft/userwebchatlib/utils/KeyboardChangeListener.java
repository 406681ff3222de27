/*
 * The listener registered in the constructor is never removed, so it stays for as long as the
 * content view's tree observer does.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出和收起：页面内容区每次布局后比较窗口可见区域和根视图高度。
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View mContentView;
    private KeyBoardListener mKeyBoardListener;
    /**
     * Last reported state, starting false, so the first layout with the keyboard up fires and
     * repeated layouts in the same state fire nothing.
     */
    private boolean mShowing;

    /**
     * 须在 activity 的 setContentView 之后创建。
     */
    public KeyboardChangeListener(Activity activity) {
        mContentView = activity.findViewById(android.R.id.content);
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener listener) {
        mKeyBoardListener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mContentView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = mContentView.getRootView().getHeight();
        // Height hidden below the visible frame: with a root of 1920 px and a visible bottom of
        // 1100, 820 px are covered, more than 480, so the keyboard counts as shown.
        int keyboardHeight = rootHeight - visible.bottom;
        // 被遮住的部分超过四分之一才算软键盘，导航栏之类的小高度不算
        boolean isShow = keyboardHeight > rootHeight / 4;
        if (isShow == mShowing) {
            return;
        }
        mShowing = isShow;
        if (mKeyBoardListener != null) {
            mKeyBoardListener.onKeyboardChange(isShow, isShow ? keyboardHeight : 0);
        }
    }

    public interface KeyBoardListener {
        /**
         * @param isShow         软键盘是否显示
         * @param keyboardHeight 软键盘高度（像素），收起时为 0
         */
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }
}
