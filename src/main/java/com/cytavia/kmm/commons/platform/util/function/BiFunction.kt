package com.cytavia.kmm.commons.platform.util.function

import com.cytavia.kmm.commons.platform.util.Objects

interface BiFunction<T, U, R> {

    // Método principal `apply`
    fun apply(t: T, u: U): R

    // Método `andThen` que combina o resultado de `apply` com outro `Function`
    fun <V> andThen(after: Function<in R, out V>): BiFunction<T, U, V> {
        // Garante que `after` não seja nulo
        Objects.requireNonNull(after)

        // Retorna uma nova instância de `BiFunction` que combina os resultados
        return object : BiFunction<T, U, V> {
            override fun apply(t: T, u: U): V {
                return after.apply(this@BiFunction.apply(t, u))
            }
        }
    }
}
