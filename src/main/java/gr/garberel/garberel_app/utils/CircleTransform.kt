/*
 * Picasso transformation that crops a bitmap to its centred square and paints it as an
 * anti-aliased circle on a new bitmap. The key "circle" lets Picasso keep these results apart from
 * untransformed ones in its cache.
 */
package gr.garberel.garberel_app.utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

class CircleTransform : Transformation {

    override fun transform(source: Bitmap?): Bitmap {
        val bmWidth = source!!.width
        val size = bmWidth.coerceAtMost(source.height)
        // Example: a 400x300 source gives size 300, x = 50 and y = 0, keeping the middle 300x300.
        val x = (bmWidth - size) / 2

        val squaredBitmap = Bitmap.createBitmap(source, x, (source.height - size) / 2, size, size)
        // createBitmap can return the source itself when the crop covers the whole image;
        // recycling it then would destroy the bitmap about to be drawn.
        if (squaredBitmap != source) {
            source.recycle()
        }

        // the source may already be recycled here, so take the config from the cropped copy
        val bitmap = Bitmap.createBitmap(size, size, squaredBitmap.config)

        val canvas = Canvas(bitmap)
        val paint = Paint()
        val shader = BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.shader = shader
        paint.isAntiAlias = true

        // Centre and radius are both half the side, so the circle touches all four edges and the
        // corners stay unpainted.
        val r = size / 2f
        canvas.drawCircle(r, r, r, paint)

        // Once the circle is drawn, the cropped copy is no longer needed.
        squaredBitmap.recycle()
        return bitmap
    }

    override fun key(): String {
        return "circle"
    }

}
