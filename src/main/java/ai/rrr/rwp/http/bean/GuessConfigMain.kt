/*
 * Holds a nullable list of GuessConfig entries and a nullable share_quota count.
 */
package ai.rrr.rwp.http.bean

data class GuessConfigMain(
    val config:ArrayList<GuessConfig> ?= null,
    val share_quota : Int ?= null
)
