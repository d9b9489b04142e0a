/*
 * Counts default to 0 and flags to false, and only this class can assign them.
 */
package ai.rrr.rwp.http.bean

class Operating {
    var praise_nums: Int = 0
        private set
    var tread_nums: Int = 0
        private set
    var is_praise: Boolean = false
        private set
    var is_tread: Boolean = false
        private set
}
