/* Stand-in for Android-AlertView (com.bigkoo.alertview): only the members that the app calls. */
package com.bigkoo.alertview;

/** Told which row of an AlertView was tapped; the cancel row reports position -1. */
public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
