/*
 * Callback that an ImService registrant implements to receive IM message counts.
 */
package rwp.im.export

interface OnImMsgCountListener {
    fun onImMsgCountChanged(count: Int)
}
