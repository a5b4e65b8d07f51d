package com.brisarix.player.presentation.screens

/**
 * Gives every channel row a null content type, so all rows share one.
 */
internal object NullLiveChannelContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
