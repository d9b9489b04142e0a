package ai.rrr.rwp.widget.ptr;

import ai.rrr.rwp.widget.ptr.indicator.PtrIndicator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh frame around one content view, with an optional header above it. A downward drag
 * that the PtrHandler allows (checkCanDoRefresh) pulls header and content down; released past the
 * refresh offset (the header's height, or 60dp without a header) it starts a refresh, calls
 * onRefreshBegin and keeps the header in view until refreshComplete. Otherwise the content slides
 * back. The PtrUIHandlers hear every step. With no PtrHandler, or when disabled, nothing can be
 * pulled.
 *
 * <p>Children: the content is the last child that is not the header; with two children and no
 * header set, the first is the header.
 */
public class PtrFrameLayout extends ViewGroup {

    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    /**
     * The finger's travel is divided by this, so the content lags behind the finger.
     */
    private static final float RESISTANCE = 1.7f;

    private static final int SCROLL_DURATION_MS = 200;

    private static final int DEFAULT_OFFSET_TO_REFRESH_DP = 60;

    private byte mStatus = PTR_STATUS_INIT;
    private View mHeaderView;
    private View mContent;
    private PtrHandler mPtrHandler;
    private final List<PtrUIHandler> mUIHandlers = new ArrayList<>();
    private final PtrIndicator mIndicator = new PtrIndicator();
    private final int mTouchSlop;

    private float mDownX;
    private float mDownY;
    private float mLastY;
    private float mDragPos;
    private boolean mBeingDragged;
    private ValueAnimator mAnimator;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        mUIHandlers.add(handler);
    }

    /**
     * Puts header above the content, replacing the header set before.
     */
    public void setHeaderView(View header) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = header;
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * True unless a refresh is running, that is until refreshComplete after onRefreshBegin.
     */
    public boolean isRefreshComplete() {
        return mStatus != PTR_STATUS_LOADING;
    }

    /**
     * Ends the running refresh and slides the content back up; does nothing when none is running.
     */
    public void refreshComplete() {
        if (mStatus != PTR_STATUS_LOADING) {
            return;
        }
        mStatus = PTR_STATUS_COMPLETE;
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIRefreshComplete(this);
        }
        animateTo(0);
    }

    private void resolveChildren() {
        mContent = null;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != mHeaderView) {
                mContent = child;
                break;
            }
        }
        if (mHeaderView == null && getChildCount() > 1) {
            mHeaderView = getChildAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        resolveChildren();
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
        if (mContent != null) {
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = mIndicator.getCurrentPosY();
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        int headerHeight = 0;
        if (mHeaderView != null) {
            headerHeight = mHeaderView.getMeasuredHeight();
            mHeaderView.layout(left, top - headerHeight, left + mHeaderView.getMeasuredWidth(), top);
        }
        mIndicator.setHeaderHeight(headerHeight);
        mIndicator.setOffsetToRefresh(headerHeight > 0 ? headerHeight
                : (int) (DEFAULT_OFFSET_TO_REFRESH_DP * getResources().getDisplayMetrics().density));
        if (mContent != null) {
            mContent.layout(left, top, left + mContent.getMeasuredWidth(), top + mContent.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    startDragIfPulling(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child takes the touch; keep the gesture if a pull could start.
                mDownX = ev.getX();
                mDownY = ev.getY();
                return isEnabled() && mPtrHandler != null;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    startDragIfPulling(ev);
                }
                if (mBeingDragged) {
                    mDragPos = Math.max(0f, mDragPos + (ev.getY() - mLastY) / RESISTANCE);
                    mLastY = ev.getY();
                    movePos(Math.round(mDragPos));
                }
                return mBeingDragged;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    onRelease();
                    return true;
                }
                return false;
        }
        return mBeingDragged;
    }

    /**
     * Starts a drag on a mostly vertical downward move past the touch slop, when no refresh is
     * running and the handler allows it.
     */
    private void startDragIfPulling(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (isEnabled() && mContent != null && mPtrHandler != null && mStatus == PTR_STATUS_INIT
                && !isAnimating() && dy > mTouchSlop && dy > Math.abs(dx)
                && mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView)) {
            mBeingDragged = true;
            mLastY = ev.getY();
            mDragPos = mIndicator.getCurrentPosY();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void onRelease() {
        if (mStatus == PTR_STATUS_PREPARE && mIndicator.isOverOffsetToRefresh()) {
            mStatus = PTR_STATUS_LOADING;
            for (PtrUIHandler handler : mUIHandlers) {
                handler.onUIRefreshBegin(this);
            }
            // The header stays in view while loading. The slide starts before the handler runs,
            // so a handler that completes at once still ends with the content at the top.
            animateTo(mIndicator.getHeaderHeight());
            mPtrHandler.onRefreshBegin(this);
        } else {
            animateTo(0);
        }
    }

    private boolean isAnimating() {
        return mAnimator != null && mAnimator.isRunning();
    }

    private void animateTo(int target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        int current = mIndicator.getCurrentPosY();
        if (current == target) {
            mAnimator = null;
            resetIfBackAtTop();
            return;
        }
        mAnimator = ValueAnimator.ofInt(current, target);
        mAnimator.setDuration(SCROLL_DURATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                movePos((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /**
     * Moves header and content to pos pixels below the top and tells the UI handlers.
     */
    private void movePos(int pos) {
        int delta = pos - mIndicator.getCurrentPosY();
        if (delta == 0) {
            return;
        }
        mIndicator.setCurrentPos(pos);
        if (mHeaderView != null) {
            mHeaderView.offsetTopAndBottom(delta);
        }
        if (mContent != null) {
            mContent.offsetTopAndBottom(delta);
        }
        invalidate();
        if (mStatus == PTR_STATUS_INIT && pos > 0) {
            mStatus = PTR_STATUS_PREPARE;
            for (PtrUIHandler handler : mUIHandlers) {
                handler.onUIRefreshPrepare(this);
            }
        }
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIPositionChange(this, mBeingDragged, mStatus, mIndicator);
        }
        resetIfBackAtTop();
    }

    /**
     * Back at the top after a pull that did not refresh, or after a completed refresh, the frame
     * is ready for the next pull.
     */
    private void resetIfBackAtTop() {
        if (mIndicator.isInStartPosition()
                && (mStatus == PTR_STATUS_PREPARE || mStatus == PTR_STATUS_COMPLETE)) {
            mStatus = PTR_STATUS_INIT;
            for (PtrUIHandler handler : mUIHandlers) {
                handler.onUIReset(this);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }
}
