/*
 * Offers list comparison through a predicate and copying into a mutable ArrayList. Known
 * collection sizes allow early returns and exact capacity.
 */
package com.cytavia.kmm.commons.extensions

fun <T1, T2> List<T1>.matches(other: List<T2>, comparator: (x:T1, y:T2)-> Boolean):Boolean {
    if (count() != other.count()) return false

    // Each element here needs just one partner in other, and partners may repeat, so with equality
    // [a, a] matches [a, b].
    return all { elemX ->
        other.any{ elemY->
            comparator(elemX, elemY)
        }
    }
}

fun <T> Iterable<T>.takeArrayList(n: Int): ArrayList<T> {
    require(n >= 0) { "Requested element count $n is less than zero." }
    if (n == 0) return arrayListOf()
    // Known-size collections skip the loop when n covers all of them or is 1.
    if (this is Collection<T>) {
        if (n >= size) return toArrayList()
        if (n == 1) return arrayListOf(first())
    }
    // Sized to n, which is an upper bound for the number of items the loop can copy.
    val list = ArrayList<T>(n)
    var taken = 0
    for (item in this) {
        list.add(item)
        if (++taken == n) break
    }
    return list
}

fun <T> Iterable<T>.toArrayList(): ArrayList<T> {
    if (this is Collection<T>) {
        return when (size) {
            0 -> arrayListOf()
            // Lists are read by index; other collections use their first iterated item.
            1 -> arrayListOf(if (this is List) get(0) else iterator().next())
            else -> toCollection(ArrayList(size))
        }
    }
    return toCollection(ArrayList())
}
