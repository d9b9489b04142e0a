/*
 * Posted after the current currency changes, so screens reload their data for it.
 */
package ai.rrr.rwp.socket.ws.event

class DataUpdate
