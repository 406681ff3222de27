/*
 * A TextView subclass that adds no behaviour of its own; its two constructors allow creation from
 * code and from XML.
 */
package chat.icloudsoft.userwebchatlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 聊天文字控件，显示带表情图片（ImageSpan）的文字，由 SessionDetailAdapter 设置 SpannableString。
 */
public class GifTextView extends TextView {

    public GifTextView(Context context) {
        super(context);
    }

    public GifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
