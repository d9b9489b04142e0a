/*
 * Route path constants that identify the live room screen and fragment.
 */
package rwp.liveroom.export

const val ROUTE_LIVE_ROOM_MAIN: String = "/live_room/detail"
const val ROUTE_LIVE_ROOM_FRAGMENT_INDEX: String = "/live_room/fragment_index"
