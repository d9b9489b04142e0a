/*
 * Opens a ProfitAndLossDialog for an Order passed in the intent and finishes the activity when the
 * dialog is dismissed.
 */
package rwp.trade.internal.activity

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.socket.model.Order
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import rwp.trade.internal.widget.ProfitAndLossDialog

@Route(path = "/trade/profit_and_loss_edit")
class ProfitAndLossEditActivity : BaseActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    ProfitAndLossDialog(this, order).apply {
      setOnDismissListener { finish() }
      show()
    }
  }

  // Ignored; the activity finishes when the dialog is dismissed
  override fun onBackPressed() {
  }

  /**
   * The caller must put a serializable Order under "order"; otherwise the cast throws when
   * onCreate first reads it.
   */
  private val order: Order by lazy { intent?.getSerializableExtra("order") as Order }
}
