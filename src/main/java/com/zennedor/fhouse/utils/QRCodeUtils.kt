package com.zennedor.fhouse.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.TextUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

object QRCodeUtils {

    /**
     * Draws content as a width × height QR code (ZXing).
     *
     * @param characterSet e.g. "utf-8"; ignored when empty
     * @param errorCorrection "L", "M", "Q" or "H"; ignored when empty
     * @param margin the quiet zone in modules, e.g. "1"; ignored when empty
     * @param logoBitmap drawn in the centre, scaled to logoPercent (0..1, else 0.2) of the code's size
     * @param bitmapBlack when given, the dark modules show this picture (stretched to the code)
     *                    instead of colorBlack
     * @return null for empty content, a negative size, or content that does not fit a QR code
     */
    fun createQRCodeBitmap(
        content: String?, width: Int, height: Int, characterSet: String?, errorCorrection: String?,
        margin: String?, colorBlack: Int, colorWhite: Int, logoBitmap: Bitmap?, logoPercent: Float,
        bitmapBlack: Bitmap?
    ): Bitmap? {
        if (TextUtils.isEmpty(content) || width < 0 || height < 0) return null
        val hints = HashMap<EncodeHintType, Any>()
        if (!TextUtils.isEmpty(characterSet)) hints[EncodeHintType.CHARACTER_SET] = characterSet!!
        if (!TextUtils.isEmpty(errorCorrection)) hints[EncodeHintType.ERROR_CORRECTION] = errorCorrection!!
        if (!TextUtils.isEmpty(margin)) hints[EncodeHintType.MARGIN] = margin!!
        val matrix = try {
            QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
        } catch (e: WriterException) {
            return null
        }
        val black = bitmapBlack?.let { Bitmap.createScaledBitmap(it, width, height, false) }
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                pixels[y * width + x] = when {
                    !matrix.get(x, y) -> colorWhite
                    black != null -> black.getPixel(x, y)
                    else -> colorBlack
                }
            }
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return if (logoBitmap == null) bitmap else addLogo(bitmap, logoBitmap, logoPercent)
    }

    /** Returns a copy of src with the logo centred, scaled to logoPercent of src's width and height. */
    private fun addLogo(src: Bitmap, logo: Bitmap, logoPercent: Float): Bitmap {
        val percent = if (logoPercent < 0f || logoPercent > 1f) 0.2f else logoPercent
        val srcWidth = src.width.toFloat()
        val srcHeight = src.height.toFloat()
        val bitmap = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawBitmap(src, 0f, 0f, null)
        canvas.scale(srcWidth * percent / logo.width, srcHeight * percent / logo.height, srcWidth / 2, srcHeight / 2)
        canvas.drawBitmap(logo, (srcWidth - logo.width) / 2, (srcHeight - logo.height) / 2, null)
        return bitmap
    }
}
