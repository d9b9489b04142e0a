package rwp.fund.internal.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object QrCodeUtil {

    /**
     * Encodes [content] (UTF-8) as a black-on-white QR code of [size] x [size] pixels with [logo]
     * drawn over its centre at a fifth of the size. The highest error correction level keeps the
     * code readable under the logo. ZXing's exceptions (e.g. for empty content) are not caught.
     */
    fun createQRCodeWithLogo(content: String?, size: Int, logo: Bitmap): Bitmap {
        val hints = mapOf(
                EncodeHintType.CHARACTER_SET to "utf-8",
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
                EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        val pixels = IntArray(size * size)
        for (y in 0 until size) {
            for (x in 0 until size) {
                pixels[y * size + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size)

        val logoSize = size / 5
        val left = (size - logoSize) / 2
        val top = (size - logoSize) / 2
        Canvas(bitmap).drawBitmap(logo, null, Rect(left, top, left + logoSize, top + logoSize), null)
        return bitmap
    }
}
