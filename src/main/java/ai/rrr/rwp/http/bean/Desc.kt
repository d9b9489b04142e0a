/*
 * Immutable value of three non-null strings; equality compares all three fields.
 */
package ai.rrr.rwp.http.bean

data class Desc(
    val describe: String,//"收益描述"
    val line: String,//"起投规则"
    val red: String,
)
