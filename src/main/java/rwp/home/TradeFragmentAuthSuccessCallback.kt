/*
 * Callback that, when invoked, posts the account-status refresh to the fragment's UI thread.
 */
package rwp.home

internal class TradeFragmentAuthSuccessCallback(val fragment: TradeFragment) : () -> Unit {

    override operator fun invoke() = runOnUi()

    private fun runOnUi() = fragment.runOnUiThread(TradeFragmentAuthSuccessCallbackOnUi(this))

}
