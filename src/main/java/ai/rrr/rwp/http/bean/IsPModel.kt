/*
 * Wraps a single partner flag read from the is_partner field.
 */
package ai.rrr.rwp.http.bean

data class IsPModel(val is_partner: Boolean) {
}
