/*
 * Draws one circle per ViewPager page and fills the circle of the current page. setViewPager
 * registers the indicator as the pager's page-change listener and records the current item, and
 * later selections update mCurrentPage and redraw. Every pager event is also passed on to the
 * listener given through setOnPageChangeListener. Height comes from the radius plus padding, and
 * width from the layout.
 */
package chat.icloudsoft.userwebchatlib.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import chat.icloudsoft.userwebchatlib.R;

/**
 * 圆点页码指示器：每页一个圆点，当前页实心高亮，跟随绑定的 ViewPager 翻页
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Read once from resources; it sets both the circle size and the spacing between circles.
     */
    private final float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Index of the filled circle; it follows setCurrentItem and onPageSelected.
     */
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    @SuppressWarnings("deprecation")
    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPagePaint.setColor(getResources().getColor(R.color.default_circle_indicator_page_color));
        mFillPaint.setColor(getResources().getColor(R.color.default_circle_indicator_fill_color));
        mRadius = getResources().getDimension(R.dimen.default_circle_indicator_radius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits one diameter plus vertical padding; a radius of 3.5 px gives ceil(7) = 7 px plus
        // padding.
        int height = (int) Math.ceil(mRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a pager with an adapter is bound.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        // 圆点水平居中，圆心间距为三倍半径
        float spacing = mRadius * 3;
        // Centres the row of circles. With width 300, radius 4 and four pages, spacing is 12 and
        // the span is 36, so the centres fall at 132, 144, 156 and 168.
        float startX = (getWidth() - spacing * (count - 1)) / 2f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + spacing * i, centerY, mRadius, i == mCurrentPage ? mFillPaint : mPagePaint);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // This registration is what lets mCurrentPage follow swipes; reading the current item
        // afterwards makes the first draw correct.
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        // The pager is bound first because setCurrentItem goes through it.
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // setViewPager must be called first, since mViewPager is used here. The local page is also
        // set so the filled circle moves even before onPageSelected arrives.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    /**
     * 绑定的 ViewPager 的翻页事件经由指示器转给这个 listener
     */
    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Redraws so that a changed adapter count shows as a different number of circles.
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a selection changes the filled circle; scrolls and state changes are just passed
        // on.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
