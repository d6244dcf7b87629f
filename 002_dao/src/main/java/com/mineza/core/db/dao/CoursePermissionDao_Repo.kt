/*
 * Sends reads for course permissions to the server first and then answers them from the local
 * database, while writes go only to the local database. Each suspend read builds a GET request
 * from the call's key string and its encoded arguments, runs it with _httpClient, passes the
 * response and _db to replicate, and then returns the matching _dao query. Any exception during
 * that request is logged and swallowed. Flow reads give asRepoFlow on repoMirror the local Flow
 * plus a lambda holding the same request. The paging read gives repoPagingSource the local
 * PagingSource plus a request that rethrows. Every request takes its settings and encoder from
 * _repo.config.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import androidx.room.RoomDatabase
import com.mineza.lib.db.composites.PermissionPair
import com.mineza.lib.db.entities.CoursePermission
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import kotlinx.coroutines.flow.Flow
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
 * Repository wrapper over CoursePermissionDao. Each read first tries a GET to the server, hands
 * the response to replicate, then answers from the local _dao, so callers still get a result when the
 * request fails. Writes go straight to _dao inside withTransaction, tagged with the "CoursePermission"
 * table name.
 */
class CoursePermissionDao_Repo(
    val _db: RoomDatabase,
    val _repo: DoorRepo,
    val _dao: CoursePermissionDao,
    val _httpClient: HttpClient,
    private val _id: Long,
    private val _endpoint: String
): CoursePermissionDao() {

    /**
     * Built once per repository object from _repo and shared by all five Flow-returning reads
     * below, each of which passes its own local Flow and request lambda to asRepoFlow.
     */
    val repoMirror = FlowHelper(_repo)

    /**
     * Makes no HTTP request; the change is made only through _dao, inside the block opened by
     * withTransaction.
     */
    override suspend fun setPermissionEnabled(
        uid: Long,
        enabled: Boolean,
        clazzUid: Long
    ) {
        // The table name is the same literal the other write in this class uses; keep it in step
        // with the entity that the wrapped _dao call changes.
        withTransaction(_repo, "CoursePermission") {
            _dao.setPermissionEnabled(
                uid = uid,
                enabled = enabled,
                clazzUid = clazzUid,
            )
        }
    }

    /**
     * Like setPermissionEnabled, this sends nothing over HTTP; the whole CoursePermission object
     * is handed to _dao.upsertAsync inside the same kind of transaction block.
     */
    override suspend fun upsertAsync(permission: CoursePermission) {
        withTransaction(_repo, "CoursePermission") {
            _dao.upsertAsync(
                permission = permission,
            )
        }
    }

    /**
     * The result always comes from the local query at the end, whether the request succeeded or
     * threw. For example, with no network the execute call throws, the catch block logs it, and
     * the method still returns the local Boolean.
     */
    override suspend fun userHasEnrolmentEditPermission(
        accountPersonUid: Long,
        clazzEnrolmentUid: Long
    ): Boolean {
        // The key names this method and is given to configure; it also labels the log line if the
        // request fails. Each read in this class has its own key of the form CoursePermissionDao/
        // followed by the method name.
        val _resolveCacheKey = "CoursePermissionDao/userHasEnrolmentEditPermission"
        
        try {
            // HttpStatement pairs the built request with _httpClient, and execute sends it and
            // suspends until a response arrives or an exception is thrown.
            val _response = HttpStatement(HttpRequestBuilder().apply {
                // configure receives the repository config and this call's key before setRepo, the
                // header and the parameters below are added to the same builder.
                configure(_repo.config, _resolveCacheKey)
                setRepo(_repo)
                // The standard no-store directive asks any HTTP cache on the way not to store this
                // request or its response.
                header("cache-control", "no-store")
                // Every argument is encoded with the same format object that replicate later uses to
                // read the response.
                parameter("accountPersonUid", _repo.config.json.encodeToString(Long.serializer(), accountPersonUid))
                parameter("clazzEnrolmentUid", _repo.config.json.encodeToString(Long.serializer(), clazzEnrolmentUid))
                // Every read in this class uses GET, so the arguments travel only as query
                // parameters, with no request body.
                method = HttpMethod.Get
            }, _httpClient).execute()
            // The response goes to replicate before the local query below runs, which is how data
            // from the server can show up in this call's result. No status check comes before this
            // call here, unlike the paging read.
            replicate(_db, _response, _repo.config.json)
        } catch(e: Exception) {
            // Catching Exception means a network or decoding failure never reaches the caller. The
            // message names the key and the repository, and the exception itself is attached to
            // the log entry.
            Napier.e(throwable = e, tag = "DoorLog") { "$_resolveCacheKey: request via $_repo failed" }
        }
        // Runs after the try block in every case, so the caller gets local data that includes
        // whatever change replicate made, if any.
        return _dao.userHasEnrolmentEditPermission(
            accountPersonUid = accountPersonUid,
            clazzEnrolmentUid = clazzEnrolmentUid,
        )
    }
    
    override fun personHasPermissionWithClazzAsFlow2(
        accountPersonUid: Long,
        clazzUid: Long,
        permission: Long
    ): Flow<Boolean> {
        // The local Flow is passed as the data source. The lambda only issues the request and
        // returns nothing, so emitted values always come from _dao.personHasPermissionWithClazzAsFlow2.
        return repoMirror.asRepoFlow(
            _dao.personHasPermissionWithClazzAsFlow2(accountPersonUid, clazzUid, permission),
        ) {
            // This block is the lambda given to asRepoFlow. Its key, parameters and catch-and-log
            // handling match the suspend version, personHasPermissionWithClazzAsync2, so a failed
            // request never makes the lambda throw.
            val _resolveCacheKey = "CoursePermissionDao/personHasPermissionWithClazzAsFlow2"
            
            try {
                val _response = HttpStatement(HttpRequestBuilder().apply {
                    configure(_repo.config, _resolveCacheKey)
                    setRepo(_repo)
                    header("cache-control", "no-store")
                    parameter("accountPersonUid", _repo.config.json.encodeToString(Long.serializer(), accountPersonUid))
                    parameter("clazzUid", _repo.config.json.encodeToString(Long.serializer(), clazzUid))
                    parameter("permission", _repo.config.json.encodeToString(Long.serializer(), permission))
                    method = HttpMethod.Get
                }, _httpClient).execute()
                replicate(_db, _response, _repo.config.json)
            } catch(e: Exception) {
                Napier.e(throwable = e, tag = "DoorLog") { "$_resolveCacheKey: request via $_repo failed" }
            }
        }
    }
        
        
    /**
     * Sends the same three parameters as personHasPermissionWithClazzAsFlow2, once for each call,
     * under its own key ending in Async2.
     */
    override suspend fun personHasPermissionWithClazzAsync2(
        accountPersonUid: Long,
        clazzUid: Long,
        permission: Long
    ): Boolean {
        val _resolveCacheKey = "CoursePermissionDao/personHasPermissionWithClazzAsync2"
        
        try {
            val _response = HttpStatement(HttpRequestBuilder().apply {
                configure(_repo.config, _resolveCacheKey)
                setRepo(_repo)
                header("cache-control", "no-store")
                parameter("accountPersonUid", _repo.config.json.encodeToString(Long.serializer(), accountPersonUid))
                parameter("clazzUid", _repo.config.json.encodeToString(Long.serializer(), clazzUid))
                parameter("permission", _repo.config.json.encodeToString(Long.serializer(), permission))
                method = HttpMethod.Get
            }, _httpClient).execute()
            replicate(_db, _response, _repo.config.json)
        } catch(e: Exception) {
            Napier.e(throwable = e, tag = "DoorLog") { "$_resolveCacheKey: request via $_repo failed" }
        }
        // Same order as userHasEnrolmentEditPermission(): request first, local query last, so the value returned is read after
        // any response has been applied.
        return _dao.personHasPermissionWithClazzAsync2(
            accountPersonUid = accountPersonUid,
            clazzUid = clazzUid,
            permission = permission,
        )
    }
    
    /**
     * Returns a Flow of a nullable PermissionPair. The two permission values are sent as
     * firstPermission and secondPermission and are passed in the same order to the local query.
     */
    override fun personHasPermissionWithClazzPairAsFlow(
        accountPersonUid: Long,
        clazzUid: Long,
        firstPermission: Long,
        secondPermission: Long
    ): Flow<PermissionPair?> {
        return repoMirror.asRepoFlow(
            _dao.personHasPermissionWithClazzPairAsFlow(accountPersonUid, clazzUid, firstPermission, secondPermission),
        ) {
            val _resolveCacheKey = "CoursePermissionDao/personHasPermissionWithClazzPairAsFlow"
            
            try {
                val _response = HttpStatement(HttpRequestBuilder().apply {
                    configure(_repo.config, _resolveCacheKey)
                    setRepo(_repo)
                    header("cache-control", "no-store")
                    parameter("accountPersonUid", _repo.config.json.encodeToString(Long.serializer(), accountPersonUid))
                    parameter("clazzUid", _repo.config.json.encodeToString(Long.serializer(), clazzUid))
                    parameter("firstPermission", _repo.config.json.encodeToString(Long.serializer(), firstPermission))
                    parameter("secondPermission", _repo.config.json.encodeToString(Long.serializer(), secondPermission))
                    method = HttpMethod.Get
                }, _httpClient).execute()
                replicate(_db, _response, _repo.config.json)
            } catch(e: Exception) {
                Napier.e(throwable = e, tag = "DoorLog") { "$_resolveCacheKey: request via $_repo failed" }
            }
        }
    }
        
        
    /**
     * Suspend version of personHasPermissionWithClazzPairAsFlow: one request, then the local
     * nullable PermissionPair. A null from _dao is returned as it is, including when the request
     * failed.
     */
    override suspend fun personHasPermissionWithClazzPairAsync(
        accountPersonUid: Long,
        clazzUid: Long,
        firstPermission: Long,
        secondPermission: Long
    ): PermissionPair? {
        val _resolveCacheKey = "CoursePermissionDao/personHasPermissionWithClazzPairAsync"
        
        try {
            val _response = HttpStatement(HttpRequestBuilder().apply {
                configure(_repo.config, _resolveCacheKey)
                setRepo(_repo)
                header("cache-control", "no-store")
                parameter("accountPersonUid", _repo.config.json.encodeToString(Long.serializer(), accountPersonUid))
                parameter("clazzUid", _repo.config.json.encodeToString(Long.serializer(), clazzUid))
                parameter("firstPermission", _repo.config.json.encodeToString(Long.serializer(), firstPermission))
                parameter("secondPermission", _repo.config.json.encodeToString(Long.serializer(), secondPermission))
                method = HttpMethod.Get
            }, _httpClient).execute()
            replicate(_db, _response, _repo.config.json)
        } catch(e: Exception) {
            Napier.e(throwable = e, tag = "DoorLog") { "$_resolveCacheKey: request via $_repo failed" }
        }
        return _dao.personHasPermissionWithClazzPairAsync(
            accountPersonUid = accountPersonUid,
            clazzUid = clazzUid,
            firstPermission = firstPermission,
            secondPermission = secondPermission,
        )
    }
    
    override fun personHasPermissionWithClazzTripleAsFlow(
        accountPersonUid: Long,
        clazzUid: Long,
        firstPermission: Long,
        secondPermission: Long,
        thirdPermission: Long
    ): Flow<PermissionPair?> {
        // Three permissions are sent but the result type is still PermissionPair, as declared by
        // _dao.personHasPermissionWithClazzTripleAsFlow.
        return repoMirror.asRepoFlow(
            _dao.personHasPermissionWithClazzTripleAsFlow(accountPersonUid, clazzUid, firstPermission, secondPermission, thirdPermission),
        ) {
            val _resolveCacheKey = "CoursePermissionDao/personHasPermissionWithClazzTripleAsFlow"
            
            try {
                val _response = HttpStatement(HttpRequestBuilder().apply {
                    configure(_repo.config, _resolveCacheKey)
                    setRepo(_repo)
                    header("cache-control", "no-store")
                    parameter("accountPersonUid", _repo.config.json.encodeToString(Long.serializer(), accountPersonUid))
                    parameter("clazzUid", _repo.config.json.encodeToString(Long.serializer(), clazzUid))
                    parameter("firstPermission", _repo.config.json.encodeToString(Long.serializer(), firstPermission))
                    parameter("secondPermission", _repo.config.json.encodeToString(Long.serializer(), secondPermission))
                    // thirdPermission is sent here and is also passed to the local query in the
                    // same position, after firstPermission and secondPermission.
                    parameter("thirdPermission", _repo.config.json.encodeToString(Long.serializer(), thirdPermission))
                    method = HttpMethod.Get
                }, _httpClient).execute()
                replicate(_db, _response, _repo.config.json)
            } catch(e: Exception) {
                Napier.e(throwable = e, tag = "DoorLog") { "$_resolveCacheKey: request via $_repo failed" }
            }
        }
    }
        
        
    /**
     * Looks up one CoursePermission by uid and clazzUid. A null from the local query is returned
     * unchanged whether or not the request succeeded.
     */
    override suspend fun findByUidAndClazzUid(
        uid: Long,
        clazzUid: Long
    ): CoursePermission? {
        val _resolveCacheKey = "CoursePermissionDao/findByUidAndClazzUid"
        
        try {
            val _response = HttpStatement(HttpRequestBuilder().apply {
                configure(_repo.config, _resolveCacheKey)
                setRepo(_repo)
                header("cache-control", "no-store")
                parameter("uid", _repo.config.json.encodeToString(Long.serializer(), uid))
                parameter("clazzUid", _repo.config.json.encodeToString(Long.serializer(), clazzUid))
                method = HttpMethod.Get
            }, _httpClient).execute()
            replicate(_db, _response, _repo.config.json)
        } catch(e: Exception) {
            Napier.e(throwable = e, tag = "DoorLog") { "$_resolveCacheKey: request via $_repo failed" }
        }
        return _dao.findByUidAndClazzUid(
            uid = uid,
            clazzUid = clazzUid,
        )
    }
    
    /**
     * Flow form of findByUidAndClazzUid with the same two parameters. Its key ends in AsFlow, so
     * the two calls pass different keys to configure.
     */
    override fun findByUidAndClazzUidAsFlow(
        uid: Long,
        clazzUid: Long
    ): Flow<CoursePermission?> {
        return repoMirror.asRepoFlow(
            _dao.findByUidAndClazzUidAsFlow(uid, clazzUid),
        ) {
            val _resolveCacheKey = "CoursePermissionDao/findByUidAndClazzUidAsFlow"
            
            try {
                val _response = HttpStatement(HttpRequestBuilder().apply {
                    configure(_repo.config, _resolveCacheKey)
                    setRepo(_repo)
                    header("cache-control", "no-store")
                    parameter("uid", _repo.config.json.encodeToString(Long.serializer(), uid))
                    parameter("clazzUid", _repo.config.json.encodeToString(Long.serializer(), clazzUid))
                    method = HttpMethod.Get
                }, _httpClient).execute()
                replicate(_db, _response, _repo.config.json)
            } catch(e: Exception) {
                Napier.e(throwable = e, tag = "DoorLog") { "$_resolveCacheKey: request via $_repo failed" }
            }
        }
    }
        
        
    /**
     * All four ids are sent as query parameters. The local Flow receives them in the same order,
     * accountPersonUid, assignmentUid, clazzUid and submitterUid, as the method's own parameter
     * list.
     */
    override fun userPermissionsForAssignmentSubmitterUid(
        accountPersonUid: Long,
        assignmentUid: Long,
        clazzUid: Long,
        submitterUid: Long
    ): Flow<CoursePermission?> {
        return repoMirror.asRepoFlow(
            _dao.userPermissionsForAssignmentSubmitterUid(accountPersonUid, assignmentUid, clazzUid, submitterUid),
        ) {
            val _resolveCacheKey = "CoursePermissionDao/userPermissionsForAssignmentSubmitterUid"
            
            try {
                val _response = HttpStatement(HttpRequestBuilder().apply {
                    configure(_repo.config, _resolveCacheKey)
                    setRepo(_repo)
                    header("cache-control", "no-store")
                    parameter("accountPersonUid", _repo.config.json.encodeToString(Long.serializer(), accountPersonUid))
                    parameter("assignmentUid", _repo.config.json.encodeToString(Long.serializer(), assignmentUid))
                    parameter("clazzUid", _repo.config.json.encodeToString(Long.serializer(), clazzUid))
                    parameter("submitterUid", _repo.config.json.encodeToString(Long.serializer(), submitterUid))
                    method = HttpMethod.Get
                }, _httpClient).execute()
                replicate(_db, _response, _repo.config.json)
            } catch(e: Exception) {
                Napier.e(throwable = e, tag = "DoorLog") { "$_resolveCacheKey: request via $_repo failed" }
            }
        }
    }
        
        
    /**
     * Unlike the other reads, the request depends on loadParams, so it is written as a lambda that
     * takes loadParams from repoPagingSource and builds a fresh request for each.
     */
    override fun findByClazzUidAsPagingSource(
        clazzUid: Long,
        includeDeleted: Boolean
    ): PagingSource<Int, CoursePermissionWithGroup> {
        // The same key string is passed to repoPagingSource and used inside the request, so both refer to the
        // same paging query.
        return repoPagingSource(
            _repo,
            "CoursePermissionDao/findByClazzUidAsPagingSource",
            _dao.findByClazzUidAsPagingSource(clazzUid, includeDeleted),
        ) { loadParams ->
            val _resolveCacheKey = "CoursePermissionDao/findByClazzUidAsPagingSource"

            // Unlike the other requests, a failure here is logged and rethrown
            try {
                // Same request shape as the other reads, plus the paging parameters that
                // setPagingParams adds to this builder.
                val _response = HttpStatement(HttpRequestBuilder().apply {
                    configure(_repo.config, _resolveCacheKey)
                    setRepo(_repo)
                    header("cache-control", "no-store")
                    parameter("clazzUid", _repo.config.json.encodeToString(Long.serializer(), clazzUid))
                    // includeDeleted is the only Boolean argument in the class, so it is the one
                    // value encoded with Boolean.serializer instead of Long.serializer.
                    parameter("includeDeleted", _repo.config.json.encodeToString(Boolean.serializer(), includeDeleted))
                    // The key of loadParams is encoded as a nullable Int, matching the Int key type of the
                    // returned PagingSource, so a load without a key still sends the parameter.
                    setPagingParams(this, _repo.config.json, Int.serializer().nullable, loadParams)
                    method = HttpMethod.Get
                }, _httpClient).execute()
                replicate(_db, _response, _repo.config.json)
                // Called only after replicate has handled the response. The order matters because an
                // exception from either call goes to the rethrowing handler.
                requireSuccess(_response)
            } catch(e: Exception) {
                Napier.e(throwable = e, tag = "DoorLog") { "$_resolveCacheKey: request via $_repo failed" }
                // The log line is written first, then the same exception is rethrown to
                // repoPagingSource. In every other read the failure stops at the catch block.
                throw e
            }
        }
    }
            
            
}
