// Stand-in for the sprintf extension of the mp_stools library, which no registry here serves:
// the one call the code makes, handed on to the JVM's String.format.
package net.sergeych.sprintf

import java.util.Locale

fun String.sprintf(vararg args: Any?): String = String.format(Locale.ROOT, this, *args)
