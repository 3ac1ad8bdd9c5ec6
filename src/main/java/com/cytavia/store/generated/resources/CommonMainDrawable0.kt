/*
 * Holds the drawable, created once by init_cytavia_store when first read.
 */
package com.cytavia.store.generated.resources

import org.jetbrains.compose.resources.DrawableResource

internal object CommonMainDrawable0 {
  public val cytavia_store: DrawableResource by 
      lazy { init_cytavia_store() }
}
