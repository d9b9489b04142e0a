/* Stand-in for LoadSir 1.3 (com.kingja.loadsir): only the members that the app calls. */
package com.kingja.loadsir.callback;

import android.view.View;

/** One state page (loading, error, empty, ...): a subclass names the layout to show. */
public abstract class Callback {

    /** The layout id of this state's view. */
    protected abstract int onCreateView();

    /** Lets LoadService read the layout id from another package. */
    public final int getLayoutId() {
        return onCreateView();
    }

    /** Called when the user taps a state view, to reload the content. */
    public interface OnReloadListener {
        void onReload(View v);
    }
}
