package com.brisarix.player.presentation.screens

// Default lambda that yields no value for any item.
internal object CategorySeriesGridNullContentType : (Any?) -> Any? {

    /**
     * Return type Nothing? means null is the only possible result.
     */
    override fun invoke(item: Any?): Nothing? = null
}
