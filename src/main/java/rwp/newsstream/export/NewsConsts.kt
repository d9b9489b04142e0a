/*
 * Route path strings, shared as compile-time constants, for two index destinations.
 */
package rwp.newsstream.export

const val ROUTE_NEWSSTREAM_FRAGMENT_INDEX = "/newsstream/index"
const val ROUTE_FASTNEWS_FRAGMENT_INDEX = "/fastNews/index"
