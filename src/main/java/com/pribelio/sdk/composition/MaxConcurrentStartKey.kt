/*
 * Sort key that picks the Long first element of a (Long, Int) pair.
 */
package com.pribelio.sdk.composition

internal object MaxConcurrentStartKey : (Pair<Long, Int>) -> Comparable<*> {
    override fun invoke(it: Pair<Long, Int>): Comparable<*> = it.first
}
