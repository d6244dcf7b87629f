package com.mineza.core.db.dao

import A9.i_2
import J9.e
import Lc.a
import Q2.r_2
import Wc.j
import com.mineza.lib.db.composites.CourseNameAndPersonName
import com.mineza.lib.db.entities.ClazzEnrolment
import com.mineza.lib.db.entities.ClazzEnrolmentWithLeavingReason
import x9.d_2

/**
 * Repository over _dao. Writes go through K9.a.j tagged "ClazzEnrolment"; some reads ask
 * _endpoint's server first, and others read only the local database.
 */
class ClazzEnrolmentDao_Repo(val _db: r_2,
        val _repo: d_2,
        val _dao: ClazzEnrolmentDao,
        val _httpClient: a,
        private val _clientId: Long,
        private val _endpoint: String) : ClazzEnrolmentDao() {

    
    override suspend fun insert(entity: ClazzEnrolment) : Long {
        return K9.a.j(_repo, "ClazzEnrolment") {
            _dao.insert(entity)
        }
    }

    
    /**
     * Local-only read: no HTTP request is made, so results reflect only what has already been
     * replicated.
     */
    override fun findActiveByClazzAndPerson(clazzUid: Long,
            personUid: Long) = _dao.findActiveByClazzAndPerson(clazzUid, personUid)

    
    override fun findAllByClazzAndPerson(clazzUid: Long,
            personUid: Long) = _dao.findAllByClazzAndPerson(clazzUid, personUid)

    
    /**
     * The local paged source from _dao is handed to e() together with a loader that fetches the
     * same query remotely. Keep the path literal here equal to repoPath below.
     */
    override fun findByClazzUidAndRole(clazzUid: Long,
            roleId: Int,
            sortOrder: Int,
            searchText: String?,
            filter: Int,
            accountPersonUid: Long,
            currentTime: Long,
            permission: Long) = e(
        _repo,
        "ClazzEnrolmentDao/findByClazzUidAndRole",
        _dao.findByClazzUidAndRole(clazzUid,roleId,sortOrder,searchText,filter,accountPersonUid,currentTime,permission)
    ) { loadParams ->
        val repoPath = "ClazzEnrolmentDao/findByClazzUidAndRole"
        try {
            val request = Wc.c()
            i_2.g(request, _repo.g(), repoPath)
            i_2.b(request, _repo)
            // no-store keeps intermediate caches from serving stale enrolment rows.
            j.b(request, "cache-control", "no-store")
            j.c(request, "clazzUid", _repo.g().e().b(ne.a.C(Long.Companion), clazzUid))
            j.c(request, "roleId", _repo.g().e().b(ne.a.B(Int.Companion), roleId))
            j.c(request, "sortOrder", _repo.g().e().b(ne.a.B(Int.Companion), sortOrder))
            // searchText is nullable, so it is encoded with a nullable String serializer. Null is
            // sent as a value, not omitted.
            j.c(request, "searchText", _repo.g().e().b(ne.a.u(ne.a.E(String.Companion)), searchText))
            j.c(request, "filter", _repo.g().e().b(ne.a.B(Int.Companion), filter))
            j.c(request, "accountPersonUid", _repo.g().e().b(ne.a.C(Long.Companion), accountPersonUid))
            j.c(request, "currentTime", _repo.g().e().b(ne.a.C(Long.Companion), currentTime))
            j.c(request, "permission", _repo.g().e().b(ne.a.C(Long.Companion), permission))
            // Paging parameters are encoded with a nullable Int serializer, so a load with no key
            // still sends the parameter.
            i_2.c(request, _repo.g().e(), ne.a.u(ne.a.B(Int.Companion)), loadParams)
            request.n(ad.v_2.b.a())
            val response = Xc.g_2(request, _httpClient).c()
            // Rows are written into _db before the response is handed on, so the local source sees
            // them on its next read.
            K9.a.g(_db, response, _repo.g().e())
            J9.g_2.a(response)
        } catch (exception: Exception) {
            Ic.d_2.a.p(exception, "DoorLog") { "$_repo: $repoPath: replicate http request failed" }
            // Unlike the suspend queries below, a failed page load is rethrown after logging, so
            // the paging caller sees the error.
            throw exception
        }
    }

    
    /**
     * Same flow as findByClazzUidAndRole, but without a permission parameter. The remote path is a
     * separate endpoint.
     */
    override fun findByClazzUidAndRoleForGradebook(clazzUid: Long,
            roleId: Int,
            sortOrder: Int,
            searchText: String?,
            filter: Int,
            accountPersonUid: Long,
            currentTime: Long) = e(
        _repo,
        "ClazzEnrolmentDao/findByClazzUidAndRoleForGradebook",
        _dao.findByClazzUidAndRoleForGradebook(clazzUid,roleId,sortOrder,searchText,filter,accountPersonUid,currentTime)
    ) { loadParams ->
        val repoPath = "ClazzEnrolmentDao/findByClazzUidAndRoleForGradebook"
        try {
            val request = Wc.c()
            i_2.g(request, _repo.g(), repoPath)
            i_2.b(request, _repo)
            j.b(request, "cache-control", "no-store")
            j.c(request, "clazzUid", _repo.g().e().b(ne.a.C(Long.Companion), clazzUid))
            j.c(request, "roleId", _repo.g().e().b(ne.a.B(Int.Companion), roleId))
            j.c(request, "sortOrder", _repo.g().e().b(ne.a.B(Int.Companion), sortOrder))
            j.c(request, "searchText", _repo.g().e().b(ne.a.u(ne.a.E(String.Companion)), searchText))
            j.c(request, "filter", _repo.g().e().b(ne.a.B(Int.Companion), filter))
            j.c(request, "accountPersonUid", _repo.g().e().b(ne.a.C(Long.Companion), accountPersonUid))
            j.c(request, "currentTime", _repo.g().e().b(ne.a.C(Long.Companion), currentTime))
            i_2.c(request, _repo.g().e(), ne.a.u(ne.a.B(Int.Companion)), loadParams)
            request.n(ad.v_2.b.a())
            val response = Xc.g_2(request, _httpClient).c()
            K9.a.g(_db, response, _repo.g().e())
            J9.g_2.a(response)
        } catch (exception: Exception) {
            Ic.d_2.a.p(exception, "DoorLog") { "$_repo: $repoPath: replicate http request failed" }
            throw exception
        }
    }

    
    override suspend fun findByUid(uid: Long): ClazzEnrolment? {
        return _dao.findByUid(uid)
    }

    
    override suspend fun findEnrolmentWithLeavingReason(enrolmentUid: Long): ClazzEnrolmentWithLeavingReason? {
        val repoPath = "ClazzEnrolmentDao/findEnrolmentWithLeavingReason"
        try {
            val request = Wc.c()
            i_2.g(request, _repo.g(), repoPath)
            i_2.b(request, _repo)
            j.b(request, "cache-control", "no-store")
            j.c(request, "enrolmentUid", _repo.g().e().b(ne.a.C(Long.Companion), enrolmentUid))
            request.n(ad.v_2.b.a())
            val response = Xc.g_2(request, _httpClient).c()
            K9.a.g(_db, response, _repo.g().e())
        } catch (exception: Exception) {
            // Failures are only logged; the result always comes from the local database
            Ic.d_2.a.p(exception, "DoorLog") { "$_repo: $repoPath: replicate http request failed" }
        }
        return _dao.findEnrolmentWithLeavingReason(enrolmentUid)
    }

    
    /**
     * Best-effort refresh: a network failure still returns whatever the local database holds for
     * this clazz, person and time.
     */
    override suspend fun getAllEnrolmentsAtTimeByClazzAndPerson(clazzUid: Long,
            accountPersonUid: Long,
            time: Long): List<ClazzEnrolment> {
        val repoPath = "ClazzEnrolmentDao/getAllEnrolmentsAtTimeByClazzAndPerson"
        try {
            val request = Wc.c()
            i_2.g(request, _repo.g(), repoPath)
            i_2.b(request, _repo)
            j.b(request, "cache-control", "no-store")
            j.c(request, "clazzUid", _repo.g().e().b(ne.a.C(Long.Companion), clazzUid))
            j.c(request, "accountPersonUid", _repo.g().e().b(ne.a.C(Long.Companion), accountPersonUid))
            j.c(request, "time", _repo.g().e().b(ne.a.C(Long.Companion), time))
            request.n(ad.v_2.b.a())
            val response = Xc.g_2(request, _httpClient).c()
            K9.a.g(_db, response, _repo.g().e())
        } catch (exception: Exception) {
            // Failures are only logged; the result always comes from the local database
            Ic.d_2.a.p(exception, "DoorLog") { "$_repo: $repoPath: replicate http request failed" }
        }
        return _dao.getAllEnrolmentsAtTimeByClazzAndPerson(clazzUid,accountPersonUid,time)
    }

    
    override suspend fun getCourseNameAndPersonName(clazzUid: Long,
            personUid: Long): CourseNameAndPersonName? {
        return _dao.getCourseNameAndPersonName(clazzUid, personUid)
    }

    
    /**
     * Returns the local row count from _dao. The K9.a.j wrapper does not change the value.
     */
    override suspend fun updateEnrolment(enrolment: ClazzEnrolment): Int {
        return K9.a.j(_repo, "ClazzEnrolment") {
            _dao.updateEnrolment(enrolment)
        }
    }

    
    /**
     * The result of K9.a.j is discarded because this override returns Unit.
     */
    override suspend fun updateEnrolmentStatus(clazzUid: Long,
            personUid: Long) {
        K9.a.j(_repo, "ClazzEnrolment") {
            _dao.updateEnrolmentStatus(clazzUid, personUid)
        }
    }

    
}
