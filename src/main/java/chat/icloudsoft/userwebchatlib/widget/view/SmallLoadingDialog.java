/*
 * A dialog styled by smallloadingDialogStyle that shows dialog_small and is not dismissed by
 * touches outside it.
 */
package chat.icloudsoft.userwebchatlib.widget.view;

import android.app.Dialog;
import android.content.Context;

import chat.icloudsoft.userwebchatlib.R;

/**
 * 加载中的小对话框，只有一个转圈
 */
public class SmallLoadingDialog extends Dialog {

    public SmallLoadingDialog(Context context) {
        super(context, R.style.smallloadingDialogStyle);
        setContentView(R.layout.dialog_small);
        setCanceledOnTouchOutside(false);
    }
}
