/*
 * File list adapter for the remaining files, such as archives; it only passes its row layout and
 * icon, name and size view ids to BaseFileAdapter.
 */
package chat.icloudsoft.userwebchatlib.ui.file.adapter;

import android.content.Context;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.data.bean.FileBean;

import java.util.List;

/**
 * 其他文件（压缩包）列表适配器
 */
public class OtherAdapter extends BaseFileAdapter {

    public OtherAdapter(Context context, List<FileBean> list) {
        super(context, list, R.layout.item_other_view, R.id.item_other_view_logo_iv,
                R.id.item_other_view_name_tv, R.id.item_other_view_size_tv);
    }
}
