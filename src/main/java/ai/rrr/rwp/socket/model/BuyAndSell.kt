package ai.rrr.rwp.socket.model

data class BuyAndSell(
    val sellcount: Int,
    val buycount: Int
) {
    fun getSellScale(): Double {
        // Zero total shows an even 50/50 split instead of dividing by zero.
        return if (sellcount + buycount == 0) {
            0.5
        } else {
            (sellcount.toDouble() / (sellcount + buycount).toDouble()) * 1.0
        }
    }

    fun getBuyScale(): Double {
        return if (sellcount + buycount == 0) {
            0.5
        } else {
            (buycount.toDouble() / (sellcount + buycount).toDouble()) * 1.0
        }
    }

    /**
     * Sell truncates and buy takes the remainder, so two percentages sum to 100 when one is fractional, e.g.
     * 1 of 3: 33 + 67.
     */
    fun getSellPercentage(): Int {
        return if (sellcount + buycount == 0) 50 else sellcount * 100 / (sellcount + buycount)
    }

    fun getBuyPercentage(): Int {
        return 100 - getSellPercentage()
    }
}
