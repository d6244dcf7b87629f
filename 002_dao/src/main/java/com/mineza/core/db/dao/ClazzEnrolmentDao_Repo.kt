/*
 * Implements ClazzEnrolmentDao by forwarding every query to the local _dao, adding a server
 * request in front of some reads. A remote read builds a GET request on the query's repo path and
 * sends each argument as a JSON-encoded query parameter. It runs the request with _httpClient and
 * passes the response, with _db, to replicate() before any result is read. Paged queries give this
 * loader to repoPagingSource, where a failure is logged and rethrown. The suspend reads only log a
 * failure and then return the local _dao result.
 */
package com.mineza.core.db.dao

import androidx.room.RoomDatabase
import com.mineza.lib.db.composites.CourseNameAndPersonName
import com.mineza.lib.db.entities.ClazzEnrolment
import com.mineza.lib.db.entities.ClazzEnrolmentWithLeavingReason
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import paging.repoPagingSource
import paging.requireSuccess
import paging.setPagingParams
import replication.replicate
import replication.withTransaction
import repository.DoorRepo
import request.configure
import request.setRepo

/**
 * Repository over _dao. Writes go through withTransaction tagged "ClazzEnrolment"; some reads ask
 * _endpoint's server first, and others read only the local database.
 */
class ClazzEnrolmentDao_Repo(val _db: RoomDatabase,
        val _repo: DoorRepo,
        val _dao: ClazzEnrolmentDao,
        val _httpClient: HttpClient,
        private val _clientId: Long,
        private val _endpoint: String) : ClazzEnrolmentDao() {

    
    /**
     * Only the local insert runs, inside withTransaction; this method sends no HTTP request of its
     * own.
     */
    override suspend fun insert(entity: ClazzEnrolment) : Long {
        return withTransaction(_repo, "ClazzEnrolment") {
            _dao.insert(entity)
        }
    }

    
    /**
     * Local-only pass-through with no server request; the return type is inferred from _dao's
     * declaration of the same method.
     */
    override fun findActiveByClazzAndPerson(clazzUid: Long,
            personUid: Long) = _dao.findActiveByClazzAndPerson(clazzUid, personUid)

    
    /**
     * Same local-only forwarding as findActiveByClazzAndPerson, with the arguments passed in the
     * same order.
     */
    override fun findAllByClazzAndPerson(clazzUid: Long,
            personUid: Long) = _dao.findAllByClazzAndPerson(clazzUid, personUid)

    
    /**
     * The local paged source from _dao is handed to repoPagingSource() together with a loader that fetches the
     * same query remotely. Keep the path literal here equal to repoPath below.
     */
    override fun findByClazzUidAndRole(clazzUid: Long,
            roleId: Int,
            sortOrder: Int,
            searchText: String?,
            filter: Int,
            accountPersonUid: Long,
            currentTime: Long,
            permission: Long) = repoPagingSource(
        _repo,
        "ClazzEnrolmentDao/findByClazzUidAndRole",
        _dao.findByClazzUidAndRole(clazzUid,roleId,sortOrder,searchText,filter,accountPersonUid,currentTime,permission)
    ) { loadParams ->
        val repoPath = "ClazzEnrolmentDao/findByClazzUidAndRole"
        // Any exception from building, sending, replicating or the success check is logged and
        // then rethrown, so repoPagingSource receives the failure rather than an empty load.
        try {
            val request = HttpRequestBuilder()
            request.configure(_repo.config, repoPath)
            request.setRepo(_repo)
            request.header("cache-control", "no-store")
            // Each argument is JSON-encoded before becoming a query parameter: clazzUid 42 is sent
            // as 42, a searchText of ann is sent as "ann" with its quotes, and a null searchText
            // is sent as null.
            request.parameter("clazzUid", _repo.config.json.encodeToString(Long.serializer(), clazzUid))
            request.parameter("roleId", _repo.config.json.encodeToString(Int.serializer(), roleId))
            request.parameter("sortOrder", _repo.config.json.encodeToString(Int.serializer(), sortOrder))
            request.parameter("searchText", _repo.config.json.encodeToString(String.serializer().nullable, searchText))
            request.parameter("filter", _repo.config.json.encodeToString(Int.serializer(), filter))
            request.parameter("accountPersonUid", _repo.config.json.encodeToString(Long.serializer(), accountPersonUid))
            request.parameter("currentTime", _repo.config.json.encodeToString(Long.serializer(), currentTime))
            request.parameter("permission", _repo.config.json.encodeToString(Long.serializer(), permission))
            // Adds the page details from loadParams, encoding its key with a nullable Int
            // serializer so that a null key can be sent too.
            setPagingParams(request, _repo.config.json, Int.serializer().nullable, loadParams)
            request.method = HttpMethod.Get
            val response = HttpStatement(request, _httpClient).execute()
            // replicate is given the response before requireSuccess runs, so it sees the response
            // whatever its status.
            replicate(_db, response, _repo.config.json)
            requireSuccess(response)
        } catch (exception: Exception) {
            // The DoorLog tag and the message carrying _repo and repoPath show which query's
            // request failed.
            Napier.e(throwable = exception, tag = "DoorLog") { "$_repo: $repoPath: replicate http request failed" }
            throw exception
        }
    }

    
    /**
     * Same flow as findByClazzUidAndRole but without the permission argument; here too the literal
     * given to repoPagingSource repeats repoPath.
     */
    override fun findByClazzUidAndRoleForGradebook(clazzUid: Long,
            roleId: Int,
            sortOrder: Int,
            searchText: String?,
            filter: Int,
            accountPersonUid: Long,
            currentTime: Long) = repoPagingSource(
        _repo,
        "ClazzEnrolmentDao/findByClazzUidAndRoleForGradebook",
        _dao.findByClazzUidAndRoleForGradebook(clazzUid,roleId,sortOrder,searchText,filter,accountPersonUid,currentTime)
    ) { loadParams ->
        val repoPath = "ClazzEnrolmentDao/findByClazzUidAndRoleForGradebook"
        try {
            val request = HttpRequestBuilder()
            request.configure(_repo.config, repoPath)
            request.setRepo(_repo)
            request.header("cache-control", "no-store")
            request.parameter("clazzUid", _repo.config.json.encodeToString(Long.serializer(), clazzUid))
            request.parameter("roleId", _repo.config.json.encodeToString(Int.serializer(), roleId))
            request.parameter("sortOrder", _repo.config.json.encodeToString(Int.serializer(), sortOrder))
            request.parameter("searchText", _repo.config.json.encodeToString(String.serializer().nullable, searchText))
            request.parameter("filter", _repo.config.json.encodeToString(Int.serializer(), filter))
            request.parameter("accountPersonUid", _repo.config.json.encodeToString(Long.serializer(), accountPersonUid))
            request.parameter("currentTime", _repo.config.json.encodeToString(Long.serializer(), currentTime))
            // No permission parameter is sent; the other seven query parameters match
            // findByClazzUidAndRole.
            setPagingParams(request, _repo.config.json, Int.serializer().nullable, loadParams)
            request.method = HttpMethod.Get
            val response = HttpStatement(request, _httpClient).execute()
            replicate(_db, response, _repo.config.json)
            requireSuccess(response)
        } catch (exception: Exception) {
            Napier.e(throwable = exception, tag = "DoorLog") { "$_repo: $repoPath: replicate http request failed" }
            throw exception
        }
    }

    
    /**
     * Local lookup only; unlike findEnrolmentWithLeavingReason, no server request is made first.
     */
    override suspend fun findByUid(uid: Long): ClazzEnrolment? {
        return _dao.findByUid(uid)
    }

    
    /**
     * Asks the server first and then always returns the local lookup, so an offline call still
     * returns whatever _dao holds, null included.
     */
    override suspend fun findEnrolmentWithLeavingReason(enrolmentUid: Long): ClazzEnrolmentWithLeavingReason? {
        val repoPath = "ClazzEnrolmentDao/findEnrolmentWithLeavingReason"
        try {
            val request = HttpRequestBuilder()
            request.configure(_repo.config, repoPath)
            request.setRepo(_repo)
            request.header("cache-control", "no-store")
            // The uid is JSON-encoded, so 7 is sent as enrolmentUid=7.
            request.parameter("enrolmentUid", _repo.config.json.encodeToString(Long.serializer(), enrolmentUid))
            request.method = HttpMethod.Get
            val response = HttpStatement(request, _httpClient).execute()
            // There is no requireSuccess call here; once the request executes, its response goes
            // to replicate regardless of status.
            replicate(_db, response, _repo.config.json)
        } catch (exception: Exception) {
            // Failures are only logged; the result always comes from the local database
            Napier.e(throwable = exception, tag = "DoorLog") { "$_repo: $repoPath: replicate http request failed" }
        }
        return _dao.findEnrolmentWithLeavingReason(enrolmentUid)
    }

    
    /**
     * Same server-then-local order as findEnrolmentWithLeavingReason, with three JSON-encoded
     * parameters instead of one.
     */
    override suspend fun getAllEnrolmentsAtTimeByClazzAndPerson(clazzUid: Long,
            accountPersonUid: Long,
            time: Long): List<ClazzEnrolment> {
        val repoPath = "ClazzEnrolmentDao/getAllEnrolmentsAtTimeByClazzAndPerson"
        try {
            val request = HttpRequestBuilder()
            request.configure(_repo.config, repoPath)
            request.setRepo(_repo)
            request.header("cache-control", "no-store")
            request.parameter("clazzUid", _repo.config.json.encodeToString(Long.serializer(), clazzUid))
            request.parameter("accountPersonUid", _repo.config.json.encodeToString(Long.serializer(), accountPersonUid))
            // time goes out as a plain Long, so 1000 becomes time=1000, and the same value is
            // passed to the local query below.
            request.parameter("time", _repo.config.json.encodeToString(Long.serializer(), time))
            request.method = HttpMethod.Get
            val response = HttpStatement(request, _httpClient).execute()
            replicate(_db, response, _repo.config.json)
        } catch (exception: Exception) {
            // Failures are only logged; the result always comes from the local database
            Napier.e(throwable = exception, tag = "DoorLog") { "$_repo: $repoPath: replicate http request failed" }
        }
        return _dao.getAllEnrolmentsAtTimeByClazzAndPerson(clazzUid,accountPersonUid,time)
    }

    
    /**
     * Local only; a null result comes straight from _dao with no server request made.
     */
    override suspend fun getCourseNameAndPersonName(clazzUid: Long,
            personUid: Long): CourseNameAndPersonName? {
        return _dao.getCourseNameAndPersonName(clazzUid, personUid)
    }

    
    /**
     * Returns the local row count from _dao. The withTransaction wrapper does not change the value.
     */
    override suspend fun updateEnrolment(enrolment: ClazzEnrolment): Int {
        // The same "ClazzEnrolment" tag used by insert and updateEnrolmentStatus wraps this local
        // update.
        return withTransaction(_repo, "ClazzEnrolment") {
            _dao.updateEnrolment(enrolment)
        }
    }

    
    /**
     * The result of withTransaction is discarded because this override returns Unit.
     */
    override suspend fun updateEnrolmentStatus(clazzUid: Long,
            personUid: Long) {
        // Only the local status update runs inside withTransaction; no request is sent from this
        // method.
        withTransaction(_repo, "ClazzEnrolment") {
            _dao.updateEnrolmentStatus(clazzUid, personUid)
        }
    }

    
}
