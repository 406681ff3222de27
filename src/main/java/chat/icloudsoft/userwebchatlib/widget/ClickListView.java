/*
 * A ListView that measures tall enough to show all its rows at once, so the whole list lays out
 * inside its parent rather than scrolling on its own.
 */
package chat.icloudsoft.userwebchatlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 聊天条目里的选项列表：按全部行的高度测量，不在条目内滚动。
 */
public class ClickListView extends ListView {

    public ClickListView(Context context) {
        super(context);
    }

    public ClickListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a MeasureSpec hold the mode, so the huge size is shifted right by
        // two. AT_MOST with that size lets ListView measure every row and report their total
        // height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
