/*
 * Severity levels, each routed to the matching Logcat call.
 */
package com.brisarix.player.utils

enum class LogLevel {
    INFO,
    WARNING,
    ERROR
}
