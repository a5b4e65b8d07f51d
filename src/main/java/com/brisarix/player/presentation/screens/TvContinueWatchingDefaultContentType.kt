package com.brisarix.player.presentation.screens

import kotlin.jvm.internal.Lambda

/**
 * Ignores its argument and returns null, so every item gets the same content type.
 */
object TvContinueWatchingDefaultContentType : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(progress: Any?): Any? = null
}
