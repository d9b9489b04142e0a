/*
 * Empty marker class; only its type carries meaning as an event.
 */
package rwp.home

class ShowOrderEvent
