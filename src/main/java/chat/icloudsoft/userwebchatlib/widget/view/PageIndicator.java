/*
 * Contract for a ViewPager page-change listener that binds to a pager, jumps to an item, relays
 * events and refreshes on data change.
 */
package chat.icloudsoft.userwebchatlib.widget.view;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	
	void setViewPager(ViewPager view);

	void setViewPager(ViewPager view, int initialPosition);

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void notifyDataSetChanged();
}
