package com.brisarix.player.utils

/** An Xtream Codes account; baseUrl has no trailing slash. */
data class XtreamCredentials(
    val baseUrl: String,
    val username: String,
    val password: String
)
