package ai.rrr.rwp.widget.ptr.indicator;

/**
 * Where a pull stands: how far the content is pulled down now and before the last move, and how
 * far it must be pulled to refresh.
 */
public class PtrIndicator {

    private int mCurrentPos = 0;
    private int mLastPos = 0;
    private int mHeaderHeight = 0;
    private int mOffsetToRefresh = 0;

    public int getCurrentPosY() {
        return mCurrentPos;
    }

    public int getLastPosY() {
        return mLastPos;
    }

    public void setCurrentPos(int current) {
        mLastPos = mCurrentPos;
        mCurrentPos = current;
    }

    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    public void setHeaderHeight(int height) {
        mHeaderHeight = height;
    }

    public int getOffsetToRefresh() {
        return mOffsetToRefresh;
    }

    public void setOffsetToRefresh(int offset) {
        mOffsetToRefresh = offset;
    }

    public boolean isInStartPosition() {
        return mCurrentPos == 0;
    }

    public boolean isOverOffsetToRefresh() {
        return mCurrentPos >= mOffsetToRefresh;
    }

    /**
     * True on the move that takes the pull past the refresh offset.
     */
    public boolean crossRefreshLineFromTopToBottom() {
        return mLastPos < mOffsetToRefresh && mCurrentPos >= mOffsetToRefresh;
    }

    /**
     * True on the move that takes the pull back above the refresh offset.
     */
    public boolean crossRefreshLineFromBottomToTop() {
        return mLastPos >= mOffsetToRefresh && mCurrentPos < mOffsetToRefresh;
    }
}
