/*
 * Decodes a QR code from an image file. decodeSampled loads the file downsampled so that neither
 * side exceeds MAX_SIDE. Its pixels feed ZXing as luminance data through a hybrid binarizer, and a
 * reader limited to QR codes returns the text.
 */
package com.gartatec.soft.gx.ghy.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

/**
 * 解析本地图片中的二维码
 */
object QRCodeDecoder {

    // Longest side the picture is sampled down to before decoding.
    private const val MAX_SIDE = 1024

    /**
     * Blocking; call it off the main thread. Returns null when the file can't be read or holds no
     * QR code.
     */
    fun syncDecodeQRCode(path: String): String? {
        val bitmap = decodeSampled(path) ?: return null
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val hints = mapOf(
            DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
            DecodeHintType.TRY_HARDER to true,
            DecodeHintType.CHARACTER_SET to "UTF-8"
        )
        return try {
            MultiFormatReader().decode(
                BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels))), hints
            ).text
        } catch (e: Exception) {
            // ZXing signals that no code was found by throwing, and that case, like any other
            // decode failure, becomes null here.
            null
        }
    }

    private fun decodeSampled(path: String): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        var sampleSize = 1
        // The sample size doubles until both sides fit, so a 4000x3000 picture needs 4 and decodes
        // at 1000x750. An unreadable file leaves the bounds non-positive, so the loop stops at 1
        // and the second decode returns null.
        while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        return BitmapFactory.decodeFile(path, options)
    }
}
