/*
 * Holds one diagnostic record with an epoch-millisecond timestamp and optional details.
 */
package com.brisarix.player.utils

data class LogEntry(
    val timestamp: Long,
    val level: LogLevel,
    val tag: String,
    val message: String,
    val details: String? = null
)
