/* Stand-in for ImageSelector (com.yuyh.library.imgsel): only the members that the app calls. */
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.yuyh.library.imgsel.config.ISListConfig;
import com.yuyh.library.imgsel.ui.ISListActivity;

/**
 * Opens the picker for an Activity or a support Fragment; the chosen paths come back to its
 * onActivityResult under ISListActivity.INTENT_RESULT ("result").
 */
public class ISNav {
    private static final ISNav INSTANCE = new ISNav();

    public static ISNav getInstance() {
        return INSTANCE;
    }

    public void toListActivity(Object source, ISListConfig config, int requestCode) {
        if (source instanceof Activity) {
            Activity activity = (Activity) source;
            activity.startActivityForResult(intent(activity, config), requestCode);
        } else if (source instanceof Fragment) {
            Fragment fragment = (Fragment) source;
            fragment.startActivityForResult(intent(fragment.getActivity(), config), requestCode);
        }
    }

    private static Intent intent(Activity activity, ISListConfig config) {
        return new Intent(activity, ISListActivity.class).putExtra(ISListActivity.INTENT_CONFIG, config);
    }
}
