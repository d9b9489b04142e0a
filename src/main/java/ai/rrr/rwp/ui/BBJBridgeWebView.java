/*
 * A bridge web view that decides, on each touch event, whether its parent may take over the
 * gesture. A down event always keeps the gesture in this view. Each move compares the step since
 * the previous event: horizontal swipes stay here, and so do vertical drags while the page is
 * scrolled. Only a vertical drag with the page at its top is handed to the parent, so an enclosing
 * refresh layout can pull down. The last touch point is kept in two fields between calls.
 */
package ai.rrr.rwp.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bbj.framework.hybrid.BridgeWebView;

@SuppressLint("SetJavaScriptEnabled")
public class BBJBridgeWebView extends BridgeWebView {

    private View.OnScrollChangeListener mOnScrollChangeListener;
    private MySmartRefreshLayout swipeRefreshLayout;
    private ViewGroup viewGroup;

    public MySmartRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void setSwipeRefreshLayout(MySmartRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public BBJBridgeWebView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }




    public BBJBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BBJBridgeWebView(Context context) {
        super(context);
    }


    private int lastXIntercepted, lastYIntercepted;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas are taken against the previous event: a move from (100, 200) to (130,
                // 210) gives 30 against 10, so it counts as horizontal. Equal deltas, including
                // zero, fall to the vertical branches.
                int deltaX = x - lastXIntercepted;
                int deltaY = y - lastYIntercepted;
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    // 横向滑动，让父控件不要拦截滑动时间
                    Log.d("tttt", "通知父View不拦截"+y);
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else if (getScrollY() == 0) {
                    // 纵向滑动，并且网页处于顶端，则响应父控件的下拉刷新事件
                    Log.d("tttt", "通知父View拦截"+y);
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else{
                    Log.d("tttt", "通知父View不拦截"+y);
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }

        // Updated after every action, down included, so the first move measures from the press
        // point.
        lastXIntercepted = x;
        lastYIntercepted = y;
        return super.dispatchTouchEvent(ev);
    }
}
