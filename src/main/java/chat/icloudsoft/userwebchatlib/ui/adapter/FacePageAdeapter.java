/*
 * Pager adapter over a fixed list of ready-made page views: a page is added when the pager asks
 * for it and removed when it scrolls away, and the view itself serves as the page key.
 */
package chat.icloudsoft.userwebchatlib.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 表情翻页适配器，每页是一个表情 GridView
 */
public class FacePageAdeapter extends PagerAdapter {

    private final List<View> mViews;
    private final JazzyViewPager mViewPager;

    public FacePageAdeapter(List<View> views, JazzyViewPager viewPager) {
        this.mViews = views;
        this.mViewPager = viewPager;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        mViewPager.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mViewPager.removeView((View) object);
    }
}
