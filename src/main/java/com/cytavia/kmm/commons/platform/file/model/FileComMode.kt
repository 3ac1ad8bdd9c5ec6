/*
 * Each constant carries its short text mode code in value.
 */
package com.cytavia.kmm.commons.platform.file.model

enum class FileComMode(val value: String) {
    READ("r"),
    READ_WRITE("rw"),
    READ_WRITE_SYNCHRONOUS("rwd"),
    READ_WRITE_SYNCHRONOUS_META("rws");
}
