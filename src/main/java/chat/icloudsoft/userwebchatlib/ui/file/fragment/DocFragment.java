/*
 * Lists document file entries and hands the tapped FileBean to a listener after the user confirms
 * an upload prompt. LoadData may run before the view is created: the list is then kept in mData
 * and used when onActivityCreated builds the DocAdapter. If it runs after, the list goes straight
 * to the adapter. The chosen bean reaches the host only through OnChooseFileListener, which must
 * be registered with setOnChooseFileListener.
 */
package chat.icloudsoft.userwebchatlib.ui.file.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.data.bean.FileBean;
import chat.icloudsoft.userwebchatlib.ui.file.adapter.DocAdapter;
import chat.icloudsoft.userwebchatlib.widget.DialogEventCallBack;
import chat.icloudsoft.userwebchatlib.widget.DialogManager;

import java.util.List;

/**
 * Doc文件类型Fragment
 */
public class DocFragment extends Fragment {
    ListView mListView;
    private DocAdapter mAdapter;
    private OnChooseFileListener mOnChooseFileListener;
    private static String TAG = "DocFragment";
    /**
     * Latest list from LoadData. It is consumed once when the adapter is built.
     */
    private List<FileBean> mData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The ListView reference is cached because onActivityCreated
        // needs it.
        View rootView = View.inflate(getActivity(), R.layout.fragment_doc_layout, null);
        mListView = (ListView) rootView.findViewById(R.id.fragment_doc_layout_listview);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mData is null here unless LoadData ran first. Later lists arrive through setData.
        mAdapter = new DocAdapter(getActivity(), mData);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item comes from the adapter and is cast to FileBean. It is final so the
                // dialog callback can use it.
                final FileBean bean = (FileBean) mListView.getItemAtPosition(position);
                DialogManager.TwoDialog(getActivity(), "确定上传该文件？", new DialogEventCallBack() {
                    @Override
                    public void eventOk(Dialog dialog, String content) {
                        // The listener runs before the dialog is dismissed.
                        mOnChooseFileListener.onSuccess(bean);
                        dialog.dismiss();
                    }

                    @Override
                    public void eventCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });

            }
        });
    }

    public void LoadData(List<FileBean> list) {
        mData = list;
        // Before onActivityCreated there is no adapter, so the list is only stored.
        if (mAdapter != null) {
            mAdapter.setData(list);
        }
    }

    public void setOnChooseFileListener(OnChooseFileListener listener) {
        // Null is ignored, so an earlier listener is kept.
        if (null != listener) {
            mOnChooseFileListener = listener;
        }
    }

    public interface OnChooseFileListener {
        void onSuccess(FileBean bean);
    }
}
