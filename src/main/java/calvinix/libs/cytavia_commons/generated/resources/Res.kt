/*
 * Res turns a relative path into a full one by adding a single fixed composeResources prefix. It
 * then reads the bytes or resolves the URI through the Compose resources runtime.
 */
@file:OptIn(InternalResourceApi::class)

package calvinix.libs.cytavia_commons.generated.resources

import java.net.URISyntaxException
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.MissingResourceException
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

object Res {
  @ExperimentalResourceApi
  suspend fun readBytes(path: String): ByteArray =
    readResourceBytes("composeResources/calvinix.libs.cytavia_commons.generated.resources/$path")

  @ExperimentalResourceApi
  @Throws(URISyntaxException::class, MissingResourceException::class)
  fun getUri(path: String): String =
    getResourceUri("composeResources/calvinix.libs.cytavia_commons.generated.resources/$path")

  /**
   * Empty objects, one per resource kind, with no members.
   */
  object drawable

  object string

  object plurals

  object array

  object font
}
