/*
 * Names the two orders a file tree walk can take, TOP_DOWN and BOTTOM_UP.
 */
package com.cytavia.kmm.commons.platform.file.treewalk.model

enum class FileWalkDirection {
    TOP_DOWN,

    BOTTOM_UP
}
