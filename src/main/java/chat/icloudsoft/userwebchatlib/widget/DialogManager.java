/*
 * Static helpers that show an AlertDialog built from a custom layout and route its buttons to a
 * DialogEventCallBack. Each helper inflates the layout, sets the description text and shows the
 * dialog. It then attaches click listeners that pass the shown dialog to the callback. The helpers
 * never dismiss the dialog themselves; closing it is left to whatever the callback does with the
 * dialog it receives. Cancel and close buttons both map to eventCancel, and the OK button maps to
 * eventOk.
 */
package chat.icloudsoft.userwebchatlib.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import chat.icloudsoft.userwebchatlib.R;

public class DialogManager {
	/**
	 * The OK button passes null as the content because this layout has no input field; call must
	 * be non-null by the time a button is clicked.
	 */
	public static void TwoDialog(Context context, String desc, final DialogEventCallBack call) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		View v = View.inflate(context, R.layout.over_all_two_dialog, null);
		Button mCancelbtn = (Button) v.findViewById(R.id.over_all_two_dialog_cancel_btn);
		Button mClosebtn = (Button) v.findViewById(R.id.over_all_two_dialog_close_btn);
		Button mOkbtn = (Button) v.findViewById(R.id.over_all_two_dialog_sure_btn);
		TextView mDescTv = (TextView) v.findViewById(R.id.over_all_two_dialog_desc);
		mDescTv.setText(desc);
		dialog.setView(v);
		// show() returns the created dialog, which the listeners below capture so the callback can
		// act on it.
		final AlertDialog alertDialog = dialog.show();
		mCancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call.eventCancel(alertDialog);
			}
		});
		mOkbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call.eventOk(alertDialog, null);
			}
		});
		mClosebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call.eventCancel(alertDialog);
			}
		});
	}

	/**
	 * Unlike TwoDialog, OK passes the EditText's current text, which is an empty string rather
	 * than null when nothing was typed.
	 */
	public static void TwoEditDialog(Context context, String desc, final DialogEventCallBack call) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		View v = View.inflate(context, R.layout.all_over_edit_dialog, null);
		Button mCancelbtn = (Button) v.findViewById(R.id.all_over_edit_dialog_cancel_btn);
		Button mClosebtn = (Button) v.findViewById(R.id.all_over_edit_dialog_close_btn);
		Button mOkbtn = (Button) v.findViewById(R.id.all_over_edit_dialog_sure_btn);
		TextView mDescTv = (TextView) v.findViewById(R.id.all_over_edit_dialog_desc_tv);
		final EditText mEtContent = (EditText) v.findViewById(R.id.all_over_edit_dialog_conten_et);
		mDescTv.setText(desc);
		dialog.setView(v);
		final AlertDialog alertDialog = dialog.show();
		mCancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call.eventCancel(alertDialog);
			}
		});
		mOkbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read at click time, so it reflects what the user typed.
				String content = mEtContent.getText().toString();
				call.eventOk(alertDialog, content);
			}
		});
		mClosebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call.eventCancel(alertDialog);
			}
		});
	}

	/**
	 * Reuses the TwoDialog layout but hides the cancel button and blocks system dismissal, so only
	 * the close or OK buttons end the dialog.
	 */
	public static void TwoNoCancelDialog(Context context, String desc, final DialogEventCallBack call) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		View v = View.inflate(context, R.layout.over_all_two_dialog, null);
		Button mCancelbtn = (Button) v.findViewById(R.id.over_all_two_dialog_cancel_btn);
		Button mClosebtn = (Button) v.findViewById(R.id.over_all_two_dialog_close_btn);
		Button mOkbtn = (Button) v.findViewById(R.id.over_all_two_dialog_sure_btn);
		TextView mDescTv = (TextView) v.findViewById(R.id.over_all_two_dialog_desc);
		mDescTv.setText(desc);
		dialog.setView(v);
		final AlertDialog alertDialog = dialog.show();
		// Without these two calls, the back key or a tap outside would dismiss the dialog without
		// reaching the callback.
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		// GONE hides the button, so its listener below cannot be triggered from the UI.
		mCancelbtn.setVisibility(View.GONE);
		mCancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call.eventCancel(alertDialog);
			}
		});
		mOkbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call.eventOk(alertDialog, null);
			}
		});
		mClosebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call.eventCancel(alertDialog);
			}
		});
	}
}
