/*
 * Holds nullable content, id, title and integer flags; highlight defaults to 0.
 */
package ai.rrr.rwp.socket.ws.event

class ShowFastNewsEvent {

    val content: String? = null

    val id: String? = null

    val title: String? = null


    val see_null: Int? = null

    val see_more: Int? = null

    val highlight: Int? = 0

}
