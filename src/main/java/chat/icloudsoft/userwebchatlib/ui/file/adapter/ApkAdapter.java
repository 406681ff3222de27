/*
 * File list adapter for installer packages; it only passes the package row layout and its icon,
 * name and size view ids to BaseFileAdapter.
 */
package chat.icloudsoft.userwebchatlib.ui.file.adapter;

import android.content.Context;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.data.bean.FileBean;

import java.util.List;

/**
 * 安装包列表适配器
 */
public class ApkAdapter extends BaseFileAdapter {

    public ApkAdapter(Context context, List<FileBean> list) {
        super(context, list, R.layout.item_apk_view, R.id.item_apk_view_logo_iv,
                R.id.item_apk_view_name_tv, R.id.item_apk_view_size_tv);
    }
}
