/*
 * Sort key that picks the Int second element of a (Long, Int) pair.
 */
package com.pribelio.sdk.composition

internal object MaxConcurrentEndKey : (Pair<Long, Int>) -> Comparable<*> {
    override fun invoke(it: Pair<Long, Int>): Comparable<*> = it.second
}
