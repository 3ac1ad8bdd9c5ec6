package com.cytavia.exceptions

/**
 * Signals a failed or interrupted I/O operation; on the JVM this is java.io.IOException.
 */
typealias IOException = java.io.IOException
