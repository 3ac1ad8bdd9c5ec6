/*
 * Marks properties as mocks; source retention drops the annotation after compilation.
 */
package com.cytavia.kmm.commons.utils

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.SOURCE)
annotation class Mock
