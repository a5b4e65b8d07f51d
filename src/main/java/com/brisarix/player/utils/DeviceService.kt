package com.brisarix.player.utils

import android.content.Context
import android.provider.Settings
import java.security.MessageDigest
import java.util.Locale

object DeviceService {
    
    /**
     * Generate a Device ID derived from the Android ID
     */
    fun getDeviceId(context: Context): String {
        // Try to get ANDROID_ID as primary identifier
        val androidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        ) ?: "unknown"
        
        // Format as MAC-like ID: PP:XX:XX:XX:XX:XX
        return formatAsMAC(androidId)
    }
    
    /**
     * Format string as a MAC-address-like identifier
     */
    private fun formatAsMAC(input: String): String {
        // Use SHA-256 to generate a consistent hash, then format as MAC
        val bytes = try {
            // If hashing fails, the raw input is cut or zero-padded to 10 characters, so "unknown"
            // becomes "PP:UN:KN:OW:N0:00".
            val digest = MessageDigest.getInstance("SHA-256")
            // A SHA-256 digest gives 64 hex characters; only the first 10 are kept, giving five
            // pairs after "PP:". The same Android ID always gives the same result.
            digest.digest(input.toByteArray())
                .joinToString("") { String.format("%02x", it) }
                .uppercase(Locale.ROOT)
        } catch (e: Exception) {
            // Fallback to the raw input, padded with zeros
            input.take(10).padEnd(10, '0').uppercase(Locale.ROOT)
        }
        
        // Split into pairs: PP:XX:XX:XX:XX:XX
        return "PP:" + bytes.take(10).chunked(2).joinToString(":")
    }
    
    /**
     * Get a 4-digit PIN derived from the Device ID
     */
    fun getDevicePin(context: Context): String {
        val deviceId = getDeviceId(context)
        // String.hashCode is stable for equal strings, so the PIN never changes for a device.
        // Math.abs(Int.MIN_VALUE) stays negative, but its last four characters are still digits. A
        // short hash such as 42 pads to "0042".
        val hash = deviceId.hashCode()
        // Last 4 digits of the absolute hash
        return Math.abs(hash).toString().takeLast(4).padStart(4, '0')
    }
    
    /**
     * Get the app version
     */
    fun getAppVersion(context: Context): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // versionName may be null, so it falls back to "1.0.0".
            packageInfo.versionName ?: "1.0.0"
        } catch (e: Exception) {
            "1.0.0"
        }
    }
    
    /**
     * Get device model name
     */
    fun getDeviceModel(): String {
        val manufacturer = android.os.Build.MANUFACTURER
        val model = android.os.Build.MODEL
        // This avoids repeating the manufacturer when the model name already starts with it.
        return if (model.startsWith(manufacturer, ignoreCase = true)) {
            model.capitalize()
        } else {
            "${manufacturer.capitalize()} $model"
        }
    }
    
    /**
     * Get OS version
     */
    fun getOsVersion(): String {
        return "Android ${android.os.Build.VERSION.RELEASE}"
    }
    
    /**
     * Check if running on TV
     */
    fun isTvDevice(context: Context): Boolean {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as android.app.UiModeManager
        return uiModeManager.currentModeType == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION
    }
}
