/*
 * Builds barcode and QR code bitmaps with ZXing. Each encoder call yields a BitMatrix, and
 * toBitmap turns it into an ARGB pixel array with one pure black or white pixel per cell.
 * changeColor can then recolour the black pixels in the theme red. Null content is encoded as an
 * empty string.
 */
package com.gartatec.soft.gx.ghy.common

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix

/**
 * 条形码、二维码生成。Codes are drawn black on white.
 */
object CodeCreator {

    private const val BARCODE_WIDTH = 600
    private const val BARCODE_HEIGHT = 200

    private const val THEME_RED = 0xFFE50D0D.toInt()

    /**
     * 会员卡条形码 (CODE_128). Empty or null content throws IllegalArgumentException.
     */
    fun BarcodeFormatCode(content: String?): Bitmap {
        // Margin 0 drops the quiet zone, so the bars run to the bitmap's edges.
        val hints = mapOf(EncodeHintType.MARGIN to 0)
        return toBitmap(
            MultiFormatWriter().encode(content ?: "", BarcodeFormat.CODE_128, BARCODE_WIDTH, BARCODE_HEIGHT, hints)
        )
    }

    /**
     * 二维码，size x size px.
     */
    fun createQRCode(content: String?, size: Int): Bitmap {
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "UTF-8",
            EncodeHintType.MARGIN to 1
        )
        return toBitmap(MultiFormatWriter().encode(content ?: "", BarcodeFormat.QR_CODE, size, size, hints))
    }

    /**
     * Redraws the black modules of a code from [createQRCode] in the theme red; white stays white.
     */
    fun changeColor(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        for (i in pixels.indices) {
            // Only exact opaque black matches, so scaled or anti-aliased pixels keep their colour;
            // output from toBitmap holds only pure black and white.
            if (pixels[i] == Color.BLACK) {
                pixels[i] = THEME_RED
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    private fun toBitmap(matrix: BitMatrix): Bitmap {
        val width = matrix.width
        val height = matrix.height
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                // The array is row-major: cell (x, y) lands at index y * width + x, so (3, 2) in a
                // 600-wide matrix goes to 1203.
                pixels[y * width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
