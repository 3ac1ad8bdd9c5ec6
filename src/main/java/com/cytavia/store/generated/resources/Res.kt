/*
 * Root object for the app's resources. Its empty nested objects serve as receivers for typed
 * accessors such as Res.drawable.cytavia_store. Two functions reach raw files by relative path
 * inside the package's composeResources folder.
 */
package com.cytavia.store.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

public object Res {
  public object array

  public object drawable

  public object font

  public object plurals

  public object string

  @OptIn(InternalResourceApi::class)
  @ExperimentalResourceApi
  suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/com.cytavia.store.generated.resources/" + path)

  @OptIn(InternalResourceApi::class)
  @ExperimentalResourceApi
  fun getUri(path: String): String =
      getResourceUri("composeResources/com.cytavia.store.generated.resources/" + path)
}
