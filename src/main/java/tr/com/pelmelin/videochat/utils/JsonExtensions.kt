package tr.com.pelmelin.videochat.utils

import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * Decoder for server and channel JSON: whole responses are decoded into models that read only some
 * of their keys, so unknown keys are skipped.
 */
val videoChatJson = Json { ignoreUnknownKeys = true }

/**
 * Decodes this JSON text into [T]; throws when the text does not fit [T].
 */
inline fun <reified T> String.decodeFromJsonString(): T = videoChatJson.decodeFromString<T>(this)

inline fun <reified T> JSONObject.decodeFromJsonString(): T = toString().decodeFromJsonString<T>()
