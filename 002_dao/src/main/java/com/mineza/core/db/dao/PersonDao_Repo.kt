package com.mineza.core.db.dao

import A9.i_2
import Lc.a
import N2.E_2
import Q2.r_2
import Wc.c
import Wc.j
import Xc.e
import Xc.g_2
import ad.v_2
import com.mineza.lib.db.composites.PersonAndPicture
import com.mineza.lib.db.composites.PersonNames
import com.mineza.lib.db.entities.Person
import x9.d_2

class PersonDao_Repo(
    val _db: r_2,
    val _repo: d_2,
    val _dao: PersonDao,
    val _httpClient: a,
    private val _clientId: Long,
    private val _endpoint: String,
) : PersonDao() {
    val helper = C9.a(_repo)

    override suspend fun insert(entity: Person): Long {
        return K9.a.j(_repo, "Person") {
            _dao.insert(entity)
        }
    }

    // Answered by the server only; request failures are logged and rethrown
    override suspend fun countUsername(username: String): Int {
        val repo = _repo
        val path = "PersonDao/countUsername"
        val json = _repo.g().e()
        val deserializer = ne.a.B(Int.Companion)
        val text: String
        try {
            // This call takes its client from _repo.g().d(), while the other requests in this
            // class use _httpClient.
            val client = repo.g().d()
            val response = g_2(c().also { req ->
                i_2.g(
                    req,
                    _repo.g(),
                    "PersonDao/countUsername"
                )
                i_2.b(req, _repo)
                // A no-store cache-control header tells HTTP caches not to keep the response, so
                // each call asks the server again instead of reusing a stored reply.
                j.b(req, "cache-control", "no-store")
                j.c(req, "username",
                    _repo.g().e().b(
                        ne.a.E(String.Companion),
                        username
                    ))
                req.n(v_2.b.a())
            }, client).c()
            text = e.c(response)
        } catch (ex: Exception) {
            Ic.d_2.a.t(ex, "DoorLog") { "$path: request to $repo failed" }
            throw ex
        }
        // Parsing sits outside the try, so a malformed body throws without being logged with the
        // path.
        return json.c(deserializer, text)
    }

    // Replicates the server's result into the local database, then answers from the local DAO
    override suspend fun findByUidAsync(uid: Long): Person? {
        val repo = _repo
        val path = "PersonDao/findByUidAsync"
        try {
            val response = g_2(c().also { req ->
                i_2.g(
                    req,
                    _repo.g(),
                    "PersonDao/findByUidAsync"
                )
                i_2.b(req, _repo)
                j.b(req, "cache-control", "no-store")
                j.c(req, "uid",
                    _repo.g().e().b(
                        ne.a.C(Long.Companion),
                        uid
                    ))
                req.n(v_2.b.a())
            }, _httpClient).c()
            K9.a.g(_db, response, _repo.g().e())
        } catch (ex: Exception) {
            // The failure is logged and swallowed, so when the server is unreachable the method
            // still answers from the local database, which may hold no row and give null.
            Ic.d_2.a.p(ex, "DoorLog") { "$path: replication from $repo failed" }
        }
        // The local read comes after replication, so when the request succeeded it sees the rows
        // the server just sent.
        return _dao.findByUidAsync(uid)
    }

    override fun findByUidWithDisplayDetailsFlow(
        personUid: Long,
        accountPersonUid: Long
    ): ae.g_2<PersonWithDisplayDetails?> {
        // The local flow is what gets returned. Request failures inside the block are logged and
        // never rethrown.
        return helper.a(_dao.findByUidWithDisplayDetailsFlow(personUid, accountPersonUid)) {
            val repo = _repo
            val path = "PersonDao/findByUidWithDisplayDetailsFlow"
            try {
                val response = g_2(c().also { req ->
                    i_2.g(
                        req,
                        _repo.g(),
                        "PersonDao/findByUidWithDisplayDetailsFlow"
                    )
                    i_2.b(req, _repo)
                    j.b(req, "cache-control", "no-store")
                    j.c(req, "personUid",
                        _repo.g().e().b(
                            ne.a.C(Long.Companion),
                            personUid
                        ))
                    j.c(req, "accountPersonUid",
                        _repo.g().e().b(
                            ne.a.C(Long.Companion),
                            accountPersonUid
                        ))
                    req.n(v_2.b.a())
                }, _httpClient).c()
                K9.a.g(_db, response, _repo.g().e())
            } catch (ex: Exception) {
                Ic.d_2.a.p(ex, "DoorLog") { "$path: replication from $repo failed" }
            }
        }
    }

    override suspend fun findByUidWithPicture(uid: Long): PersonAndPicture? {
        val repo = _repo
        val path = "PersonDao/findByUidWithPicture"
        try {
            val response = g_2(c().also { req ->
                i_2.g(
                    req,
                    _repo.g(),
                    "PersonDao/findByUidWithPicture"
                )
                i_2.b(req, _repo)
                j.b(req, "cache-control", "no-store")
                j.c(req, "accountPersonUid",
                    _repo.g().e().b(
                        ne.a.C(Long.Companion),
                        uid
                    ))
                req.n(v_2.b.a())
            }, _httpClient).c()
            K9.a.g(_db, response, _repo.g().e())
        } catch (ex: Exception) {
            Ic.d_2.a.p(ex, "DoorLog") { "$path: replication from $repo failed" }
        }
        return _dao.findByUidWithPicture(uid)
    }

    override fun findByUidFlow(uid: Long): ae.g_2<Person?> {
        // No server request is made, so this flow only reflects rows already stored locally.
        return _dao.findByUidFlow(uid)
    }

    override fun findPersonsWithPermissionAsPagingSource(
        timestamp: Long,
        excludeClazz: Long,
        excludeSelected: List<Long>,
        accountPersonUid: Long,
        sortOrder: Int,
        searchText: String?
    ): E_2<Int, PersonDetailPresenterField> {
        return J9.e(_repo,
            "PersonDao/findPersonsWithPermissionAsPagingSource",
            _dao.findPersonsWithPermissionAsPagingSource(timestamp, excludeClazz, excludeSelected,
                accountPersonUid, sortOrder, searchText)) { loadParams ->
            val repo = _repo
            val path = "PersonDao/findPersonsWithPermissionAsPagingSource"
            try {
                val response = g_2(c().also { req ->
                    i_2.g(req, _repo.g(), "PersonDao/findPersonsWithPermissionAsPagingSource")
                    i_2.b(req, _repo)
                    j.b(req, "cache-control", "no-store")
                    j.c(req, "timestamp",
                        _repo.g().e().b(
                            ne.a.C(Long.Companion),
                            timestamp
                        ))
                    j.c(req, "excludeClazz",
                        _repo.g().e().b(
                            ne.a.C(Long.Companion),
                            excludeClazz
                        ))
                    // The whole list is serialized into one parameter. An empty list is sent too,
                    // not left out.
                    j.c(req, "excludeSelected",
                        _repo.g().e().b(
                            ne.a.h(ne.a.C(Long.Companion)),
                            excludeSelected
                        ))
                    j.c(req, "accountPersonUid",
                        _repo.g().e().b(
                            ne.a.C(Long.Companion),
                            accountPersonUid
                        ))
                    j.c(req, "sortOrder",
                        _repo.g().e().b(
                            ne.a.B(Int.Companion),
                            sortOrder
                        ))
                    // The nullable serializer lets a null search text be encoded instead of
                    // dropped.
                    j.c(req, "searchText",
                        _repo.g().e().b(
                            ne.a.u(ne.a.E(String.Companion)),
                            searchText
                        ))
                    // The load key from loadParams is encoded as a nullable Int, so a load without
                    // a key still builds a valid request.
                    i_2.c(req, _repo.g().e(), ne.a.u(ne.a.B(Int.Companion)), loadParams)
                    req.n(v_2.b.a())
                }, _httpClient).c()
                K9.a.g(_db, response, _repo.g().e())
                // The block's result comes from the response after its rows have been written
                // locally.
                J9.g_2.a(response)
            } catch (ex: Exception) {
                Ic.d_2.a.p(ex, "DoorLog") { "$path: replication from $repo failed" }
                // Unlike the other fetches here, a failed request is rethrown after logging, so
                // the paging load receives the error instead of silently falling back to local
                // data.
                throw ex
            }
        }
    }

    override fun getNamesByUid(uid: Long): ae.g_2<PersonNames?> {
        return helper.a(_dao.getNamesByUid(uid)) {
            val repo = _repo
            val path = "PersonDao/getNamesByUid"
            try {
                val response = g_2(c().also { req ->
                    i_2.g(req, _repo.g(), "PersonDao/getNamesByUid")
                    i_2.b(req, _repo)
                    j.b(req, "cache-control", "no-store")
                    j.c(req, "uid", _repo.g().e().b(
                        ne.a.C(Long.Companion),
                        uid))
                    req.n(v_2.b.a())
                }, _httpClient).c()
                K9.a.g(_db, response, _repo.g().e())
            } catch (ex: Exception) {
                // As in the other flows, failures are only logged, so the returned names come from
                // whatever the local database holds.
                Ic.d_2.a.p(ex, "DoorLog") { "$path: replication from $repo failed" }
            }
        }
    }

    override suspend fun getNamesByUidAsync(uid: Long): PersonNames? {
        val repo = _repo
        val path = "PersonDao/getNamesByUidAsync"
        try {
            val response = g_2(c().also { req ->
                i_2.g(
                    req,
                    _repo.g(),
                    "PersonDao/getNamesByUidAsync"
                )
                i_2.b(req, _repo)
                j.b(req, "cache-control", "no-store")
                j.c(req, "uid",
                    _repo.g().e().b(
                        ne.a.C(Long.Companion),
                        uid
                    ))
                req.n(v_2.b.a())
            }, _httpClient).c()
            K9.a.g(_db, response, _repo.g().e())
        } catch (ex: Exception) {
            // Same as findByUidAsync: a failed fetch still leads to the local read below, which
            // may give null.
            Ic.d_2.a.p(ex, "DoorLog") { "$path: replication from $repo failed" }
        }
        return _dao.getNamesByUidAsync(uid)
    }


    override suspend fun insertList(entities: List<Person>) {
        K9.a.j(_repo, "Person") {
            _dao.insertList(entities)
        }
    }

    override suspend fun findAll(uids: List<Long>): List<com.mineza.lib.db.entities.Person> {
        // This is a local-only read, and no request is sent for these uids.
        return _dao.findAll(uids)
    }

    override suspend fun updatePerson(person: com.mineza.lib.db.entities.Person): Int {
        return K9.a.j(_repo, "Person") {
            // The block's result is cast to Int, so the call throws if the block yields anything
            // else.
            _dao.updatePerson(person)
        } as Int
    }

    override suspend fun countByPermission(
        uid: Long,
        value: String,
        time: Long,
    ): Int {
        return K9.a.j(_repo, "Person") {
            // Same pattern as updatePerson: the count comes from the local DAO through the same
            // wrapper and is cast to Int.
            _dao.countByPermission(uid, value, time)
        } as Int
    }
}
