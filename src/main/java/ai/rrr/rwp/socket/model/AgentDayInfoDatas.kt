/*
 * Wraps a nullable list of AgentDayInfo days; total_balance defaults to 0.
 */
package ai.rrr.rwp.socket.model

import java.util.ArrayList

data class AgentDayInfoDatas (val datas: ArrayList<AgentDayInfo>?, val total_balance: Int = 0)
