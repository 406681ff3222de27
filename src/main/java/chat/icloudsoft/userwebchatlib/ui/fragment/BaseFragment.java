/*
 * Base class for fragments that build their view through initFragmentView. On onActivityCreated it
 * registers a connectivity broadcast receiver and then calls the initDataFragment hook. onResume
 * calls the ResumeFragment hook. It also offers helpers for a single progress dialog and for
 * toasts. The receiver is registered at most once per instance and unregistered in onDestroy, both
 * times with the activity as context.
 */
package chat.icloudsoft.userwebchatlib.ui.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import chat.icloudsoft.userwebchatlib.utils.ConnectionChangeReceiver;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;

public abstract class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";
    ProgressDialog mProgressDialog;
    public static int i = 0;
    public View mRootView;
    ConnectionChangeReceiver myReceiver;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The subclass provides the root view, which is also kept in mRootView.
        mRootView = initFragmentView();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is registered before initDataFragment, so it is already listening when the
        // subclass loads data.
        registerReceiver(getActivity());//注册广播
        initDataFragment();
    }

    public abstract View initFragmentView();

    public void initDataFragment() {}

    protected Fragment getRootFragment() {
        // Walks up the getParentFragment chain to the topmost fragment. It calls into the parent
        // directly, so this fragment must be nested in another.
        Fragment fragment = getParentFragment();
        while (fragment.getParentFragment() != null) {
            fragment = fragment.getParentFragment();
        }
        return fragment;
    }


    public void showDialog(String text) {
        // Only the first call shows a dialog. Later calls while it is open do nothing, and its
        // text is not changed.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(text);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    public void closeDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Cleared so the next showDialog creates a new dialog.
        mProgressDialog = null;
    }

    public void showToast(String strShow) {
        // Uses the app-wide context from ContextHelper rather than getActivity().
        Toast.makeText(ContextHelper.getContext(), strShow,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * 注册广播
     */
    private void registerReceiver(Context mContext) {
        // Once per fragment: a recreated view runs onActivityCreated again.
        if (myReceiver != null) {
            return;
        }
        // Listens only for connectivity changes.
        IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        myReceiver = new ConnectionChangeReceiver();
        mContext.registerReceiver(myReceiver, mFilter);
    }

    /**
     * 取消广播
     */
    private void unregisterReceiver(Context mContext) {
        // The receiver was registered with getActivity(), and onDestroy passes getActivity() here
        // as well.
        mContext.unregisterReceiver(myReceiver);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myReceiver != null) {
            unregisterReceiver(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hook runs after the superclass's onResume.
        ResumeFragment();
    }

    /**
     * Does nothing by default. Subclasses override it to act on every resume.
     */
    protected void ResumeFragment() {

    }

}
