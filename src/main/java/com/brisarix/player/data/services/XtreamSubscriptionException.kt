package com.brisarix.player.data.services

/** The provider refused the account (expired, disabled, wrong login); expiry is its exp_date if known. */
class XtreamSubscriptionException(message: String, val expiry: String?) : Exception(message)
