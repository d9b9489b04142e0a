/*
 * Event with no fields, so only its type carries meaning.
 */
package rwp.profile.export

class ProfitLossSettingEvent
