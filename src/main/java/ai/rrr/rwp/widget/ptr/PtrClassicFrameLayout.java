/*
 * Builds a PtrFrameLayout whose header is one grey, centred TextView that changes its text as a
 * pull goes through its states. Each constructor installs the same header as both the header view
 * and a UI handler. The frame lays it out above the content and also tells it of every status
 * change and move. Reset and prepare show the pull text, and crossing the refresh line downward
 * while dragging shows the release text.
 */
package ai.rrr.rwp.widget.ptr;

import ai.rrr.rwp.widget.ptr.indicator.PtrIndicator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * PtrFrameLayout with the classic header: a line of text over the content that follows the pull
 * (pull to refresh, release to refresh, refreshing, refresh done).
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
        initHeader();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader();
    }

    /**
     * setHeaderView replaces any earlier header. The header must also be added as a UI handler, or
     * its text never changes.
     */
    private void initHeader() {
        ClassicHeader header = new ClassicHeader(getContext());
        setHeaderView(header);
        addPtrUIHandler(header);
    }

    private static class ClassicHeader extends TextView implements PtrUIHandler {

        private static final String TEXT_PULL = "下拉刷新";
        private static final String TEXT_RELEASE = "释放刷新";
        private static final String TEXT_REFRESHING = "正在刷新...";
        private static final String TEXT_COMPLETE = "刷新完成";

        ClassicHeader(Context context) {
            super(context);
            // Converts 16dp to pixels for the current screen density, for example 32px at density
            // 2.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    context.getResources().getDisplayMetrics());
            setPadding(0, padding, 0, padding);
            setGravity(Gravity.CENTER);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            setTextColor(Color.GRAY);
            setText(TEXT_PULL);
        }

        @Override
        public void onUIReset(PtrFrameLayout frame) {
            setText(TEXT_PULL);
        }

        @Override
        public void onUIRefreshPrepare(PtrFrameLayout frame) {
            // Fires once, when the first move away from the top takes the status from init to
            // prepare.
            setText(TEXT_PULL);
        }

        @Override
        public void onUIRefreshBegin(PtrFrameLayout frame) {
            setText(TEXT_REFRESHING);
        }

        @Override
        public void onUIRefreshComplete(PtrFrameLayout frame) {
            setText(TEXT_COMPLETE);
        }

        @Override
        public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
            // Only drags in prepare status change the text. During the slide back, isUnderTouch is
            // false, so the text stays as it is.
            if (status != PTR_STATUS_PREPARE || !isUnderTouch) {
                return;
            }
            // Compares the indicator's last and current positions, so the text changes only on the
            // move that crosses the offset. With an offset of 48, going from 40 to 50 shows the
            // release text, and going from 50 to 45 shows the pull text again.
            if (ptrIndicator.crossRefreshLineFromTopToBottom()) {
                setText(TEXT_RELEASE);
            } else if (ptrIndicator.crossRefreshLineFromBottomToTop()) {
                setText(TEXT_PULL);
            }
        }
    }
}
