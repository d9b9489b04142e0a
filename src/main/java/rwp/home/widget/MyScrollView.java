package rwp.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener when it reaches the top or the bottom: the history pages use
 * the bottom callback to load the next page of a list laid out inside it. Each callback comes once
 * per arrival: on the scroll step that reaches the edge, not again while the view stays there.
 */
public class MyScrollView extends ScrollView {

    public interface OnScrollChangeListener {
        void onScrollToStart();

        void onScrollToEnd();
    }

    private OnScrollChangeListener mOnScrollChangeListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OnScrollChangeListener getOnScrollChangeListener() {
        return mOnScrollChangeListener;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.mOnScrollChangeListener = onScrollChangeListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangeListener == null || getChildCount() == 0) {
            return;
        }
        int bottom = getChildAt(0).getMeasuredHeight() - getHeight();
        if (t <= 0 && oldt > 0) {
            mOnScrollChangeListener.onScrollToStart();
        } else if (t >= bottom && oldt < bottom) {
            mOnScrollChangeListener.onScrollToEnd();
        }
    }
}
