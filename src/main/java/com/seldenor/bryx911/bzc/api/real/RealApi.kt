/*
 * Wraps HTTP calls to the backend behind the ApiInterface methods, sending the stored API key as a
 * "key" URL parameter and reporting results through callbacks. Each request is sent through Sprint
 * with an asynchronous callback that splits the response into connection error, HTTP failure or
 * success. The shared handlers log the two error cases and show a snackbar on the given activity.
 * Successful GET bodies pass through handleObject to become models, and parse failures go to
 * handleParseFailure. Methods returning Boolean give false without sending anything when no key is
 * stored, and true once the request is issued.
 */
package com.seldenor.bryx911.bzc.api.real

import android.util.Log
import com.seldenor.bryx911.bzc.App
import com.seldenor.bryx911.bzc.BaseActivity
import com.seldenor.bryx911.bzc.R
import com.seldenor.bryx911.bzc.api.ApiInterface
import com.seldenor.bryx911.bzc.api.Bryx
import com.seldenor.bryx911.bzc.api.models.Parser
import com.seldenor.bryx911.bzc.api.models.scu.ZoneConfig
import com.seldenor.bryx911.bzc.scu.Scu
import com.seldenor.bryx911.bzc.zone.Zone
import com.seldenor.parsing.ParseResult
import com.seldenor.parsing.contexts.HttpRequestContext
import com.seldenor.parsing.exceptions.WrongTypeException
import edu.taltetro.chase.kjson.Json
import edu.taltetro.chase.kjson.JsonObject
import edu.taltetro.chase.sprint.Response
import edu.taltetro.chase.sprint.Sprint
import edu.taltetro.chase.sprint.parameters.JsonBody
import edu.taltetro.chase.sprint.parameters.UrlParameters
import edu.taltetro.chase.sprint.parameters.urlParams

object RealApi : ApiInterface {

	private const val TAG = "Api"

	/**
	 * Only a top-level JSON object reaches the parser; any other body becomes a WrongTypeException
	 * failure holding the raw body text. Both paths carry the request method name and URL as
	 * context for later error messages.
	 */
	internal fun <T> handleObject(response: Response.Success, parser: Parser<T>): ParseResult<T> = response.run {
		val json = bodyAsJson
		val context = HttpRequestContext(request.requestType.name, request.url)
		if (json !is JsonObject) {
			return ParseResult.Failure(WrongTypeException("body", "Json", "$bodyAsString", context))
		} else {
			return parser.parse(json.internalMap, context)
		}
	}

	/**
	 * With a null activity the error is only logged.
	 */
	internal fun handleConnectionError(response: Response.ConnectionError, base: BaseActivity?) {
		Log.w(TAG, response.error)
		base?.snackbar(R.string.generic_connection_error)
	}

	// Unauthorized keys are dropped and the user is sent back to login; other failures show the server message
	internal fun handleFailure(response: Response.Failure, base: BaseActivity?) = response.run {
		Log.w(TAG, "${request.url} -> $code : $bodyAsString")
		when (code) {
			// Clearing the key makes later calls here return false until a new key is stored, and
			// the login activity is started through runOnUiThread.
			401, 403 -> {
				App.removeApiKey()
				base?.runOnUiThread { base.startActivity(App.loginIntent(true)) }
			}
			else -> base?.snackbar(base.getString(R.string.api_response_error, bodyAsJson?.traverseString("message")))
		}
	}

	// A body that doesn't parse as the expected model is logged and shown like a server error
	internal fun handleParseFailure(result: ParseResult.Failure<*>, base: BaseActivity?) {
		Log.w(TAG, "${result.error.errorMessage()} @ ${result.error.context}")
		base?.snackbar(base.getString(R.string.api_response_error, result.error.errorMessage()))
	}


	override fun getScu(base: BaseActivity, onScu: (Scu)->Unit): Boolean {
		// On this early return no request is sent and onScu is never called.
		val apiKey = App.apiKey ?: return false
		val params = urlParams("key" to apiKey)
		Sprint.get(Bryx.httpUrl + "/external/scu-zones", params) { resp -> when (resp) {
			is Response.ConnectionError -> handleConnectionError(resp, base)
			is Response.Failure -> handleFailure(resp, base)
			is Response.Success -> when (val scu = handleObject(resp, Scu.parser)) {
				is ParseResult.Success -> onScu(scu.model)
				is ParseResult.Failure -> handleParseFailure(scu, base)
			}
		} }
		return true
	}

	override fun getZone(base: BaseActivity, zoneId: String?, onZone: (ZoneConfig)->Unit): Boolean {
		val apiKey = App.apiKey ?: return false
		// With zoneId "7" both key and zoneId are sent as URL parameters; with null only the key
		// is sent.
		val params = zoneId?.let { urlParams("key" to apiKey, "zoneId" to it) } ?: UrlParameters("key" to apiKey)
		Sprint.get(Bryx.httpUrl + "/external/scus/zone", params) { resp -> when (resp) {
			is Response.ConnectionError -> handleConnectionError(resp, base)
			is Response.Failure -> handleFailure(resp, base)
			is Response.Success -> when (val zone = handleObject(resp, ZoneConfig.parser)) {
				is ParseResult.Success -> onZone(zone.model)
				is ParseResult.Failure -> handleParseFailure(zone, base)
			}
		} }
		return true
	}

	override fun saveZoneUnits(base: BaseActivity, zoneId: String?, zone: Zone, onSave: (Boolean)->Unit): Boolean {
		val apiKey = App.apiKey ?: return false
		// Only the ids of units flagged active are sent, so a zone with no active units sends an
		// empty list.
		val active = zone.units.filter { unit -> unit.active }.map { unit -> unit.id }
		// Unlike getZone, zoneId goes in the JSON body rather than the URL, and any success counts
		// as saved without the body being read.
		Sprint.put(Bryx.httpUrl + "/external/scus/zone", urlParams("key" to apiKey), body = JsonBody(Json("units" to active, "zoneId" to zoneId))) { resp -> when (resp) {
			is Response.ConnectionError -> { handleConnectionError(resp, base) ; onSave(false) }
			is Response.Failure -> { handleFailure(resp, base) ; onSave(false) }
			is Response.Success -> onSave(true)
		} }
		return true
	}

	override fun deleteKey() {
		// With no stored key there is nothing to delete, so the method returns silently; the
		// outcome is only printed, with no callback.
		val key = App.apiKey ?: return
		Sprint.delete(Bryx.httpUrl + "/external/this-key", urlParams("key" to key)) { resp ->
			System.out.println(resp.code)
		}
	}

	override fun updateLights(base: BaseActivity, zoneId: String?, color: String, on: Boolean, brightness: Int, onSave: (Boolean)->Unit): Boolean {
		val apiKey = App.apiKey ?: return false
		// The zone handling matches getZone, while the light settings travel in the JSON body.
		val params = if (zoneId == null) urlParams("key" to apiKey) else urlParams("key" to apiKey, "zoneId" to zoneId)
		val body = Json("color" to color, "on" to on, "brightness" to brightness)
		Sprint.put(
				Bryx.httpUrl + "/external/scus/zone/color",
				params,
				body = JsonBody(body)
		) { resp -> when (resp) {
			is Response.ConnectionError -> { handleConnectionError(resp, base) ; onSave(false) }
			is Response.Failure -> { handleFailure(resp, base) ; onSave(false) }
			is Response.Success -> onSave(true)
		} }
		return true
	}

	override fun sendSupport(activity: BaseActivity, email: String, subject: String?, body: String, type: String?, screenshotData: String?, deviceInfo: String?, logData: String?, previousLogData: String?, onResponse: (Boolean) -> Unit) {
		// This request needs no API key and returns nothing, so the result reaches the caller only
		// through onResponse.
		val json = Json("email" to email, "subject" to subject, "body" to body, "platform" to "android", "type" to type)
		val attachments = ArrayList<JsonObject>()
		// Each non-null piece of data becomes one attachment object with a content type and file
		// name. For example, passing only logData yields a single logs.txt entry.
		if (screenshotData != null) attachments.add(Json("contentType" to "image/jpg", "fileName" to "Screenshot.jpg", "data" to screenshotData))
		if (deviceInfo != null) attachments.add(Json("contentType" to "text/plain", "fileName" to "deviceInfo.txt", "data" to deviceInfo))
		if (logData != null) attachments.add(Json("contentType" to "text/plain", "fileName" to "logs.txt", "data" to logData))
		if (previousLogData != null) attachments.add(Json("contentType" to "text/plain", "fileName" to "previousLogs.txt", "data" to previousLogData))
		// When no data is given, the attachments key is left out entirely.
		if (attachments.isNotEmpty()) json["attachments"] = attachments
		Sprint.post(Bryx.httpUrl + "/support", body = JsonBody(json)) { resp -> when (resp) {
			is Response.ConnectionError -> { handleConnectionError(resp, activity) ; onResponse(false) }
			is Response.Failure -> { handleFailure(resp, activity) ; onResponse(false) }
			is Response.Success -> onResponse(true)
		} }
	}

}
