/*
 * Folds an AsyncSequence left to right through one iterator; an empty sequence returns initial
 * unchanged.
 */
@file:JvmName("AsyncSequenceKt")

package com.cytavia.kmm.commons.platform.sequences

suspend inline fun <T, R> AsyncSequence<out T>.fold(initial: R, operation: (acc: R, T) -> R): R {
  var acc = initial
  val iterator = this.iterator()
  while (iterator.hasNext()) acc = operation(acc, iterator.next())
  return acc
}
