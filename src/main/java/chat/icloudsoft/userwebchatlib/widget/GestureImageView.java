/*
 * An image view driven by a ScaleGestureDetector and a GestureDetector that share mMatrix and
 * mScale. The first pinch copies the fitted matrix and switches to MATRIX scaling. Later pinches
 * and drags then post-multiply that matrix. Returning to scale 1 restores FIT_CENTER, and
 * onTouchEvent decides per event whether the parent may intercept.
 */
package chat.icloudsoft.userwebchatlib.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 预览用的图片控件：双指缩放（原大小到 MAX_SCALE 倍），放大后单指拖动，单击触发 OnClickListener。
 * 缩回原大小时恢复居中显示。
 */
public class GestureImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix mMatrix = new Matrix();
    /**
     * The running zoom relative to the fitted image; the clamp in onScale keeps it between 1 and
     * MAX_SCALE.
     */
    private float mScale = 1f;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the pinch factor so the scale stays between 1 and MAX_SCALE. At mScale 3,
                // a factor of 2 becomes 4/3, which lands exactly on 4.
                float factor = Math.max(1f / mScale, Math.min(detector.getScaleFactor(), MAX_SCALE / mScale));
                if (getScaleType() != ScaleType.MATRIX) {
                    // 从当前居中显示的矩阵开始缩放
                    mMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                mScale *= factor;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                // At original size the view returns to FIT_CENTER, which drops any pan. The next
                // pinch then starts again from the fitted matrix.
                if (mScale <= 1f) {
                    mScale = 1f;
                    setScaleType(ScaleType.FIT_CENTER);
                }
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At original size a one-finger drag is not consumed here, so it pans nothing.
                if (mScale <= 1f) {
                    return false;
                }
                mMatrix.postTranslate(-distanceX, -distanceY);
                setImageMatrix(mMatrix);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 放大时拖动的是图片，不让外层 ViewPager 翻页
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(mScale > 1f || event.getPointerCount() > 1);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Always returning true keeps the rest of the gesture coming to this view and its two
        // detectors.
        return true;
    }
}
