package com.mineza.core.db.dao

import androidx.room.Room
import com.mineza.core.db.AppDatabase
import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.engine.mock.respondError
import io.ktor.client.request.HttpRequestData
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.robolectric.RuntimeEnvironment
import repository.DoorRepo
import repository.RepositoryConfig

/**
 * Shared test setup: an in-memory AppDatabase and a DoorRepo whose client's MockEngine plays the
 * server. The server answers each request with [answer], by default every row of [rows] in the
 * replication body; with [fails] set it answers 500.
 */
class TestServer {
    val rows = mutableMapOf<String, MutableList<Map<String, Any?>>>()
    val requests = mutableListOf<HttpRequestData>()
    var fails = false
    var answer: (HttpRequestData) -> String = { replicationBody() }

    val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
        .allowMainThreadQueries().build()
    val client = HttpClient(MockEngine { request ->
        requests += request
        if (fails) respondError(HttpStatusCode.InternalServerError) else respond(answer(request))
    })
    val repo = DoorRepo(db, RepositoryConfig(ENDPOINT, 1L, client, Json))

    /** Adds a row that the server sends with each pull. */
    fun serve(table: String, vararg columns: Pair<String, Any?>) {
        rows.getOrPut(table) { mutableListOf() } += mapOf(*columns)
    }

    fun replicationBody() = JsonObject(rows.mapValues { (_, tableRows) ->
        JsonArray(tableRows.map { row ->
            JsonObject(row.mapValues { (_, value) ->
                when (value) {
                    is Number -> JsonPrimitive(value)
                    is Boolean -> JsonPrimitive(value)
                    else -> JsonPrimitive(value as String?)
                }
            })
        })
    }).toString()

    /** Writes a row straight into the local database. */
    fun local(table: String, vararg columns: Pair<String, Any?>) = db.openHelper.writableDatabase.execSQL(
        "INSERT INTO $table (${columns.joinToString { it.first }}) VALUES (${columns.joinToString { "?" }})",
        columns.map { it.second }.toTypedArray(),
    )

    /** The value of a request's parameter, as the repository encoded it. */
    fun sent(name: String) = requests.last().url.parameters[name]

    fun enrolments() = ClazzEnrolmentDao_Repo(db, repo, db.clazzEnrolmentDao, client, 1L, ENDPOINT)

    fun courseBlocks() = CourseBlockDao_Repo(db, repo, db.courseBlockDao, client, 1L, ENDPOINT)

    fun permissions() = CoursePermissionDao_Repo(db, repo, db.coursePermissionDao, client, 1L, ENDPOINT)

    fun persons() = PersonDao_Repo(db, repo, db.personDao, client, 1L, ENDPOINT)

    /** The first two values of [flow], with [write] run after the first. */
    suspend fun <T> firstTwo(flow: Flow<T>, write: suspend () -> Unit): List<T> = withTimeout(10_000) {
        val values = flow.produceIn(this)
        val first = values.receive()
        write()
        listOf(first, values.receive()).also { values.cancel() }
    }

    companion object {
        const val ENDPOINT = "http://localhost/"
    }
}
