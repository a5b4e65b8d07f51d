package com.brisarix.player.data.api

/**
 * Network configuration for API connectivity: server URLs, DoH settings,
 * retry policy, timeouts and User-Agent headers.
 */
object NetworkConfig {

    // ═══════════════════════════════════════════════════════════════
    // SERVER URLS — primary first, fallbacks after.
    // ═══════════════════════════════════════════════════════════════
    val SERVER_URLS: List<String> = listOf(
        "https://media-host.example/",       // 1. PRIMARY
        "https://www.media-host.example/"    // 2. fallback
    )

    /** The primary (first) server URL. */
    val PRIMARY_URL: String get() = SERVER_URLS.first()

    // ═══════════════════════════════════════════════════════════════
    // DoH (DNS over HTTPS) settings, using Cloudflare's 1.1.1.1.
    // ═══════════════════════════════════════════════════════════════

    /** Whether to use the system DNS resolver. */
    const val USE_SYSTEM_DNS: Boolean = true

    /**
     * The host is an IP literal, so reaching the DoH resolver never depends on a prior DNS lookup.
     */
    const val DOH_URL: String = "https://1.1.1.1/dns-query"

    /** Primary + secondary static IPs for the DoH endpoint. */
    const val DOH_IP_PRIMARY: String = "1.1.1.1"
    /**
     * This is a second address for the same resolver, kept separate from the primary so either can
     * be tried alone.
     */
    const val DOH_IP_SECONDARY: String = "1.0.0.1"

    // ═══════════════════════════════════════════════════════════════
    // NETWORK RESILIENCE — Retry + Timeouts + User-Agents
    // ═══════════════════════════════════════════════════════════════

    /** Number of retries per URL. */
    const val RETRIES_PER_URL = 2

    /** Base backoff delay in ms. */
    const val RETRY_BASE_DELAY_MS = 1000L

    /** Connection timeout. */
    const val CONNECT_TIMEOUT_SECONDS = 10L

    /** Read timeout for API responses. */
    const val READ_TIMEOUT_SECONDS = 20L

    /** Write timeout. */
    const val WRITE_TIMEOUT_SECONDS = 30L

    /** User-Agent headers available for requests. */
    val USER_AGENTS: List<String> = listOf(
        "IPTV Smarters Pro",
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/121.0.0.0 Safari/537.36",
        "Mozilla/5.0 (Linux; Android 14; Pixel 8) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/121.0.0.0 Mobile Safari/537.36",
        "VLC/3.0.21 LibVLC/3.0.21"
    )
}
