// Stand-in for the SVGA player library (com.opensource.svgaplayer), which is not served: only the members
// the app calls. Parsing checks that the asset can be read; the drawable and view render nothing (plain renderer).
package com.opensource.svgaplayer

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

class SVGAVideoEntity(val source: String, val bytes: ByteArray)

class SVGADrawable(val videoItem: SVGAVideoEntity) : Drawable() {
    override fun draw(canvas: Canvas) {}
    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSPARENT
}

class SVGAImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    var clearsAfterDetached = false
    var isAnimating = false
        private set

    fun startAnimation() { isAnimating = drawable is SVGADrawable }
    fun stopAnimation() { isAnimating = false }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
        if (clearsAfterDetached) setImageDrawable(null)
    }
}

class SVGAParser(private val context: Context) {
    interface ParseCompletion {
        fun onComplete(videoItem: SVGAVideoEntity)
        fun onError()
    }

    fun decodeFromAssets(name: String, callback: ParseCompletion?) {
        // Reads the bytes and calls back on the caller's thread before returning, without parsing
        // them. The library instead decodes on a worker thread and calls back later.
        val bytes = runCatching { context.assets.open(name).use { it.readBytes() } }.getOrNull()
        if (bytes == null) callback?.onError() else callback?.onComplete(SVGAVideoEntity(name, bytes))
    }
}
