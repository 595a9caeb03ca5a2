/*
 * Shows one image that can be zoomed by pinch or double tap, panned once zoomed and optionally
 * rotated, while switching the shared scrollEnabled flag so an outer scroller only gets drags when
 * the image is not zoomed or is pushed against a horizontal edge. Scale, rotation and both offsets
 * live in remembered MutableState values. The click and pointer handlers write them through the
 * small private accessors. The graphicsLayer block reads them back to draw. Only the displayed
 * scale is clamped and animated; the raw scale state is not.
 */
package ui.component.photoview

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateRotation
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.forEachGesture
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import ui.theme.ImageComponents
import androidx.compose.foundation.ExperimentalFoundationApi
import kotlin.math.abs

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ZoomablePagerImage(modifier: Modifier = Modifier, data: Any, scrollEnabled: MutableState<Boolean>, minScale: Float = 1.0f, maxScale: Float = 5.0f, contentScale: ContentScale = ContentScale.Fit, rotatable: Boolean = false, onClick: Function0<Unit> = {}) {
    val scale = remember { mutableStateOf(1.0f) }
    // Clamps the raw scale for display, e.g. raw 7 with maxScale 5 gives 5, raw 0.5 with minScale
    // 1 gives 1.
    val scaleInRange = maxOf(minScale, minOf(maxScale, getScale(scale)))
    val imageScale = androidx.compose.animation.core.animateFloatAsState(targetValue = scaleInRange, label = "")
    val rotation = remember { mutableStateOf(1.0f) }
    val offsetX = remember { mutableStateOf(1.0f) }
    val offsetY = remember { mutableStateOf(1.0f) }
    val configuration = LocalConfiguration.current
    val sizePx = with(LocalDensity.current) {
        // Edge math below uses the screen width in pixels, not the measured size of this layout.
        configuration.screenWidthDp.dp.toPx()
    }
    val interactionSource = remember { MutableInteractionSource() }
    val gestureModifier = Modifier.clip(RectangleShape).background(Color.Transparent).combinedClickable(
        interactionSource = interactionSource,
        indication = null,
        onDoubleClick = {
            if (getScale(scale) >= 2f) {
                setScale(scale, 1.0f)
                setOffsetX(offsetX, 1.0f)
                setOffsetY(offsetY, 1.0f)
                scrollEnabled.value = true
            } else {
                setScale(scale, 3.0f)
            }
        },
        onClick = {
            if (getScale(scale) == 1.0f) {
                onClick()
            }
        })
    // With key Unit this block is not restarted on recomposition, so it keeps the sizePx captured
    // when it first started.
    val finalGestureModifier = gestureModifier.pointerInput(Unit) {
        forEachGesture {
            awaitPointerEventScope {
                awaitFirstDown()
                var event = awaitPointerEvent()
                while (true) {
                    val zoom = event.calculateZoom()
                    // Each event multiplies the running scale, e.g. 2.0 with a pinch factor of 1.1
                    // becomes 2.2.
                    setScale(scale, getScale(scale) * zoom)
                    val pan = event.calculatePan()
                    // Any raw scale at or below 1 snaps back to 1 with offsets reset, so pinching
                    // out never leaves it below 1.
                    if (getScale(scale) <= 1) {
                        setOffsetX(offsetX, 1.0f)
                        setOffsetY(offsetY, 1.0f)
                        setScale(scale, 1.0f)
                        scrollEnabled.value = true
                    } else {
                        setOffsetX(offsetX, getOffsetX(offsetX) + pan.x)
                        setOffsetY(offsetY, getOffsetY(offsetY) + pan.y)
                        // Scrolling is disabled and rotation accumulated only in events where the
                        // fingers spread apart.
                        if (zoom > 1f) {
                            scrollEnabled.value = false
                            setRotation(rotation, getRotation(rotation) + event.calculateRotation())
                        }
                        // Keep the scaled image's horizontal edges within the screen width
                        val newWidth = sizePx * imageScale.value
                        // Spare width beyond the screen minus twice the offset. With sizePx 1000
                        // and scale 2, offset 300 gives 400, so the pager stays off. Offset 600
                        // gives -200, so the offset is clamped and the pager is allowed to scroll.
                        // The animated scale is used, which can lag the raw one.
                        val widthDiff = newWidth - sizePx - 2 * abs(getOffsetX(offsetX))
                        scrollEnabled.value = widthDiff <= 0
                        if (widthDiff < 0) {
                            // copySign keeps the clamped offset on the side it was on, e.g. 600
                            // becomes 500.
                            setOffsetX(offsetX, Math.copySign((newWidth - sizePx) / 2f, getOffsetX(offsetX)))
                            if (pan.x != 0f) {
                                // Undoes the vertical pan just added, so a horizontal drag held at
                                // an edge does not also slide the image vertically.
                                setOffsetY(offsetY, getOffsetY(offsetY) - pan.y)
                            }
                        }
                    }
                    // The gesture ends once no pointer is pressed, and forEachGesture then waits
                    // for the next first down.
                    if (event.changes.none { it.pressed }) break
                    event = awaitPointerEvent()
                }
            }
        }
    }
    Box(modifier = finalGestureModifier, contentAlignment = Alignment.TopStart) {
        // The caller's modifier goes on the image, while the gesture modifier goes on the
        // enclosing Box.
        ImageComponents.OkImage(data, modifier = modifier.align(Alignment.Center).fillMaxSize().graphicsLayer {
            scaleX = imageScale.value
            scaleY = imageScale.value
            if (rotatable) {
                // Rotation keeps accumulating in state even when rotatable is false; it is just
                // not drawn.
                rotationZ = getRotation(rotation)
            }
            translationX = getOffsetX(offsetX)
            translationY = getOffsetY(offsetY)
        }, contentScale = contentScale)
    }
}

/**
 * These accessors only read or write the state's value, so every write from a handler triggers the
 * layer to pick up the new value.
 */
private fun getScale(state: MutableState<Float>): Float {
    return state.value
}

private fun getOffsetY(state: MutableState<Float>): Float {
    return state.value
}

private fun setOffsetY(state: MutableState<Float>, value: Float) {
    state.value = value
}

private fun setScale(state: MutableState<Float>, value: Float) {
    state.value = value
}

private fun getRotation(state: MutableState<Float>): Float {
    return state.value
}

private fun setRotation(state: MutableState<Float>, value: Float) {
    state.value = value
}

private fun getOffsetX(state: MutableState<Float>): Float {
    return state.value
}

private fun setOffsetX(state: MutableState<Float>, value: Float) {
    state.value = value
}
