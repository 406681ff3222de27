/*
 * Package-private, so only the adapters in this package extend it. The list is held by reference,
 * not copied, and can be swapped with setData; a null list shows no rows.
 */
package chat.icloudsoft.userwebchatlib.ui.file.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import chat.icloudsoft.userwebchatlib.data.bean.FileBean;
import chat.icloudsoft.userwebchatlib.utils.FileType;
import chat.icloudsoft.userwebchatlib.utils.TextUtil;

import java.io.File;
import java.util.List;

/**
 * 文件列表适配器的公共部分：每行是文件类型图标、文件名和大小，getItem 返回 FileBean。
 * 子类给出行布局和三个控件的 id。
 */
abstract class BaseFileAdapter extends BaseAdapter {

    private final Context mContext;
    private final int mLayoutId;
    private final int mLogoId;
    private final int mNameId;
    private final int mSizeId;
    private List<FileBean> mList;

    BaseFileAdapter(Context context, List<FileBean> list, int layoutId, int logoId, int nameId, int sizeId) {
        this.mContext = context;
        this.mList = list;
        this.mLayoutId = layoutId;
        this.mLogoId = logoId;
        this.mNameId = nameId;
        this.mSizeId = sizeId;
    }

    /**
     * 换成新的文件列表并刷新
     */
    public void setData(List<FileBean> list) {
        // The caller's list is used as given; notifyDataSetChanged makes the ListView ask for the
        // count and the rows again.
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // 扫描完成前列表还没有给出
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // No null check here, unlike getCount: the ListView only asks for positions below
        // getCount.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        }
        // Rows are recycled, so all three views are set again for every position.
        FileBean bean = mList.get(position);
        ((ImageView) convertView.findViewById(mLogoId)).setImageResource(FileType.getResuorceIdByPath(bean.path));
        ((TextView) convertView.findViewById(mNameId)).setText(new File(bean.path).getName());
        ((TextView) convertView.findViewById(mSizeId)).setText(TextUtil.getSizeSting(bean.size));
        return convertView;
    }
}
