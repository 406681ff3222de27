/*
 * Builds a horizontal row of tabs from a string array and keeps their selected state in step with
 * a ViewPager. setTitles inflates one item per title and tags each with its index. A click uses
 * that tag to move the pager, and the pager's onPageSelected callback then marks the matching tab
 * and records the position. Passing true to hasViewpager makes a click mark its own tab directly.
 * Page events are passed on to an optional outer listener, and clicks only move a pager after
 * setViewPager.
 */
package chat.icloudsoft.userwebchatlib.widget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import chat.icloudsoft.userwebchatlib.R;

import java.util.ArrayList;
import java.util.List;

public class TitleTabView extends HorizontalScrollView implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Row inside the inflated layout that holds the tab views; it is emptied on each setTitles.
     */
    private LinearLayout rootView;
    private ViewPager viewpager;
    private OnItemClick onItemClick;
    /**
     * Last position reported by onPageSelected; starts at 0 and is not changed by clicks or
     * setTitleItem.
     */
    private int currentItem;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    /**
     * Tab views in title order, so each index equals the view's tag; null until the first
     * setTitles, which setTitleItem and the selection helpers need to have run.
     */
    private List<View> itemList;
    private int current_pos;
    /**
     * When true, a click sets the selected state itself instead of waiting for the pager callback.
     */
    private boolean noViewpager;

    public TitleTabView(Context context) {
        super(context);
        init();
    }

    public TitleTabView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public TitleTabView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init();
    }

    private void init() {
        // Lets the inner row stretch to this view's width, so weighted tabs fill it when they
        // would otherwise be narrower.
        setFillViewport(true);
        LayoutInflater.from(getContext()).inflate(R.layout.title_cotent_layout, this);
        rootView = (LinearLayout) findViewById(R.id.rootview);
    }

    /**
     * Passes divCount 0, so the tabs share the width by weight.
     */
    public void setTitles(int array_id) {
        setTitles(getResources().getStringArray(array_id), 0);
    }

    public void setTitles(int array_id, float divCount) {
        setTitles(getResources().getStringArray(array_id), divCount);
    }

    /**
     * Throws NullPointerException for a null or empty array; otherwise it replaces all earlier
     * tabs.
     */
    public void setTitles(String[] titles, float divCount) {
        if (titles == null || titles.length == 0) {
            throw new NullPointerException("no title");
        }
        rootView.removeAllViews();
        if (itemList != null && itemList.size() > 0) {
            itemList.clear();
        }
        if (itemList == null) {
            itemList = new ArrayList<>();
        }
        for (int i = 0; i < titles.length; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.title_tab_item, null);
            // The index stored here is read back in onClick to pick the page and report the
            // position.
            view.setTag(i);
            view.setOnClickListener(this);
            TextView tv = (TextView) view.findViewById(R.id.title_tab_name);
            tv.setText(titles[i]);
            rootView.addView(view);
            if (view.getLayoutParams() != null) {
                // A positive divCount gives each tab a fixed width of view width / divCount, e.g.
                // 1080 px / 4 = 270 px, the screen's width before the view is laid out. Otherwise
                // all tabs share the width equally by weight.
                if (divCount > 0) {
                    view.getLayoutParams().width = calItemWidth(divCount);
                } else {
                    view.getLayoutParams().width = 0;
                    ((LinearLayout.LayoutParams) view.getLayoutParams()).weight = 1;
                }
                view.setLayoutParams(view.getLayoutParams());
            }
            itemList.add(view);
        }
    }

    /**
     * Cast truncates, so 1080 px over 7 tabs gives 154 px each and the row can end a few pixels
     * short.
     */
    private int calItemWidth(float divCount) {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return (int) (width / divCount);
    }

    public TextView getContentView(View view) {
        return (TextView) view.findViewById(R.id.title_tab_name);
    }

    /**
     * Returns null when there are no tabs or when position is at or past the tab count.
     */
    public TextView getContentView(int position) {
        TextView tv = null;
        if (itemList == null || itemList.size() <= 0) {
            return tv;
        }
        if (itemList.size() > position) {
            tv = getContentView(itemList.get(position));
        }
        return tv;
    }

    public void setItemClick(OnItemClick click) {
        this.onItemClick = click;
    }

    public void hasViewpager(boolean flag) {
        noViewpager = flag;
    }

    @Override
    public void onClick(View v) {
        // With a pager attached, this moves it and its onPageSelected callback marks the tab;
        // without one it does nothing.
        selectItem((int) v.getTag());
        if (noViewpager) {
            setSelectedTab(v);
        }
        if (onItemClick != null) {
            onItemClick.onItemClick(v, (int) v.getTag());
        }
    }

    public void selectItem(int pos) {
        selectItem(pos, false);
    }

    /**
     * No-op until setViewPager has been called.
     */
    public void selectItem(int pos, boolean smoothScroll) {
        if (viewpager == null) {
            return;
        }
        viewpager.setCurrentItem(pos, smoothScroll);
    }

    /**
     * Out-of-range positions are ignored; this marks the tab without moving the pager or changing
     * currentItem.
     */
    public void setTitleItem(final int pos) {
        if (pos >= itemList.size() || pos < 0) {
            return;
        }

        setSelectedTab(itemList.get(pos));
    }

    /**
     * Clears every tab, then marks the given view, which is expected to be one of the tabs.
     */
    private void setSelectedTab(View v) {
        for (int i = 0; i < itemList.size(); i++) {
            itemList.get(i).setSelected(false);
        }
        v.setSelected(true);
    }

    /**
     * Index form used by the pager callback; a position past the last tab leaves every tab
     * unselected.
     */
    private void setSelectedTab(int pos) {
        for (int i = 0; i < itemList.size(); i++) {
            if (i != pos) {
                itemList.get(i).setSelected(false);
            } else {
                itemList.get(i).setSelected(true);
            }
        }
    }

    public interface OnItemClick {
        void onItemClick(View view, int pos);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener mListener) {
        this.onPageChangeListener = mListener;
    }

    /**
     * Registers this view as the pager's listener; a caller's own listener should go through
     * setOnPageChangeListener here so it still receives the forwarded events.
     */
    public void setViewPager(ViewPager viewpager) {
        this.viewpager = viewpager;
        viewpager.setOnPageChangeListener(this);
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tab is marked before the outer listener runs, so that listener already sees the new
        // selection and getCurrentItem value.
        setSelectedTab(position);
        currentItem = position;

        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(position);
        }
    }

}
