package ai.rrr.rwp.widget.ptr;

import android.view.View;

/**
 * Pull-to-refresh callbacks: checkCanDoRefresh decides whether a pull may start a refresh,
 * onRefreshBegin runs when it does.
 */
public interface PtrHandler {

	/**
	 * Check can do refresh or not.
	 */
	boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

	/**
	 * When refresh begin
	 */
	void onRefreshBegin(final PtrFrameLayout frame);

}
