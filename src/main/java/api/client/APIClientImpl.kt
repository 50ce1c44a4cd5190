package api.client

import co.touchlab.kermit.Logger
import app.config.Config
import app.context.SdkContext
import device.IdGenerator
import device.Signer
import errors.ApiException
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.appendPathSegments
import io.ktor.http.contentType
import io.ktor.http.headers
import io.ktor.http.toHttpDate
import io.ktor.serialization.kotlinx.json.json
import io.ktor.util.date.GMTDate
import java.io.IOException
import kotlinx.datetime.TimeZone
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import models.BaseResponse
import models.CreateUserRequest
import models.GarminBackfillRequest
import models.GarminBackfillResponse
import models.InitResponse
import models.IwsStatusResponse
import models.IwsSyncResult
import models.SetDataSourceApiResponse
import models.SetDataSourceRequest
import models.SyncAPIRequest
import models.SyncIWSAPIRequest
import models.SyncResponseRemote
import models.ToggleIWSRequest
import models.UserResponse
import models.ValidateRequest
import platform.Platform

/**
 * Default [ApiClient] implementation backed by Ktor.
 *
 * Wires up content negotiation, request retry, HTTP logging, and default request
 * settings (base URL, JSON content type, user-agent with SDK version + platform).
 * The base URL is set via [setApiUrl] and must be set before the first request.
 */
internal class APIClientImpl(
	private val logger: Logger,
	private val context: SdkContext,
	private val config: Config,
	private val platform: Platform,
) : ApiClient,
	IwsApi {

	private lateinit var apiUrl: String

	/**
	 * Read once at construction, so every request sends this zone even if the device zone changes
	 * later.
	 */
	private val timeZone: TimeZone = TimeZone.currentSystemDefault()

	private val json: Json = Json {
		// Unknown fields in the envelope or the typed models are ignored instead of failing
		// decoding.
		ignoreUnknownKeys = true
	}

	private val httpClient: HttpClient = HttpClient() {
		// Non-2xx responses do not throw here; request() turns status and envelope into
		// ApiException itself.
		expectSuccess = false

		install(ContentNegotiation) {
			json(json)
		}

		install(HttpRequestRetry) {
			// Up to 2 retries, so at most 3 attempts, only for 5xx responses or IOException, with
			// exponentially growing delays.
			maxRetries = 2
			retryIf { _, response ->
				response.status.value in 500..599
			}
			retryOnExceptionIf { _, cause ->
				cause is IOException
			}
			exponentialDelay()
		}

		install(Logging) {
			this.logger = object : io.ktor.client.plugins.logging.Logger {
				override fun log(message: String) {
					this@APIClientImpl.logger.d { message }
				}
			}
			this.level = LogLevel.ALL
			// LogLevel.ALL logs headers, so the Authorization header, which carries the token and
			// signature, is masked.
			sanitizeHeader { header -> header == HttpHeaders.Authorization }
		}

		defaultRequest {
			// This block runs for each request and reads the lateinit apiUrl, so a request before
			// setApiUrl throws UninitializedPropertyAccessException.
			url(apiUrl)
			contentType(ContentType.Application.Json)
			headers {
				header(HttpHeaders.UserAgent, "HealthSDK/${config.sdkVersion} (${platform.name})")
			}
		}
	}

	override fun setApiUrl(apiUrl: String) {
		this.apiUrl = if (!apiUrl.endsWith("/")) "$apiUrl/" else apiUrl
	}

	override suspend fun fetchUserIWSStatus(externalUserId: String): IwsStatusResponse {
		val response = request(HttpMethod.Get, "iws/status/$externalUserId", null)
		// The envelope's data element is turned back into JSON text and decoded as the typed
		// model.
		val body: String = response.toString()

		return json.decodeFromString<IwsStatusResponse>(body)
	}

	override suspend fun syncIWS(request: SyncIWSAPIRequest): IwsSyncResult {
		val response = request(HttpMethod.Post, "iws/sync", request)
		val body: String = response.toString()

		return json.decodeFromString<IwsSyncResult>(body)
	}

	override suspend fun createUser(request: CreateUserRequest): UserResponse {
		val response = request(HttpMethod.Post, "users", request)
		val body: String = response.toString()

		return json.decodeFromString<UserResponse>(body)
	}

	override suspend fun setDataSource(request: SetDataSourceRequest): SetDataSourceApiResponse {
		val response = request(HttpMethod.Put, "data_sources", request)
		val body: String = response.toString()

		return json.decodeFromString<SetDataSourceApiResponse>(body)
	}

	override suspend fun fetchUser(externalUserId: String): UserResponse {
		val response = request(HttpMethod.Get, "users/$externalUserId", null)
		val body: String = response.toString()

		return json.decodeFromString<UserResponse>(body)
	}

	override suspend fun toggleIWS(request: ToggleIWSRequest): BaseResponse {
		val response = request(HttpMethod.Put, "iws/toggle", request)
		val body: String = response.toString()

		return json.decodeFromString<BaseResponse>(body)
	}

	override suspend fun auth(request: ValidateRequest): InitResponse {
		val response = request(HttpMethod.Post, "auth", request)
		val body: String = response.toString()

		return json.decodeFromString<InitResponse>(body)
	}

	override suspend fun requestGarminBackfill(request: GarminBackfillRequest): GarminBackfillResponse {
		val response = request(HttpMethod.Post, "garmin_backfill", request)
		val body: String = response.toString()

		return json.decodeFromString<GarminBackfillResponse>(body)
	}

	override suspend fun sync(request: SyncAPIRequest): SyncResponseRemote {
		val response = request(HttpMethod.Post, "sync", request)
		val body: String = response.toString()

		return json.decodeFromString<SyncResponseRemote>(body)
	}

	/**
	 * Builds and executes a request against `api/v1/<path>` and returns the `data`
	 * of the response envelope, translating failures into [ApiException].
	 *
	 * Every request carries the current time zone as a `tz` query parameter, a
	 * request id and a date header. When the context holds credentials, the request
	 * is also signed and authorized with them.
	 *
	 * A 5xx response becomes an `internal_server_error`; an unsuccessful envelope
	 * throws its errors; an [IOException] becomes a `network_error` wrapping it.
	 */
	private suspend fun request(
		method: HttpMethod,
		path: String,
		body: Any?,
	): JsonElement {
		try {
			val response: HttpResponse = httpClient.request {
				this.method = method

				url {
					appendPathSegments("api", "v1", path)
					parameters.append("tz", timeZone.toString())
				}

				headers {
					// The same request id and date go into both the headers and the signed string,
					// so all three must stay consistent.
					val requestId = IdGenerator.generate()
					header(HttpHeaders.XRequestId, requestId)
					val date = GMTDate().toHttpDate()
					header(HttpHeaders.Date, date)
					if (context.hasCredentials()) {
						val (token, secret, bundleId) = context.credentials()
						// Signature covers the date, the request id and the bundle id.
						val signature = Signer.sign(secret, date + "\n" + requestId + "\n" + bundleId)
						header("SigVer", "1")
						header("X-Bundle-ID", bundleId)
						header(HttpHeaders.Authorization, "Bearer $token:$signature")
					}
				}

				if (body != null) {
					setBody(body)
				}
			}

			val statusCode = response.status.value
			// Checked before reading the envelope, so after retries run out, a 5xx always becomes
			// internal_server_error whatever its body holds.
			if (statusCode in 500..599) {
				throw ApiException(
					error = ErrorDetails(
						code = "internal_server_error",
						message =
							"An unexpected error has occurred on the server. Please try again later. If the issue persists please contact support for assistance.",
					),
				)
			}

			logger.d { "API Response: ${response.body<APIResponse?>()}" }

			val apiResponse = response.body<APIResponse?>()
			// A missing envelope or one where success is not true throws its errors, if it has any.
			if (apiResponse?.success != true) {
				throw ApiException(apiResponse?.errors.orEmpty())
			}
			return apiResponse.data
		} catch (e: IOException) {
			throw ApiException(
				error = ErrorDetails(
					code = "network_error",
					message =
						"An error has occurred during communication with the server. Client may have unstable network.",
				),
				cause = e,
			)
		}
	}
}
