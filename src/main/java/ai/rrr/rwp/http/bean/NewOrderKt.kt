/*
 * Exposes isLongOrder under the JVM class NewOrderKt; it is true only when bs_flag equals "2".
 */
@file:JvmName("NewOrderKt")

package ai.rrr.rwp.http.bean

val NewOrderItem.isLongOrder: Boolean
    get() = this.bs_flag == "2"
