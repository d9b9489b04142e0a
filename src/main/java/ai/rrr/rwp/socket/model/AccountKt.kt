/*
 * Extension reading an Account balance as a Double, e.g. 25 becomes 25.0.
 */
package ai.rrr.rwp.socket.model

fun Account.getBalanceValue(): Double {
    return try {
        balance.toDouble()
    } catch (e: Throwable) {
        0.0
    }
}

private fun Account.setBalanceValue(value: Double) {
}
