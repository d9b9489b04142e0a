/*
 * Mutable holder for one community item; most fields start null, while flag and position_nums
 * start at 1.
 */
package ai.rrr.rwp.http.bean

class CommunityModel {
    var communityRetData: CommunityRetData? = null

    var id: String? = null
    var name: String? = null
    var content: String? = null
    /**
     * Zero until assigned.
     */
    var publish_time: Long = 0
    var date: String? = null
    var praise_nums: Int? = null
    var tread_nums: Int? = null
    var state: Int? = null
    var flag: Int = 1
    var now_praise: String? = null
    /**
     * Preset to a fixed label meaning closing price.
     */
    var spj = "收盘价"
    var position_nums: Int = 1

}
