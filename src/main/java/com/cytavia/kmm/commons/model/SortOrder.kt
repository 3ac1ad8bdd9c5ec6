/*
 * Sort direction with two values, ascending and descending order.
 */
package com.cytavia.kmm.commons.model

enum class SortOrder {
    ASC, DESC
}
