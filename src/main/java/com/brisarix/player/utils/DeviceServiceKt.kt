/*
 * Adds an internal String.capitalize that title-cases only a lowercase first character.
 */
@file:JvmName("DeviceServiceKt")

package com.brisarix.player.utils

internal fun String.capitalize(): String {
    return replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
}
