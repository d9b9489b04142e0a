/*
 * Three nullable strings: a code plus cn and en texts.
 */
package ai.rrr.rwp.http.bean

data class SmsCode(
    val code: String?,
    val cn: String?,
    val en: String?
)
