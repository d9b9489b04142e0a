/*
 * Declares an empty class with no members, usable only as a type or marker instance.
 */
package rwp.fund.export

class AssetsChangedEvent
