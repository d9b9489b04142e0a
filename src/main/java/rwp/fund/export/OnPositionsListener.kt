/*
 * Callback that receives balance, total profit and loss and total assets, each of which may be
 * null.
 */
package rwp.fund.export

import java.math.BigDecimal

interface OnPositionsListener {
    fun onPositionsChanged(balance: BigDecimal?, totalProfitAndLoss: BigDecimal?, totalAssets: BigDecimal?)
}
