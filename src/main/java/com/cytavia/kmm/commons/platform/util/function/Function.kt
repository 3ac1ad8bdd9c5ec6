package com.cytavia.kmm.commons.platform.util.function

import com.cytavia.kmm.commons.platform.util.Objects

interface Function<T, R> {

    /**
     * Aplica a função ao argumento fornecido.
     */
    fun apply(t: T): R

    /**
     * Retorna uma função que primeiro aplica a função `before` ao seu argumento e, em seguida, aplica esta função ao resultado.
     */
    fun <V> compose(before: Function<in V, out T>): Function<V, R> {
        // Garante que 'before' não seja nulo
        Objects.requireNonNull(before)

        return object : Function<V, R> {
            override fun apply(t: V): R {
                return this@Function.apply(before.apply(t))
            }
        }
    }

    /**
     * Retorna uma função que primeiro aplica esta função ao seu argumento e, em seguida, aplica a função `after` ao resultado.
     */
    fun <V> andThen(after: Function<in R, out V>): Function<T, V> {
        // Garante que 'after' não seja nulo
        Objects.requireNonNull(after)

        return object : Function<T, V> {
            override fun apply(t: T): V {
                return after.apply(this@Function.apply(t))
            }
        }
    }

    companion object {
        /**
         * Retorna uma função que sempre retorna seu próprio argumento.
         */
        fun <T> identity(): Function<T, T> {
            return object : Function<T, T> {
                override fun apply(t: T): T = t
            }
        }
    }
}
