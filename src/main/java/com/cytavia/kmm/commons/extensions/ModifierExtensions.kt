/*
 * Provides two Modifier extensions: one clears keyboard focus when its element is tapped, and one
 * turns its content sideways. The tap modifier reads the focus manager inside composition and
 * calls clearFocus before the caller's onClick on each tap. The rotation modifier lays the content
 * out with width and height swapped, centers it in that box and then rotates it.
 */
package com.cytavia.kmm.commons.extensions

import androidx.compose.foundation.Indication
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.LayoutModifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.Constraints

import com.cytavia.kmm.commons.model.VerticalRotation

fun Modifier.onClickClearFocus(
    interactionSource: MutableInteractionSource? = null,
    enabled: Boolean = true,
    indication: Indication? = null,
    onClick: () -> Unit = {},
): Modifier = composed {
    // Read inside composed because a CompositionLocal is only available during composition.
    val focusManager = LocalFocusManager.current
    if(enabled) {
        // The Unit key keeps the gesture detector running across recompositions instead of
        // restarting it.
        this.pointerInput(Unit) {
            detectTapGestures (
                onTap = {
                    focusManager.clearFocus()
                    onClick()
                },
            )
        }
    } else {
        // When disabled, the chain is returned without any tap handling.
        this
    }
}

fun Modifier.rotateVertically(rotation: VerticalRotation): Modifier {
    return this.then(object : LayoutModifier {
        override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {

            // The child is measured with the unswapped incoming constraints.
            val placeable = measurable.measure(constraints)

            // Note that we're swapping the width and height
            return layout(placeable.height, placeable.width) {
                // Offsets center the child in the swapped box: width 100 and height 40 give a
                // 40x100 layout, and the child is placed at (-30, 30).
                placeable.place(
                    -(placeable.width / 2 - placeable.height / 2),
                    -(placeable.height / 2 - placeable.width / 2)
                )
            }
        }

        // Intrinsic queries swap axes in the same way as measure, so parents that size children
        // from intrinsics get the rotated dimensions.
        override fun IntrinsicMeasureScope.minIntrinsicHeight(measurable: IntrinsicMeasurable, width: Int): Int =
            measurable.minIntrinsicWidth(width)

        override fun IntrinsicMeasureScope.maxIntrinsicHeight(measurable: IntrinsicMeasurable, width: Int): Int =
            measurable.maxIntrinsicWidth(width)

        override fun IntrinsicMeasureScope.minIntrinsicWidth(measurable: IntrinsicMeasurable, height: Int): Int =
            measurable.minIntrinsicHeight(height)

        override fun IntrinsicMeasureScope.maxIntrinsicWidth(measurable: IntrinsicMeasurable, height: Int): Int =
            measurable.maxIntrinsicHeight(height)
    }).rotate(rotation.value)
}
