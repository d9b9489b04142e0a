/*
 * Empty marker MoneyCenter posts on EventBus whenever its money figures change.
 */
package rwp.fund.export;

public class MoneyEvent {
}
