/*
 * Stand-in for the SDK's API server, which cannot be had here: a small working replacement on
 * 127.0.0.1 that keeps its clients' users in memory and answers under api/v1/ in the
 * {success, data, errors} envelope, each answer computed from what it stored and was sent.
 */
package apiserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.LocalDate
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * [clients] maps each accepted client id to its secret; [port] 0 takes any free port.
 */
class ApiServer(private val clients: Map<String, String>, port: Int = 0) {

    private class ApiError(val status: Int, val code: String, message: String) : Exception(message)

    private class User(val id: Int, val externalUserId: String) {
        var dataSource: String? = null
        var iwsEnabled = false
        var backfill: Pair<LocalDate, LocalDate>? = null
    }

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val users = mutableMapOf<String, User>()

    val url: String
        get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/api/v1/") { exchange -> synchronized(users) { handle(exchange) } }
    }

    fun start(): ApiServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val (status, envelope) = try {
            authorize(exchange)
            val path = exchange.requestURI.path.removePrefix("/api/v1/")
            val body = exchange.requestBody.readBytes().decodeToString()
                .let { if (it.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(it).jsonObject }
            200 to buildJsonObject {
                put("success", true)
                put("data", route(exchange.requestMethod, path, body))
            }
        } catch (e: ApiError) {
            e.status to buildJsonObject {
                put("success", false)
                putJsonArray("errors") { add(buildJsonObject { put("code", e.code); put("message", e.message) }) }
            }
        }
        val bytes = envelope.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /**
     * Recomputes the request's signature from its date, request id and bundle id headers and the
     * client's secret.
     */
    private fun authorize(exchange: HttpExchange) {
        val headers = exchange.requestHeaders
        val credentials = headers.getFirst("Authorization")?.removePrefix("Bearer ")
            ?: throw ApiError(401, "unauthorized", "The request is not signed.")
        val secret = clients[credentials.substringBeforeLast(':')]
            ?: throw ApiError(401, "invalid_client", "Unknown client.")
        val signed = listOf("Date", "X-Request-ID", "X-Bundle-ID").joinToString("\n") { headers.getFirst(it) ?: "" }
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA256")) }
        if (Base64.getEncoder().encodeToString(mac.doFinal(signed.toByteArray())) != credentials.substringAfterLast(':')) {
            throw ApiError(401, "invalid_signature", "The request's signature does not match.")
        }
    }

    private fun route(method: String, path: String, body: JsonObject): JsonElement = when {
        method == "POST" && path == "auth" -> JsonObject(emptyMap())
        method == "POST" && path == "users" -> {
            val externalUserId = body.string("externalUserId")
            val existing = users[externalUserId]
            val user = existing ?: User(users.size + 1, externalUserId).also { users[externalUserId] = it }
            user.toJson(isNewlyCreated = existing == null)
        }
        method == "GET" && path.startsWith("users/") -> user(path.removePrefix("users/")).toJson(false)
        method == "PUT" && path == "iws/toggle" -> {
            user(body.string("externalUserId")).iwsEnabled = body.getValue("isEnabled").jsonPrimitive.booleanOrNull!!
            JsonObject(emptyMap())
        }
        method == "GET" && path.startsWith("iws/status/") -> {
            val user = user(path.removePrefix("iws/status/"))
            // The IWS window is the week that ends today.
            val today = LocalDate.now()
            buildJsonObject {
                put("isEnabled", user.iwsEnabled)
                put("startDate", today.minusDays(6).toString())
                put("endDate", today.toString())
                put("dataSource", user.dataSource)
            }
        }
        method == "PUT" && path == "data_sources" -> setDataSource(body)
        method == "POST" && path == "iws/sync" -> iwsSync(body)
        method == "POST" && path == "garmin_backfill" -> backfill(body)
        method == "POST" && path == "sync" -> sync(body)
        else -> throw ApiError(404, "not_found", "No such endpoint: $method $path")
    }

    private fun setDataSource(body: JsonObject): JsonElement {
        val user = user(body.string("externalUserId"))
        val source = body.string("dataSource")
        user.dataSource = source
        return buildJsonObject {
            if (source == "fitbit" || source == "garmin") {
                put("status", "pending_auth")
                put("authUrl", "${url}api/v1/oauth/$source?user=${user.id}")
            } else {
                put("status", "active")
                put("authUrl", JsonNull)
            }
        }
    }

    /**
     * Warns on each day whose resting heart rate is 10 or more above the mean of the days that have
     * one ("high" when that night's sleep was also under 6 hours, else "medium"), and on each night
     * of under 6 hours' sleep alone ("low").
     */
    private fun iwsSync(body: JsonObject): JsonElement {
        user(body.string("externalUserId"))
        val start = LocalDate.parse(body.string("startDate"))
        val days = body["data"]?.jsonArray?.map { it.jsonObject } ?: emptyList()
        val rates = days.map { it.number("rhr") ?: 0.0 }.filter { it > 0 }
        val mean = rates.average()
        return buildJsonObject {
            putJsonArray("data") {
                days.forEachIndexed { index, day ->
                    val highRate = rates.isNotEmpty() && (day.number("rhr") ?: 0.0) >= mean + 10
                    val shortSleep = (day.number("sleep") ?: 0.0).let { it > 0 && it < 6 }
                    val level = when {
                        highRate && shortSleep -> "high"
                        highRate -> "medium"
                        shortSleep -> "low"
                        else -> return@forEachIndexed
                    }
                    add(buildJsonObject {
                        put("warningDate", start.plusDays(index.toLong()).toString())
                        put("warningLevel", level)
                    })
                }
            }
        }
    }

    /**
     * A Garmin backfill reaches back at most 90 days, once per user.
     */
    private fun backfill(body: JsonObject): JsonElement {
        val user = user(body.string("externalUserId"))
        val range = LocalDate.parse(body.string("startDate")) to LocalDate.parse(body.string("endDate"))
        when {
            user.dataSource == null -> throw ApiError(400, "no_data_source", "The user has no data source.")
            user.backfill != null -> throw ApiError(409, "backfill_duplicated", "The user already has a backfill.")
            range.first.plusDays(90) < range.second -> throw ApiError(400, "bam_error", "Garmin backfills at most 90 days.")
        }
        user.backfill = range
        return JsonObject(emptyMap())
    }

    /**
     * One record a day, with the values sent for it; a manual day's value is its sleep.
     */
    private fun sync(body: JsonObject): JsonElement {
        val user = user(body.string("externalUserId"))
        if (user.dataSource == null) throw ApiError(400, "no_data_source", "The user has no data source.")
        val start = LocalDate.parse(body.string("startDate"))
        val end = LocalDate.parse(body.string("endDate"))
        val days = body["data"]?.jsonArray ?: JsonArray(emptyList())
        return buildJsonObject {
            putJsonArray("data") {
                generateSequence(start) { it.plusDays(1) }.takeWhile { it <= end }.forEachIndexed { index, date ->
                    val day = days.getOrNull(index)?.jsonObject ?: JsonObject(emptyMap())
                    add(buildJsonObject {
                        put("date", date.toString())
                        put("appUserId", user.id)
                        put("steps", day.number("steps")?.toInt())
                        put("rhr", day.number("rhr")?.toInt())
                        put("kcal", day.number("kcal")?.toInt())
                        put("sleep", day.number("sleep") ?: day.number("manualSleep"))
                        put("stress", JsonNull)
                        put("pulse", day.number("pulse"))
                        put("stressDurationData", buildJsonObject {
                            listOf("low", "high", "rest", "medium").forEach { put(it, JsonNull) }
                        })
                        put("bioAgeReduction", JsonNull)
                        put("id", "${user.id}-$date")
                    })
                }
            }
        }
    }

    private fun user(externalUserId: String): User =
        users[externalUserId] ?: throw ApiError(404, "user_not_found", "No user $externalUserId.")

    private fun User.toJson(isNewlyCreated: Boolean) = buildJsonObject {
        put("id", id.toString())
        put("externalUserId", externalUserId)
        put("dataSource", dataSource)
        put("isNewlyCreated", isNewlyCreated)
        put("isIWSEnabled", iwsEnabled)
        put("isClientIWSEnabled", true)
    }

    private fun JsonObject.string(key: String): String =
        (this[key] as? JsonPrimitive)?.content ?: throw ApiError(400, "invalid_request", "$key is missing.")

    private fun JsonObject.number(key: String): Double? = (this[key] as? JsonPrimitive)?.doubleOrNull
}
