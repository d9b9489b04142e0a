/*
 * Holds a single read-only task count, set once at construction.
 */
package rwp.broker.export

class TaskCountCountEvent(val count: Int)
