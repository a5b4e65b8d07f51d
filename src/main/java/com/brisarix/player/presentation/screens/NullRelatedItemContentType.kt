package com.brisarix.player.presentation.screens

// Default content type: every item gets none
object NullRelatedItemContentType : Function1<Any?, Nothing?> {
    /**
     * A null content type puts every related card in one reuse pool.
     */
    override fun invoke(item: Any?): Nothing? = null
}
