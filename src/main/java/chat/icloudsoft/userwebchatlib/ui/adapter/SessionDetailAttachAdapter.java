/*
 * Uses the activity's framework FragmentManager, so the pages must be android.app fragments, not
 * support-library ones.
 */
package chat.icloudsoft.userwebchatlib.ui.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 附件面板的翻页适配器。页面是 activity 已经加到 ViewPager 里的 Fragment，每页显示该 Fragment
 * 的视图；翻走的页 detach，翻回来时再 attach。
 */
public class SessionDetailAttachAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    private final List<Fragment> mFragments;

    public SessionDetailAttachAdapter(Activity activity, List<Fragment> fragments) {
        this.mFragmentManager = activity.getFragmentManager();
        this.mFragments = fragments;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = mFragments.get(position);
        if (fragment.isDetached()) {
            // commitAllowingStateLoss schedules the transaction instead of running it, so the
            // fragment's view appears after this call returns.
            mFragmentManager.beginTransaction().attach(fragment).commitAllowingStateLoss();
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detach keeps the fragment in the manager but destroys its view, which is why
        // instantiateItem attaches it again when the page comes back.
        mFragmentManager.beginTransaction().detach((Fragment) object).commitAllowingStateLoss();
    }

    /**
     * The fragment adds its view to the pager once its transaction has run; until then no child
     * matches it.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((Fragment) object).getView();
    }
}
