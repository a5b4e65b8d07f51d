package com.brisarix.player.presentation.screens

import kotlin.jvm.internal.Lambda

/**
 * Returns null for any item, so all grid items share one content type.
 */
object TvMediaGridDefaultContentType : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
