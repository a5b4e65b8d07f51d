package com.brisarix.player.utils

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Reads the account from an Xtream playlist URL, one that carries username and password, as in
 * http://host:8080/get.php?username=U&password=P&type=m3u_plus (base URL http://host:8080).
 * Any other URL is a plain M3U playlist and gives null.
 */
object XtreamUrlParser {

    fun parse(url: String): XtreamCredentials? {
        val httpUrl = url.trim().toHttpUrlOrNull() ?: return null
        val username = httpUrl.queryParameter("username")?.takeIf { it.isNotEmpty() } ?: return null
        val password = httpUrl.queryParameter("password")?.takeIf { it.isNotEmpty() } ?: return null
        val basePath = httpUrl.encodedPath.substringBeforeLast('/')
        val port = if (httpUrl.port == okhttp3.HttpUrl.defaultPort(httpUrl.scheme)) "" else ":${httpUrl.port}"
        return XtreamCredentials("${httpUrl.scheme}://${httpUrl.host}$port$basePath", username, password)
    }
}
