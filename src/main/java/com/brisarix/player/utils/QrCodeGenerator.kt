package com.brisarix.player.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.util.EnumMap

object QrCodeGenerator {
    /**
     * Generates a Jetpack Compose ImageBitmap of a QR code from text.
     * @param text The text to encode into the QR code.
     * @param sizePx The size of the QR code image in pixels (width and height).
     * @return The generated ImageBitmap, or null if the text is blank or encoding fails.
     */
    fun generateQrCodeBitmap(text: String, sizePx: Int = 400): ImageBitmap? {
        // Blank text returns null without calling the encoder.
        if (text.isBlank()) return null
        return try {
            val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java).apply {
                // Quiet-zone width in QR modules, not pixels.
                put(EncodeHintType.MARGIN, 1) // 1 block margin
                put(EncodeHintType.CHARACTER_SET, "UTF-8")
            }
            val writer = QRCodeWriter()
            // QRCodeWriter returns a matrix at least as large as the QR needs, which can exceed
            // sizePx, so the matrix's own width and height are used below.
            val bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, sizePx, sizePx, hints)
            
            val width = bitMatrix.width
            val height = bitMatrix.height
            // Row-major layout, matching the stride passed to setPixels. For example, x=3, y=2,
            // width=400 gives index 803.
            val pixels = IntArray(width * height)
            
            for (y in 0 until height) {
                val offset = y * width
                for (x in 0 until width) {
                    pixels[offset + x] = if (bitMatrix.get(x, y)) {
                        Color.BLACK
                    } else {
                        Color.WHITE
                    }
                }
            }
            
            val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bmp.setPixels(pixels, 0, width, 0, 0, width, height)
            bmp.asImageBitmap()
        } catch (e: Exception) {
            Log.e("QrCodeGenerator", "Error generating QR Code for text: $text", e)
            null
        }
    }
}
