/*
 * Top-level state for MainActivity: a private receiver slot and intent key names, readable
 * everywhere but reassignable only within this file.
 */
@file:JvmName("MainActivityKt")

package ai.rrr.rwp.ui.activity

private var mMessageReceiver: MainActivity.MessageReceiver? = null
var MESSAGE_RECEIVED_ACTION = "ai.rrr.rwp.MESSAGE_RECEIVED_ACTION"
    private set
var KEY_TITLE = "title"
    private set
var KEY_MESSAGE = "message"
    private set
var KEY_EXTRAS = "extras"
    private set
const val EXTRA_KEY_BASE_MAIN_ACTION: String = "action"
