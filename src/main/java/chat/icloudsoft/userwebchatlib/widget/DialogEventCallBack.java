/*
 * Callback for a dialog's confirm (with text) and cancel actions.
 */
package chat.icloudsoft.userwebchatlib.widget;

import android.app.Dialog;

public interface DialogEventCallBack {
	void eventOk(Dialog dialog, String content);

	void eventCancel(Dialog dialog);
}
