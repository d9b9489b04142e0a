/*
 * Empty class with no fields; an instance conveys meaning only through its type.
 */
package rwp.trade.export

class ChangeBEvent
