package com.cytavia.kmm.commons.platform.util

object Objects
{
    // Método para verificar se uma instância não é nula
    fun <T : Any> requireNonNull(obj: T?): T {
        return obj!!
    }

    // Método para verificar se um objeto não é nulo e lançar uma exceção com mensagem personalizada
    fun <T : Any> requireNonNull(obj: T?, message: String): T {
        if (obj == null) {
            throw NullPointerException(message)
        }
        return obj
    }

    inline fun checkFromToIndex(fromIndex: Int, toIndex: Int, length: Int): Int {
        return Preconditions.checkFromToIndex(fromIndex, toIndex, length, null)
    }

    inline fun checkFromIndexSize(fromIndex: Int, size: Int, length: Int): Int {
        return Preconditions.checkFromIndexSize(fromIndex, size, length, null)
    }
}
