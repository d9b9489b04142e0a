/*
 * Tells whether a throwable is an ApiException, by a plain type check.
 */
@file:JvmName("ApiExceptionKt")

package ai.rrr.rwp.socket

fun Throwable.isApiExcetion(): Boolean {
  return this is ApiException
}
