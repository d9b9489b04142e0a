/*
 * Lookup helpers over product configs, callable from Java as ProductConfigKt. A config is chosen
 * by symbol, then its orderinfo list is narrowed step by step: distinct amounts, then distinct
 * levers for one amount, then the fee or prefee of that pair.
 */
@file:JvmName("ProductConfigKt")

package ai.rrr.rwp.socket.model

fun ArrayList<ProductConfig>.getBtcConfig(): ProductConfig? {
    return getConfigBySymbol("btc")
}

/**
 * Linear scan that returns the first match; a null symbol matches the first config whose symbol is
 * null.
 */
fun ArrayList<ProductConfig>.getConfigBySymbol(symbol: String?): ProductConfig? {
    forEach {
        if (it.symbol == symbol) {
            return it
        }
    }
    return null
}

/**
 * A HashSet drops repeats, then the values sort ascending: amounts 100, 50, 100 give [50, 100].
 */
fun List<Orderinfo>.getMoneyList(): List<Int> {
   val set=HashSet<Int>()
    forEach {
        it?.also {info->set.add(info.money)}
    }
    return set.toList().sorted()
}

fun List<Orderinfo>.getLeverList(money: Int): List<Int> {
    val set=HashSet<Int>()
    filter { it?.money==money }.forEach {
        it?.also {info->set.add(info.lever)}
    }
    return set.toList().sorted()
}

/**
 * The first entry matching both values wins; returns null when no entry has that pair.
 */
fun List<Orderinfo>.getFeeRate(money: Int,lever: Int):Int?{
    forEach {
        if (it?.money==money && it?.lever==lever){
            return it.fee
        }
    }
    return null
}
fun List<Orderinfo>.getPreFeeRate(money: Int,lever: Int):Int?{
    forEach {
        if (it?.money==money && it?.lever==lever){
            return it.prefee
        }
    }
    return null
}

fun List<Counponinfo>.getCounponAmountList():List<Int>{
    val set=HashSet<Int>()
    forEach {
        it?.also {coupon->set.add(coupon.couponamount)}
    }
    return set.toList().sorted()
}

fun List<Counponinfo>.getCouponAmount(couponamount:Int):Counponinfo?{
    return find { it.couponamount==couponamount }
}
