package image

import android.graphics.BitmapFactory

object SampleSizeCalculator {
    fun calculateSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val (height, width) = options.run { outHeight to outWidth }
        var inSampleSize = 1

        // Zero or negative requested sizes leave the sample size at 1.
        if (reqHeight > 0 && reqWidth > 0 && (height > reqHeight || width > reqWidth)) {
            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }

        // Always a power of two, at least 1.
        return inSampleSize
    }
}
