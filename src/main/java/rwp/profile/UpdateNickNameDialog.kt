/*
 * Shows a dialog that cannot be cancelled, where the user edits the current user's nickname. The
 * field is prefilled, the user can type up to 20 characters while a count updates, and confirm
 * passes the text to confirmBlock. The dialog adds itself as the field's text watcher in initView
 * and removes itself in onDestroy. Close and cancel dismiss the dialog, but confirm does not.
 */
package rwp.profile

import ai.rrr.rwp.base.BaseDialogFragment
import ai.rrr.rwp.http.bean.User
import android.annotation.SuppressLint
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.allen.library.SuperButton
import rwp.user.export.getCurrentUser

class UpdateNickNameDialog : BaseDialogFragment(), TextWatcher {
    /**
     * Defaults to a no-op. It receives the dialog itself, so the caller decides whether to
     * dismiss, and the field text exactly as typed, untrimmed.
     */
    var confirmBlock: (UpdateNickNameDialog, String) -> Unit = { _, _ -> }
    override fun getLayoutId(): Int = R.layout.dialog_update_nickname

    override fun initView() {
        super.initView()
        requireView().findViewById<ImageButton>(R.id.ib_close).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<SuperButton>(R.id.sb_cancel).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<SuperButton>(R.id.sb_confirm).setOnClickListener {
            confirmBlock.invoke(this, requireView().findViewById<EditText>(R.id.et_nickname).text.toString())
        }
        // The text is set before the watcher is added, so the prefill never fires onTextChanged;
        // the length filter and counter apply only after the first edit.
        requireView().findViewById<EditText>(R.id.et_nickname).setText(User.getCurrentUser()?.user?.nickname)
        requireView().findViewById<EditText>(R.id.et_nickname).addTextChangedListener(this)
        // Back presses and outside taps do nothing; only ib_close and sb_cancel dismiss.
        isCancelable = false
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    @SuppressLint("SetTextI18n")
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Input is limited to 20 characters. The field stays enabled, so text can still be deleted
        // or corrected.
        requireView().findViewById<EditText>(R.id.et_nickname).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
        // Shows the length after the change, for example 7 characters gives "7/20".
        requireView().findViewById<TextView>(R.id.tv_count).text = requireView().findViewById<EditText>(R.id.et_nickname).text.length.toString() + "/20"
    }

    override fun onDestroy() {
        // The view may already be null at onDestroy, hence the safe calls.
        view?.findViewById<EditText>(R.id.et_nickname)?.removeTextChangedListener(this)
        super.onDestroy()
    }
}
