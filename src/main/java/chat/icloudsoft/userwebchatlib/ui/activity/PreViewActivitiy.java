/*
 * Shows a swipeable preview of the images in the shared DataTemp.mImageList list, one page per
 * image, through a ViewPager backed by PreViewAdapter; tapping any page closes the screen.
 */
package chat.icloudsoft.userwebchatlib.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.ui.adapter.PreViewAdapter;
import chat.icloudsoft.userwebchatlib.ui.base.BaseActivity;
import chat.icloudsoft.userwebchatlib.utils.ActivityManager;
import chat.icloudsoft.userwebchatlib.utils.DataTemp;

public class PreViewActivitiy extends BaseActivity {

    ViewPager mViewPager;

    PreViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_layout);

        mViewPager = (ViewPager) findViewById(R.id.activity_preview_layout_view_pager);
        initView();
    }

    private void initView() {
        // Passes the shared list itself rather than a copy; a null or empty list gives a pager
        // with no pages.
        mAdapter = new PreViewAdapter(this, DataTemp.mImageList);
        mViewPager.setAdapter(mAdapter);
        mAdapter.setOnPicOnClickListener(new PreViewAdapter.OnPicOnClickListener() {
            @Override
            public void onClick() {
                // The tap removes this activity from ActivityManager's stack first, then finishes
                // it.
                ActivityManager.popStackActivity(PreViewActivitiy.this);
                PreViewActivitiy.this.finish();
            }
        });
    }
}
