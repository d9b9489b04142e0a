package ai.rrr.rwp.widget.ptr;

import ai.rrr.rwp.widget.ptr.indicator.PtrIndicator;

/**
 * PTR UI Handler
 */
public interface PtrUIHandler {

	/**
	 * When the content view has reached top and refresh has been completed, view will be reset.
	 */
	void onUIReset(PtrFrameLayout frame);

	/**
	 * prepare for loading
	 */
	void onUIRefreshPrepare(PtrFrameLayout frame);

	/**
	 * perform refreshing UI
	 */
	void onUIRefreshBegin(PtrFrameLayout frame);

	/**
	 * perform UI after refresh
	 */
	void onUIRefreshComplete(PtrFrameLayout frame);

	/**
	 * When in pull process
	 */
	void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);

}
