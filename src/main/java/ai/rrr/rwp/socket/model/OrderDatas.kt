/*
 * Serializable list wrapper for orders, built on Datas.
 */
package ai.rrr.rwp.socket.model

import java.io.Serializable
import java.util.ArrayList

class OrderDatas(datas: ArrayList<Order>?) : Datas<Order>(datas), Serializable
