/*
 * Response wrapper whose payload is a nullable list of T, passed straight to Resp.
 */
package ai.rrr.rwp.socket.model

open class ListResp<T> constructor(code: String?, msg: String?, info: ArrayList<T>?): Resp<ArrayList<T>?>(code, msg, info)
