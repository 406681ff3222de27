/*
 * Shows the second attachment page as a static layout, with no click handling or state.
 * onActivityCreated only forwards to the superclass.
 */
package chat.icloudsoft.userwebchatlib.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import chat.icloudsoft.userwebchatlib.R;

public class AttachmentTwoFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied.
        View rootView = View.inflate(getActivity(), R.layout.attachment_two_view_pager_layout, null);

        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
