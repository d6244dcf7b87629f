/*
 * Wraps a local CourseBlockDao so that most reads first pull matching rows from a server and then
 * answer from the local database. Each remote read builds an HTTP GET whose path names the DAO and
 * method, JSON-encodes every argument as a query parameter, sends it with httpClient and passes
 * the response to replicate, which writes it into db. Suspend reads return the local query's
 * result afterwards, while Flow reads hand the local Flow and the fetch block to
 * FlowHelper.asRepoFlow. Request or replication exceptions are logged and swallowed, so callers
 * still get local data. Writes and a few lookups never contact the server.
 */
package com.mineza.core.db.dao

import database.DoorDatabase
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import kotlinx.serialization.builtins.serializer
import replication.replicate
import replication.withTransaction
import repoflow.FlowHelper
import repository.DoorRepo
import request.configure
import request.setRepo

/**
 * The private uid property is shadowed inside every method that declares its own uid parameter, so
 * uid there always means the argument.
 */
class CourseBlockDao_Repo(
    _db: DoorDatabase,
    _repo: DoorRepo,
    _dao: CourseBlockDao,
    _httpClient: HttpClient,
    private val uid : Long,
    private val _endpoint: String
) : CourseBlockDao() {

    /**
     * Answers only from the local dao, so a block that has not yet been replicated reports false.
     */
    override suspend fun hasCourseBlock(uid: Long): Boolean {
        return dao.hasCourseBlock(uid)
    }

    /**
     * Target database that replicate writes fetched rows into.
     */
    val db: DoorDatabase = _db

    /**
     * Supplies config (Json format, request setup) to every request and is the transaction target
     * for writes.
     */
    val repo: DoorRepo = _repo

    val dao: CourseBlockDao = _dao

    val httpClient: HttpClient = _httpClient

    /**
     * Property initializers run top to bottom, so repo must stay declared above this line or
     * FlowHelper would receive an uninitialized value.
     */
    val flowHelper: FlowHelper = FlowHelper(repo)

    /**
     * Returns the local query's Flow wrapped by asRepoFlow, with the lambda below as its server
     * fetch; all five filter arguments go to both the local query and the request.
     */
    override fun findAllCourseBlockByClazzUidAsFlow(
        clazzUid: Long,
        includeInactive: Boolean,
        includeHidden: Boolean,
        hideUntilFilterTime: Long,
        accountPersonUid: Long
    ): kotlinx.coroutines.flow.Flow<List<com.mineza.lib.db.entities.CourseBlock>> {
        // The block fetches matching rows from the server and replicates them into the local database
        return flowHelper.asRepoFlow(dao.findAllCourseBlockByClazzUidAsFlow(clazzUid, includeInactive, includeHidden, hideUntilFilterTime, accountPersonUid)) {
                    // Any Exception from building, sending or replicating is caught and logged
                    // under the DoorLog tag, so a failed fetch never breaks the Flow of local
                    // rows.
                    try  {
                        val _httpReq = HttpRequestBuilder().apply {
                                // The path string must match this method's name; each method here
                                // passes its own "CourseBlockDao/<method>" value.
                                configure(repo.config, "CourseBlockDao/findAllCourseBlockByClazzUidAsFlow")

                                setRepo(repo)
                                // no-store keeps HTTP caches from storing or reusing the response,
                                // so replication works on a fresh server answer.
                                header("cache-control", "no-store")
                                // Values are JSON-encoded with repo's Json, so clazzUid 42 is sent
                                // as 42 and includeInactive true as true.
                                parameter("clazzUid", repo.config.json.encodeToString(Long.serializer(), clazzUid))
                                parameter("includeInactive", repo.config.json.encodeToString(Boolean.serializer(), includeInactive))
                                parameter("includeHidden", repo.config.json.encodeToString(Boolean.serializer(), includeHidden))
                                parameter("hideUntilFilterTime", repo.config.json.encodeToString(Long.serializer(), hideUntilFilterTime))
                                parameter("accountPersonUid", repo.config.json.encodeToString(Long.serializer(), accountPersonUid))
                                method = HttpMethod.Get
                        }
                        // The response body is not read here; replicate consumes it using the same
                        // Json config as the request.
                        val _httpResponse = HttpStatement(_httpReq, httpClient).execute()
                        replicate(db, _httpResponse, repo.config.json)
                    }catch (e: Exception) {
                        Napier.e(throwable = e, tag = "DoorLog") { "$repo: exception replicating CourseBlockDao/findAllCourseBlockByClazzUidAsFlow" }
                    }
                }
    }

    /**
     * Fetch and replicate happen before the local query, so the returned list already contains any
     * rows the server just sent.
     */
    override suspend fun findAllCourseBlockByClazzUidAsync(clazzUid: Long,
        includeInactive: Boolean): List<com.mineza.lib.db.entities.CourseBlock>{
        try  {
            val _httpReq = HttpRequestBuilder().apply {
                    configure(repo.config, "CourseBlockDao/findAllCourseBlockByClazzUidAsync")

                    setRepo(repo)
                    header("cache-control", "no-store")
                    parameter("clazzUid", repo.config.json.encodeToString(Long.serializer(), clazzUid))
                    parameter("includeInactive", repo.config.json.encodeToString(Boolean.serializer(), includeInactive))
                    method = HttpMethod.Get
            }
            val _httpResponse = HttpStatement(_httpReq, httpClient).execute()
            replicate(db, _httpResponse, repo.config.json)
        }catch (e: Exception) {
            // On failure only the log entry is written; execution falls through to the local
            // query.
            Napier.e(throwable = e, tag = "DoorLog") { "$repo: exception replicating CourseBlockDao/findAllCourseBlockByClazzUidAsync" }
        }
        // Runs whether or not the fetch succeeded, so offline calls return whatever is stored
        // locally.
        return dao.findAllCourseBlockByClazzUidAsync(clazzUid, includeInactive)
    }

    /**
     * Same fetch-then-watch pattern as above, filtered only by clazzUid.
     */
    override fun findByClazzUidAsFlow(clazzUid: Long): kotlinx.coroutines.flow.Flow<List<com.mineza.lib.db.entities.CourseBlock>> {
        return flowHelper.asRepoFlow(dao.findByClazzUidAsFlow(clazzUid)) {
                    try  {
                        val _httpReq = HttpRequestBuilder().apply {
                                configure(repo.config, "CourseBlockDao/findByClazzUidAsFlow")

                                setRepo(repo)
                                header("cache-control", "no-store")
                                parameter("clazzUid", repo.config.json.encodeToString(Long.serializer(), clazzUid))
                                method = HttpMethod.Get
                        }
                        val _httpResponse = HttpStatement(_httpReq, httpClient).execute()
                        replicate(db, _httpResponse, repo.config.json)
                    }catch (e: Exception) {
                        Napier.e(throwable = e, tag = "DoorLog") { "$repo: exception replicating CourseBlockDao/findByClazzUidAsFlow" }
                    }
                }
    }

    /**
     * Returns null when neither the server nor the local database yields a block with this
     * sourcedId for the given account.
     */
    override suspend fun findBySourcedId(sourcedId: String,
        accountPersonUid: Long): com.mineza.lib.db.entities.CourseBlock?{
        try  {
            val _httpReq = HttpRequestBuilder().apply {
                    configure(repo.config, "CourseBlockDao/findBySourcedId")

                    setRepo(repo)
                    header("cache-control", "no-store")
                    // Strings are JSON-encoded too, so sourcedId abc is sent as "abc" including
                    // the quote characters.
                    parameter("sourcedId", repo.config.json.encodeToString(String.serializer(), sourcedId))
                    parameter("accountPersonUid", repo.config.json.encodeToString(Long.serializer(), accountPersonUid))
                    method = HttpMethod.Get
            }
            val _httpResponse = HttpStatement(_httpReq, httpClient).execute()
            replicate(db, _httpResponse, repo.config.json)
        }catch (e: Exception) {
            Napier.e(throwable = e, tag = "DoorLog") { "$repo: exception replicating CourseBlockDao/findBySourcedId" }
        }
        return dao.findBySourcedId(sourcedId, accountPersonUid)
    }

    /**
     * The Flow emits null while no local row with this uid exists, including before replication
     * completes.
     */
    override fun findByUidWithPictureAsFlow(uid: Long): kotlinx.coroutines.flow.Flow<com.mineza.lib.db.entities.CourseBlock?> {
        return flowHelper.asRepoFlow(dao.findByUidWithPictureAsFlow(uid)) {
                    try  {
                        val _httpReq = HttpRequestBuilder().apply {
                                configure(repo.config, "CourseBlockDao/findByUidWithPictureAsFlow")

                                setRepo(repo)
                                header("cache-control", "no-store")
                                parameter("uid", repo.config.json.encodeToString(Long.serializer(), uid))
                                method = HttpMethod.Get
                        }
                        val _httpResponse = HttpStatement(_httpReq, httpClient).execute()
                        replicate(db, _httpResponse, repo.config.json)
                    }catch (e: Exception) {
                        Napier.e(throwable = e, tag = "DoorLog") { "$repo: exception replicating CourseBlockDao/findByUidWithPictureAsFlow" }
                    }
                }
    }

    /**
     * Local lookup only; no server request is made.
     */
    override suspend fun findClazzUid(uid: Long): Long {
        return dao.findClazzUid(uid)
    }

    /**
     * Local lookup only, returning null when no row matches both uid and clazzUid.
     */
    override suspend fun findUidAndClazzUid(uid: Long,
        clazzUid: Long): com.mineza.lib.db.composites.CourseBlockUidAndClazzUid?{
        return dao.findUidAndClazzUid(uid, clazzUid)
    }

    /**
     * Keyed by postUid, so the server is asked for the block and class linked to that discussion
     * post before the local lookup runs.
     */
    override suspend fun findCourseBlockAndClazzUidByDiscussionPostUid(postUid: Long): com.mineza.lib.db.composites.CourseBlockUidAndClazzUid?{
        try  {
            val _httpReq = HttpRequestBuilder().apply {
                    configure(repo.config, "CourseBlockDao/findCourseBlockAndClazzUidByDiscussionPostUid")

                    setRepo(repo)
                    header("cache-control", "no-store")
                    parameter("postUid", repo.config.json.encodeToString(Long.serializer(), postUid))
                    method = HttpMethod.Get
            }
            val _httpResponse = HttpStatement(_httpReq, httpClient).execute()
            replicate(db, _httpResponse, repo.config.json)
        }catch (e: Exception) {
            Napier.e(throwable = e, tag = "DoorLog") { "$repo: exception replicating CourseBlockDao/findCourseBlockAndClazzUidByDiscussionPostUid" }
        }
        // Returns null if the post's block is still absent locally after the fetch attempt.
        return dao.findCourseBlockAndClazzUidByDiscussionPostUid(postUid)
    }

    /**
     * Emits the block linked to the assignment, refreshing via the fetch block below.
     */
    override fun findCourseBlockByAssignmentUid(assignmentUid: Long): kotlinx.coroutines.flow.Flow<com.mineza.lib.db.entities.CourseBlock?> {
        return flowHelper.asRepoFlow(dao.findCourseBlockByAssignmentUid(assignmentUid)) {
                    try  {
                        val _httpReq = HttpRequestBuilder().apply {
                                configure(repo.config, "CourseBlockDao/findCourseBlockByAssignmentUid")

                                setRepo(repo)
                                header("cache-control", "no-store")
                                parameter("assignmentUid", repo.config.json.encodeToString(Long.serializer(), assignmentUid))
                                method = HttpMethod.Get
                        }
                        val _httpResponse = HttpStatement(_httpReq, httpClient).execute()
                        replicate(db, _httpResponse, repo.config.json)
                    }catch (e: Exception) {
                        Napier.e(throwable = e, tag = "DoorLog") { "$repo: exception replicating CourseBlockDao/findCourseBlockByAssignmentUid" }
                    }
                }
    }

    override suspend fun upsertCourseBlocks(blocks: List<com.mineza.lib.db.entities.CourseBlock>){
        // Runs the local upsert inside withTransaction for the CourseBlock table; no HTTP request
        // is sent, and the call returns once the block finishes.
        return withTransaction(repo, "CourseBlock") {


            dao.upsertCourseBlocks(blocks)
        }
    }

    override suspend fun updateVisibility(uid: Long,
        hidden: Boolean,
        time: Long){
        // Same transaction wrapper as upsertCourseBlocks; hidden and time are passed unchanged to
        // the local update.
        return withTransaction(repo, "CourseBlock") {


            dao.updateVisibility(uid, hidden, time)
        }
    }

    override suspend fun updateCourseBlocks(blocks: List<com.mineza.lib.db.entities.CourseBlock>){
        // Same transaction wrapper; only blocks already in the list are passed, and an empty list
        // is handed to dao unchanged.
        return withTransaction(repo, "CourseBlock") {


            dao.updateCourseBlocks(blocks)
        }
    }

}
