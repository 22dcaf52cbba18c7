/*
 * Holds a private companion with a UTF-8 JSON media type, an untyped list and a logger.
 */
package http

import logging.Logger

import okhttp3.MediaType.Companion.toMediaType

abstract class HttpConfig {
    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()
        private val items = ArrayList<Any>()
        private val logger = Logger()
    }
}
