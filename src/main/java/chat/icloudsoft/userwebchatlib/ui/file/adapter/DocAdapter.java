/*
 * File list adapter for documents; it only passes the document row layout and its icon, name and
 * size view ids to BaseFileAdapter.
 */
package chat.icloudsoft.userwebchatlib.ui.file.adapter;

import android.content.Context;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.data.bean.FileBean;

import java.util.List;

/**
 * 文档列表适配器
 */
public class DocAdapter extends BaseFileAdapter {

    public DocAdapter(Context context, List<FileBean> list) {
        super(context, list, R.layout.item_doc_view, R.id.item_doc_view_logo_iv,
                R.id.item_doc_view_name_tv, R.id.item_doc_view_size_tv);
    }
}
