/*
 * Both constructors end in the two-argument one, which turns clickability off right after the base
 * SuperButton is set up, so every instance starts out ignoring taps until a caller enables them.
 */
package ai.rrr.rwp.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.allen.library.SuperButton;

public class DisableSuperButton extends SuperButton {
    public DisableSuperButton(Context context) {
        this(context,null);
    }

    public DisableSuperButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(false);
    }

}
