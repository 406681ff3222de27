/*
 * Supplies the pages for the image preview pager: each page inflates a layout with a gesture image
 * view, loads the bitmap for the ImageBean path at that position through ScaleBitmapUtil, and adds
 * the page to the pager's container. Pages the pager drops are detached from the container. Taps
 * on a page or its image go to one optional listener set by the host.
 */
package chat.icloudsoft.userwebchatlib.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.data.bean.ImageBean;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.ScaleBitmapUtil;
import chat.icloudsoft.userwebchatlib.widget.GestureImageView;

import java.util.List;

public class PreViewAdapter extends PagerAdapter {


    private static final String TAG = "PreViewAdapter";
    private Context mContext;
    private List<ImageBean> mList;

    /**
     * Stays null until setOnPicOnClickListener is called; taps are ignored while it is null.
     */
    private OnPicOnClickListener mPicOnClickListener;

    public PreViewAdapter(Context context, List<ImageBean> list) {
        this.mContext = context;
        this.mList = list;
    }


    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing instead of failing.
        if (mList != null) {
            return mList.size();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's root view as its key object, so identity comparison
        // is enough.
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 在当前这个位置添加item内容
        View v = View.inflate(mContext, R.layout.item_preview_view, null);
        GestureImageView mImageView = (GestureImageView) v.findViewById(R.id.item_preview_view_img_lv);
        ImageBean bean = mList.get(position);
        Bitmap smallBitmap = ScaleBitmapUtil.getBitmap(bean.path);
        mImageView.setImageBitmap(smallBitmap);
        container.addView(v);
        LogUtil.showLogI(TAG, "bean.path:" + bean.path);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPicOnClickListener != null) {
                    mPicOnClickListener.onClick();
                }
            }
        });
        // The image view gets its own listener too, in case it consumes the touch before the
        // parent's listener sees it.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPicOnClickListener != null) {
                    mPicOnClickListener.onClick();
                }
            }
        });
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the root view that instantiateItem returned, so this cast holds.
        container.removeView((View) object);

    }

    public void setOnPicOnClickListener(OnPicOnClickListener listener) {
        this.mPicOnClickListener = listener;
    }

    public interface OnPicOnClickListener {
        void onClick();
    }
}
