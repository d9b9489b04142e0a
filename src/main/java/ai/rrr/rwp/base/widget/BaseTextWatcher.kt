package ai.rrr.rwp.base.widget

import android.text.Editable
import android.text.TextWatcher

/**
 * No-op TextWatcher so subclasses override only the callbacks they need.
 */
open class BaseTextWatcher : TextWatcher {
    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
