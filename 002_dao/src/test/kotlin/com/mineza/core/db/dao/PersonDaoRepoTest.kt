/*
 * Tests PersonDao_Repo against a TestServer, which supplies an in-memory database and a mock
 * server that sends the rows registered with serve. Some tests write rows locally and read them
 * back. Others serve rows first and check both the read result and the parameters the repository
 * sent, through server.sent. Setting server.fails checks which calls rethrow and which fall back
 * to local rows. The last tests page through persons filtered by permission, exclusion, sort order
 * and search, using the course layout built by serveCourses.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.lib.db.composites.PersonNames
import com.mineza.lib.db.entities.Person
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PersonDaoRepoTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with its own empty
     * database, served rows and request log.
     */
    private val server = TestServer()
    private val repo = server.persons()

    private fun serveAnn() = server.serve("Person", "personUid" to 1, "firstNames" to "Ann", "lastName" to "Lee")

    /**
     * Account 1 holds a grant in course 10: persons 2, 5, 6 are active there; 5 is also active in
     * course 30; 4 has left course 10 before time 100; 3 is only in course 20, without a grant.
     */
    private fun serveCourses() {
        // Person 1 is the account itself, named Zed so that it sorts after Amy by first name.
        listOf(1 to "Zed", 2 to "Amy", 3 to "Cy", 4 to "Di", 5 to "Ed", 6 to "Flo").forEach { (uid, name) ->
            server.serve("Person", "personUid" to uid, "firstNames" to name, "lastName" to "Lee")
        }
        server.serve("CoursePermission", "cpUid" to 1, "cpClazzUid" to 10, "cpToPersonUid" to 1, "cpPermissionsFlag" to 1)
        // forEachIndexed gives these enrolments uids 1 to 5 in list order.
        listOf(2 to 10, 3 to 20, 5 to 10, 5 to 30, 6 to 10).forEachIndexed { i, (person, clazz) ->
            server.serve("ClazzEnrolment", "clazzEnrolmentUid" to i + 1, "clazzEnrolmentPersonUid" to person,
                "clazzEnrolmentClazzUid" to clazz, "clazzEnrolmentActive" to true)
        }
        // A date left of 50 is before the time 100 that page passes as its first argument.
        server.serve("ClazzEnrolment", "clazzEnrolmentUid" to 9, "clazzEnrolmentPersonUid" to 4, "clazzEnrolmentClazzUid" to 10,
            "clazzEnrolmentActive" to true, "clazzEnrolmentDateLeft" to 50)
    }

    @Test
    fun insertAddsOneAndSeveral() = runBlocking {
        // The first insert into an empty table gets uid 1.
        assertEquals(1L, repo.insert(Person(firstNames = "Ann")))
        // Bo gets the next generated uid, 2, while Cy keeps the explicit uid 9.
        repo.insertList(listOf(Person(firstNames = "Bo"), Person(personUid = 9, firstNames = "Cy")))
        assertEquals(listOf("Ann", "Bo", "Cy"), repo.findAll(listOf(1, 2, 9)).map { it.firstNames })
    }

    @Test
    fun updatePersonEditsTheRow() = runBlocking {
        val uid = repo.insert(Person(firstNames = "Ann"))
        // The update reports one changed row.
        assertEquals(1, repo.updatePerson(Person(uid, "ann", "Ann", "Lee")))
        assertEquals("Lee", repo.findByUidFlow(uid).first()!!.lastName)
    }

    @Test
    fun findByUidAnswersPulledRowOnceAndAsFlow() = runBlocking {
        serveAnn()
        // Ann exists only on the server, so this read must pull before it can answer.
        assertEquals("Ann", repo.findByUidAsync(1)!!.firstNames)
        // The uid goes out as the plain text "1".
        assertEquals("1", server.sent("uid"))
        assertEquals("Lee", repo.findByUidFlow(1).first()!!.lastName)
    }

    @Test
    fun findByUidWithPictureAnswersPersonAndPicture() = runBlocking {
        serveAnn()
        server.serve("PersonPicture", "personPictureUid" to 1, "personPictureUri" to "ann.png")
        assertEquals("ann.png", repo.findByUidWithPicture(1)!!.picture!!.personPictureUri)
        assertEquals("1", server.sent("uid"))
        val details = repo.findByUidWithDisplayDetailsFlow(1, 7).first()!!
        assertEquals("Ann" to "ann.png", details.person!!.firstNames to details.picture!!.personPictureUri)
    }

    @Test
    fun getNamesByUidAnswersAsFlowAndOnce() = runBlocking {
        serveAnn()
        assertEquals(PersonNames("Ann", "Lee"), repo.getNamesByUid(1).first())
        assertEquals(PersonNames("Ann", "Lee"), repo.getNamesByUidAsync(1))
    }

    @Test
    fun findAllGivesOnlyTheAskedUids() = runBlocking {
        // The three inserts get uids 1, 2 and 3; the results are sorted because the test does not
        // rely on their order.
        repo.insertList(listOf(Person(firstNames = "Ann"), Person(firstNames = "Bo"), Person(firstNames = "Cy")))
        assertEquals(listOf(1L, 3L), repo.findAll(listOf(1, 3)).map { it.personUid }.sorted())
    }

    @Test
    fun countUsernameGivesTheServersCount() = runBlocking {
        // Replaces the replication body, so the server answers with the bare count.
        server.answer = { "2" }
        assertEquals(2, repo.countUsername("ann"))
        // The username is JSON-encoded, hence the quotes.
        assertEquals("\"ann\"", server.sent("username"))
    }

    @Test
    fun countUsernameRethrowsWhenTheServerFails() {
        // Every request now gets a 500, and countUsername passes the failure on to the caller.
        server.fails = true
        assertThrows(Exception::class.java) { runBlocking { repo.countUsername("ann") } }
    }

    @Test
    fun pulledReadAnswersFromLocalRowsWhenTheServerFails() = runBlocking {
        // The row is written locally before the server starts failing, so the failed pull still
        // leaves it to answer from.
        repo.insert(Person(firstNames = "Ann"))
        server.fails = true
        assertEquals("Ann", repo.findByUidAsync(1)!!.firstNames)
    }

    private suspend fun page(sortOrder: Int, search: String?): List<Long> {
        val source = repo.findPersonsWithPermissionAsPagingSource(100, 30, listOf(6), 1, sortOrder, search)
        // The cast throws if load returns an Error page, which happens when the fetch fails.
        val page = source.load(PagingSource.LoadParams.Refresh(null, 10, false)) as PagingSource.LoadResult.Page
        return page.data.map { it.person!!.personUid }
    }

    @Test
    fun pagedPersonsAreThoseTheAccountMaySee() = runBlocking {
        serveCourses()
        // From the course-10 grant, person 6 is excluded, 4 has left, and 3 holds no grant there;
        // 5 differs from 2 only by its enrolment in course 30, the second argument.
        assertEquals(listOf(1L, 2L), page(0, null))
        // The exclusion list is sent JSON-encoded.
        assertEquals("[6]", server.sent("excludeSelected"))
        assertEquals(listOf(2L, 1L), page(1, ""))
        // Of the two visible names, "Amy Lee" contains "my L" and "Zed Lee" does not.
        assertEquals(listOf(2L), page(0, "my L"))
    }

    @Test
    fun countByPermissionCountsTheListWithNothingExcluded() = runBlocking {
        serveCourses()
        // Pulls the served rows into the local database before counting.
        repo.findByUidAsync(1)
        // With nothing excluded, the four are persons 1, 2, 5 and 6; 4 has left before time 100
        // and 3 has no grant.
        assertEquals(4, repo.countByPermission(1, "", 100))
    }
}
