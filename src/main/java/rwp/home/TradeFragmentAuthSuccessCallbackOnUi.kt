/*
 * UI-thread step: calls onAccountStatusChanged on the fragment held by the wrapping callback.
 */
package rwp.home

internal class TradeFragmentAuthSuccessCallbackOnUi(private val callback: TradeFragmentAuthSuccessCallback) : () -> Unit {

    override operator fun invoke() = notifyAccountStatusChanged()

    private fun notifyAccountStatusChanged() = callback.fragment.onAccountStatusChanged()

}
