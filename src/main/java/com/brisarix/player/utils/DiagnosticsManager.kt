/*
 * Keeps a newest-first, in-memory list of diagnostic entries as a StateFlow, so collectors receive
 * the whole list again after each change. Each entry is also written to Logcat. The list can be
 * rendered as text or cleared.
 */
package com.brisarix.player.utils

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

object DiagnosticsManager {
    private val _logs = MutableStateFlow<List<LogEntry>>(emptyList())
    val logs: StateFlow<List<LogEntry>> = _logs.asStateFlow()

    /**
     * Formats only time of day in the default locale, for example 14:03:07.250.
     */
    private val dateFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())

    fun log(level: LogLevel, tag: String, message: String, details: String? = null) {
        val newLog = LogEntry(
            timestamp = System.currentTimeMillis(),
            level = level,
            tag = tag,
            message = message,
            details = details
        )
        
        // Newest entries first
        _logs.update { listOf(newLog) + it }

        // INFO writes only the message. WARNING and ERROR append the details, and when details is
        // null the text ends in "Details: null".
        when (level) {
            LogLevel.ERROR -> Log.e(tag, "$message, Details: $details")
            LogLevel.WARNING -> Log.w(tag, "$message, Details: $details")
            LogLevel.INFO -> Log.i(tag, message)
        }
    }

    fun clearLogs() {
        _logs.value = emptyList()
    }

    fun getFormattedLogs(): String {
        // Entries are separated by a blank line, and a null details leaves an empty second line.
        return _logs.value.joinToString("\n\n") { 
            val time = dateFormat.format(Date(it.timestamp))
            "[$time] [${it.level}] ${it.tag}: ${it.message}\n${it.details ?: ""}"
        }
    }
}
