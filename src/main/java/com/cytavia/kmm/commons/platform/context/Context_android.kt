/*
 * Builds a Context from a platform context; a null argument throws NullPointerException.
 */
package com.cytavia.kmm.commons.platform.context

fun getContext(platformContext: IContext?): Context =
    Context(platformContext!!)
