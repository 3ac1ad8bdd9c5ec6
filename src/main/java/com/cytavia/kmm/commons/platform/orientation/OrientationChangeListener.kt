/*
 * Callback that receives each orientation a ScreenOrientationProvider sets.
 */
package com.cytavia.kmm.commons.platform.orientation

import com.cytavia.kmm.commons.platform.orientation.model.ScreenOrientation

interface OrientationChangeListener {
    fun onChange(orientation: ScreenOrientation)
}
