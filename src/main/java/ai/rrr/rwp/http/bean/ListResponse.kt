/*
 * Generic list wrapper whose list must be assigned before it is read, or lateinit access throws.
 */
package ai.rrr.rwp.http.bean

class ListResponse<T> {
    lateinit var list: ArrayList<T>
}
