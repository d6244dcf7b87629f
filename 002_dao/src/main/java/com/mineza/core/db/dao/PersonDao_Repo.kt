/*
 * Wraps a PersonDao so that reads can consult a remote server as well as the local database, while
 * writes run through withTransaction tagged with the Person table. Most lookups build a GET
 * request with HttpStatement, configure it from _repo.config, JSON-encode each argument into a
 * query parameter, execute it and hand the response to replicate with _db, then read the answer
 * from the wrapped _dao. The flow methods give that request block to FlowHelper.asRepoFlow next to
 * the local flow, and the paging method gives it to repoPagingSource with each page's load
 * parameters. countUsername instead decodes the server's body itself, and findByUidFlow and
 * findAll go straight to _dao.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import androidx.room.RoomDatabase
import com.mineza.lib.db.composites.PersonAndPicture
import com.mineza.lib.db.composites.PersonNames
import com.mineza.lib.db.entities.Person
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import paging.repoPagingSource
import paging.requireSuccess
import paging.setPagingParams
import replication.replicate
import replication.withTransaction
import repoflow.FlowHelper
import repository.DoorRepo
import request.configure
import request.setRepo

/**
 * _dao answers local reads and writes, _db is the database that server responses are replicated
 * into, and _repo supplies the configuration and JSON format used by every request built here.
 */
class PersonDao_Repo(
    val _db: RoomDatabase,
    val _repo: DoorRepo,
    val _dao: PersonDao,
    val _httpClient: HttpClient,
    private val _clientId: Long,
    private val _endpoint: String,
) : PersonDao() {
    /**
     * One FlowHelper bound to _repo is shared by both flow methods,
     * findByUidWithDisplayDetailsFlow and getNamesByUid.
     */
    val helper = FlowHelper(_repo)

    /**
     * The insert runs inside withTransaction for the Person table, and the returned Long comes
     * from _dao.insert as the block's result.
     */
    override suspend fun insert(entity: Person): Long {
        return withTransaction(_repo, "Person") {
            _dao.insert(entity)
        }
    }

    // Answered by the server only; request failures are logged and rethrown
    override suspend fun countUsername(username: String): Int {
        // Nothing is written locally here: the body text is decoded as a JSON Int, so a
        // non-numeric body throws at decodeFromString, which sits outside the try block and so is
        // not logged by it.
        val repo = _repo
        val path = "PersonDao/countUsername"
        val json = _repo.config.json
        val deserializer = Int.serializer()
        val text: String
        try {
            // This call takes its client from _repo.config.httpClient, while the other requests in this
            // class use _httpClient.
            val client = repo.config.httpClient
            val response = HttpStatement(HttpRequestBuilder().also { req ->
                req.configure(
                    _repo.config,
                    "PersonDao/countUsername"
                )
                req.setRepo(_repo)
                // no-store asks HTTP caches not to keep the response, so each call goes to the
                // server rather than reusing an earlier answer.
                req.header("cache-control", "no-store")
                // Parameters are JSON-encoded, so a username ann is sent as "ann" with its quotes,
                // while a Long uid of 42 is sent as 42.
                req.parameter("username",
                    _repo.config.json.encodeToString(
                        String.serializer(),
                        username
                    ))
                req.method = HttpMethod.Get
            }, client).execute()
            text = response.bodyAsText()
        } catch (ex: Exception) {
            // A warning is logged and the exception rethrown, so the caller sees the failure;
            // there is no local fallback for this count.
            Napier.w(throwable = ex, tag = "DoorLog") { "$path: request to $repo failed" }
            throw ex
        }
        return json.decodeFromString(deserializer, text)
    }

    // Replicates the server's result into the local database, then answers from the local DAO
    override suspend fun findByUidAsync(uid: Long): Person? {
        val repo = _repo
        val path = "PersonDao/findByUidAsync"
        try {
            val response = HttpStatement(HttpRequestBuilder().also { req ->
                req.configure(
                    _repo.config,
                    "PersonDao/findByUidAsync"
                )
                req.setRepo(_repo)
                req.header("cache-control", "no-store")
                req.parameter("uid",
                    _repo.config.json.encodeToString(
                        Long.serializer(),
                        uid
                    ))
                req.method = HttpMethod.Get
            }, _httpClient).execute()
            // Replication comes before the local read below, so rows the server returned can be
            // found by _dao.findByUidAsync in the same call.
            replicate(_db, response, _repo.config.json)
        } catch (ex: Exception) {
            // A failed request or replication is only logged at error level and not rethrown, so
            // an offline client still gets whatever _dao holds, or null when no row matches.
            Napier.e(throwable = ex, tag = "DoorLog") { "$path: replication from $repo failed" }
        }
        return _dao.findByUidAsync(uid)
    }

    override fun findByUidWithDisplayDetailsFlow(
        personUid: Long,
        accountPersonUid: Long
    ): Flow<PersonWithDisplayDetails?> {
        // The block given to asRepoFlow returns no value of its own; it only requests and
        // replicates, and it catches its own exceptions, so network failures are logged here and
        // not passed to asRepoFlow.
        return helper.asRepoFlow(_dao.findByUidWithDisplayDetailsFlow(personUid, accountPersonUid)) {
            val repo = _repo
            val path = "PersonDao/findByUidWithDisplayDetailsFlow"
            try {
                val response = HttpStatement(HttpRequestBuilder().also { req ->
                    req.configure(
                        _repo.config,
                        "PersonDao/findByUidWithDisplayDetailsFlow"
                    )
                    req.setRepo(_repo)
                    req.header("cache-control", "no-store")
                    req.parameter("personUid",
                        _repo.config.json.encodeToString(
                            Long.serializer(),
                            personUid
                        ))
                    // Each argument becomes its own query parameter, named exactly as in the
                    // method signature.
                    req.parameter("accountPersonUid",
                        _repo.config.json.encodeToString(
                            Long.serializer(),
                            accountPersonUid
                        ))
                    req.method = HttpMethod.Get
                }, _httpClient).execute()
                replicate(_db, response, _repo.config.json)
            } catch (ex: Exception) {
                Napier.e(throwable = ex, tag = "DoorLog") { "$path: replication from $repo failed" }
            }
        }
    }

    /**
     * Follows the same fetch, replicate, then read order as findByUidAsync, with the same uid
     * parameter but its own configured path.
     */
    override suspend fun findByUidWithPicture(uid: Long): PersonAndPicture? {
        val repo = _repo
        val path = "PersonDao/findByUidWithPicture"
        try {
            val response = HttpStatement(HttpRequestBuilder().also { req ->
                req.configure(
                    _repo.config,
                    "PersonDao/findByUidWithPicture"
                )
                req.setRepo(_repo)
                req.header("cache-control", "no-store")
                req.parameter("uid",
                    _repo.config.json.encodeToString(
                        Long.serializer(),
                        uid
                    ))
                req.method = HttpMethod.Get
            }, _httpClient).execute()
            replicate(_db, response, _repo.config.json)
        } catch (ex: Exception) {
            Napier.e(throwable = ex, tag = "DoorLog") { "$path: replication from $repo failed" }
        }
        return _dao.findByUidWithPicture(uid)
    }

    /**
     * No request is made here; the flow reflects only what the local database holds.
     */
    override fun findByUidFlow(uid: Long): Flow<Person?> {
        return _dao.findByUidFlow(uid)
    }

    override fun findPersonsWithPermissionAsPagingSource(
        timestamp: Long,
        excludeClazz: Long,
        excludeSelected: List<Long>,
        accountPersonUid: Long,
        sortOrder: Int,
        searchText: String?
    ): PagingSource<Int, PersonDetailPresenterField> {
        // repoPagingSource receives the local paging source built from the same arguments, plus a
        // block run with each page's loadParams.
        return repoPagingSource(_repo,
            "PersonDao/findPersonsWithPermissionAsPagingSource",
            _dao.findPersonsWithPermissionAsPagingSource(timestamp, excludeClazz, excludeSelected,
                accountPersonUid, sortOrder, searchText)) { loadParams ->
            val repo = _repo
            val path = "PersonDao/findPersonsWithPermissionAsPagingSource"
            try {
                val response = HttpStatement(HttpRequestBuilder().also { req ->
                    req.configure(_repo.config, "PersonDao/findPersonsWithPermissionAsPagingSource")
                    req.setRepo(_repo)
                    req.header("cache-control", "no-store")
                    req.parameter("timestamp",
                        _repo.config.json.encodeToString(
                            Long.serializer(),
                            timestamp
                        ))
                    req.parameter("excludeClazz",
                        _repo.config.json.encodeToString(
                            Long.serializer(),
                            excludeClazz
                        ))
                    // The list is sent as one JSON array, so listOf(3L, 7L) becomes [3,7] and an
                    // empty list becomes [].
                    req.parameter("excludeSelected",
                        _repo.config.json.encodeToString(
                            ListSerializer(Long.serializer()),
                            excludeSelected
                        ))
                    req.parameter("accountPersonUid",
                        _repo.config.json.encodeToString(
                            Long.serializer(),
                            accountPersonUid
                        ))
                    req.parameter("sortOrder",
                        _repo.config.json.encodeToString(
                            Int.serializer(),
                            sortOrder
                        ))
                    // With the nullable serializer a null searchText is sent as the JSON literal
                    // null, not left out of the query.
                    req.parameter("searchText",
                        _repo.config.json.encodeToString(
                            String.serializer().nullable,
                            searchText
                        ))
                    // loadParams is encoded with Int.serializer().nullable to match the Int key of
                    // PagingSource<Int, ...>, where a refresh load can carry a null key.
                    setPagingParams(req, _repo.config.json, Int.serializer().nullable, loadParams)
                    req.method = HttpMethod.Get
                }, _httpClient).execute()
                replicate(_db, response, _repo.config.json)
                // requireSuccess runs after replicate, and unlike the other reads this block
                // rethrows after logging, so a failed page load reaches repoPagingSource instead
                // of being swallowed.
                requireSuccess(response)
            } catch (ex: Exception) {
                Napier.e(throwable = ex, tag = "DoorLog") { "$path: replication from $repo failed" }
                throw ex
            }
        }
    }

    override fun getNamesByUid(uid: Long): Flow<PersonNames?> {
        // Same request and replicate block as getNamesByUidAsync, but attached to the local names
        // flow through the shared helper.
        return helper.asRepoFlow(_dao.getNamesByUid(uid)) {
            val repo = _repo
            val path = "PersonDao/getNamesByUid"
            try {
                val response = HttpStatement(HttpRequestBuilder().also { req ->
                    req.configure(_repo.config, "PersonDao/getNamesByUid")
                    req.setRepo(_repo)
                    req.header("cache-control", "no-store")
                    req.parameter("uid", _repo.config.json.encodeToString(
                        Long.serializer(),
                        uid))
                    req.method = HttpMethod.Get
                }, _httpClient).execute()
                replicate(_db, response, _repo.config.json)
            } catch (ex: Exception) {
                Napier.e(throwable = ex, tag = "DoorLog") { "$path: replication from $repo failed" }
            }
        }
    }

    /**
     * Suspend counterpart of getNamesByUid: one request and replication, then a single local read
     * instead of an observed flow.
     */
    override suspend fun getNamesByUidAsync(uid: Long): PersonNames? {
        val repo = _repo
        val path = "PersonDao/getNamesByUidAsync"
        try {
            val response = HttpStatement(HttpRequestBuilder().also { req ->
                req.configure(
                    _repo.config,
                    "PersonDao/getNamesByUidAsync"
                )
                req.setRepo(_repo)
                req.header("cache-control", "no-store")
                req.parameter("uid",
                    _repo.config.json.encodeToString(
                        Long.serializer(),
                        uid
                    ))
                req.method = HttpMethod.Get
            }, _httpClient).execute()
            replicate(_db, response, _repo.config.json)
        } catch (ex: Exception) {
            Napier.e(throwable = ex, tag = "DoorLog") { "$path: replication from $repo failed" }
        }
        return _dao.getNamesByUidAsync(uid)
    }


    override suspend fun insertList(entities: List<Person>) {
        // The whole list goes to _dao.insertList inside a single withTransaction block for the
        // Person table, rather than one block per entity.
        withTransaction(_repo, "Person") {
            _dao.insertList(entities)
        }
    }

    /**
     * Served only from _dao; no server request is made.
     */
    override suspend fun findAll(uids: List<Long>): List<com.mineza.lib.db.entities.Person> {
        return _dao.findAll(uids)
    }

    override suspend fun updatePerson(person: com.mineza.lib.db.entities.Person): Int {
        // The Int handed back is the value returned by _dao.updatePerson, passed out through
        // withTransaction for the Person table.
        return withTransaction(_repo, "Person") {
            _dao.updatePerson(person)
        } as Int
    }

    override suspend fun countByPermission(
        uid: Long,
        value: String,
        time: Long,
    ): Int {
        // Although this only counts, it still goes through withTransaction tagged Person, and the
        // count itself comes from _dao.countByPermission.
        return withTransaction(_repo, "Person") {
            _dao.countByPermission(uid, value, time)
        } as Int
    }
}
