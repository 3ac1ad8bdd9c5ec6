/*
 * Holds the current screen orientation, starting as Portrait, and pushes each update to registered
 * listeners. setScreenOrientation maps an Android Configuration orientation value, then notifies
 * listeners in the order they were added.
 */
package com.cytavia.kmm.commons.platform.orientation

import android.content.res.Configuration

import com.cytavia.kmm.commons.platform.orientation.model.ScreenOrientation

class ScreenOrientationProvider {
    private val orientationListeners = arrayListOf<OrientationChangeListener>()

    var screenOrientation: ScreenOrientation = ScreenOrientation.Portrait
        private set

    fun addOrientationChangeListener(listener: OrientationChangeListener) {
        orientationListeners.add(listener)
    }

    fun removeOrientationChangeListener(listener: OrientationChangeListener) {
        orientationListeners.remove(listener)
    }

    fun setScreenOrientation(screenOrientation: Int) {
        // Any value other than ORIENTATION_LANDSCAPE, including undefined or square, maps to
        // Portrait.
        this.screenOrientation = if (screenOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            ScreenOrientation.Portrait
        } else {
            ScreenOrientation.Landscape
        }

        // Listeners are called on every set, even when the orientation did not change.
        orientationListeners.forEach {
            it.onChange(this.screenOrientation)
        }
    }
}
