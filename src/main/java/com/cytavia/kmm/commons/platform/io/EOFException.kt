/*
 * Defines the end-of-input exception named in DataInput's throws clauses, with a message that
 * defaults to null.
 */
package com.cytavia.kmm.commons.platform.io

class EOFException(message: String? = null) : Exception(message)
