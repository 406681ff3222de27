/*
 * Grid adapter for one page of the emoji panel: each page shows NUM faces taken in order from
 * InitEmojiUtils.mFaceMap, followed by a delete cell at position NUM. getItem gives the drawable
 * id, and getView sets it together with the face's key as content description.
 */
package chat.icloudsoft.userwebchatlib.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.utils.InitEmojiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 第 page 页的表情：按 InitEmojiUtils.mFaceMap 的顺序取 NUM 个表情，位置 NUM 是删除键
 */
public class FaceAdapter extends BaseAdapter {

    private final Context mContext;
    private final int mPage;
    private final List<String> mKeys;
    private final List<Integer> mFaceIds;

    public FaceAdapter(Context context, int page) {
        this.mContext = context;
        this.mPage = page;
        // Keys and ids are copied from the same map at construction, so index i in both lists
        // names the same entry; a later change to the map is not seen here.
        this.mKeys = new ArrayList<String>(InitEmojiUtils.mFaceMap.keySet());
        this.mFaceIds = new ArrayList<Integer>(InitEmojiUtils.mFaceMap.values());
    }

    @Override
    public int getCount() {
        return InitEmojiUtils.NUM + 1;
    }

    /**
     * 表情的图片资源 id；删除键返回 R.drawable.emotion_del_selector
     */
    @Override
    public Object getItem(int position) {
        if (position == InitEmojiUtils.NUM) {
            return R.drawable.emotion_del_selector;
        }
        // Page and position map to one flat index: page 2, position 3 reads entry 2 * NUM + 3.
        return mFaceIds.get(mPage * InitEmojiUtils.NUM + position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled cell keeps its old state until the image and description are set again
            // below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.zf_chat_face, parent, false);
        }
        ImageView faceIv = (ImageView) convertView.findViewById(R.id.face_iv);
        faceIv.setImageResource((Integer) getItem(position));
        // 表情用它的键（如 "[B001]"）作说明，删除键写“删除”
        faceIv.setContentDescription(position == InitEmojiUtils.NUM ? "删除"
                : mKeys.get(mPage * InitEmojiUtils.NUM + position));
        return convertView;
    }
}
