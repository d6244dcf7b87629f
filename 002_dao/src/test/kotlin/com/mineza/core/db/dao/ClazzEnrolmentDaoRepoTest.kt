/*
 * Robolectric tests of the enrolment repository built by a TestServer. Each test seeds rows
 * through the server's serve or local calls or through the repository's own writes. It then checks
 * the results together with the request parameters the server recorded, or checks that no request
 * was made. The cases cover writes, local lookups, pulled reads that fall back to local rows,
 * flows that emit again after a write, and paged member lists shaped by role, search, sort, filter
 * and permission.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.lib.db.composites.CourseNameAndPersonName
import com.mineza.lib.db.entities.ClazzEnrolment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClazzEnrolmentDaoRepoTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own server and
     * repository.
     */
    private val server = TestServer()
    private val repo = server.enrolments()

    /**
     * The uid stays 0, so tests rely on the uid that insert returns. Every enrolment is a student
     * in course 3 unless a test overrides it.
     */
    private fun enrolment(person: Long, clazz: Long = 3, joined: Long = 0, left: Long = Long.MAX_VALUE, active: Boolean = true) =
        ClazzEnrolment(clazzEnrolmentPersonUid = person, clazzEnrolmentClazzUid = clazz, clazzEnrolmentDateJoined = joined,
            clazzEnrolmentDateLeft = left, clazzEnrolmentActive = active, clazzEnrolmentRole = STUDENT)

    /**
     * Rows served this way all join course 3 at time 10.
     */
    private fun serveEnrolment(uid: Long, person: Long, role: Int = STUDENT, left: Long = Long.MAX_VALUE, active: Boolean = true) =
        server.serve("ClazzEnrolment", "clazzEnrolmentUid" to uid, "clazzEnrolmentPersonUid" to person,
            "clazzEnrolmentClazzUid" to 3, "clazzEnrolmentRole" to role, "clazzEnrolmentDateJoined" to 10,
            "clazzEnrolmentDateLeft" to left, "clazzEnrolmentActive" to active)

    private fun servePerson(uid: Long, firstNames: String, lastName: String) =
        server.serve("Person", "personUid" to uid, "firstNames" to firstNames, "lastName" to lastName)

    /**
     * Loads one refresh page of up to 10 with no key and returns the first names in page order. An
     * Error result fails the cast, and a row without a person fails the !! check.
     */
    private fun members(source: PagingSource<Int, com.mineza.lib.db.composites.PersonAndPicture>) = runBlocking {
        val page = source.load(PagingSource.LoadParams.Refresh(null, 10, false)) as PagingSource.LoadResult.Page
        page.data.map { it.person!!.firstNames }
    }

    @Test
    fun insertEnrolsAPerson() = runBlocking {
        val uid = repo.insert(enrolment(person = 7))
        assertEquals(7L, repo.findByUid(uid)!!.clazzEnrolmentPersonUid)
    }

    @Test
    fun updateEnrolmentChangesTheRow() = runBlocking {
        val enrolment = enrolment(person = 7).apply { clazzEnrolmentUid = repo.insert(this) }
        enrolment.clazzEnrolmentRole = TEACHER
        assertEquals(1, repo.updateEnrolment(enrolment))
        assertEquals(TEACHER, repo.findByUid(enrolment.clazzEnrolmentUid)!!.clazzEnrolmentRole)
    }

    @Test
    fun updateEnrolmentStatusEndsOnlyThatPersonsEnrolmentsInTheCourse() = runBlocking {
        val inCourse = repo.insert(enrolment(person = 7))
        val otherCourse = repo.insert(enrolment(person = 7, clazz = 4))
        val otherPerson = repo.insert(enrolment(person = 8))
        // Course 3 and person 7 pick out only the first enrolment, so the flags read false, true,
        // true.
        repo.updateEnrolmentStatus(3, 7)
        assertEquals(listOf(false, true, true),
            listOf(inCourse, otherCourse, otherPerson).map { repo.findByUid(it)!!.clazzEnrolmentActive })
    }

    @Test
    fun findByUidAnswersLocallyWithoutAskingTheServer() = runBlocking {
        assertNull(repo.findByUid(42))
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun enrolmentWithLeavingReasonIsPulledFromTheServer() = runBlocking {
        // Enrolment 5 points at leaving reason 2 and course 3. The course's clazzTimeZone ends up
        // as the result's timeZone.
        server.serve("ClazzEnrolment", "clazzEnrolmentUid" to 5, "clazzEnrolmentPersonUid" to 7,
            "clazzEnrolmentClazzUid" to 3, "clazzEnrolmentLeavingReasonUid" to 2)
        server.serve("LeavingReason", "leavingReasonUid" to 2, "leavingReasonTitle" to "Moved away")
        server.serve("Clazz", "clazzUid" to 3, "clazzName" to "Maths", "clazzTimeZone" to "Europe/Paris")
        val found = repo.findEnrolmentWithLeavingReason(5)!!
        // The request carries the enrolment uid as the string 5.
        assertEquals("5", server.sent("enrolmentUid"))
        assertEquals("Moved away", found.leavingReason!!.leavingReasonTitle)
        assertEquals("Europe/Paris", found.timeZone)
    }

    @Test
    fun pulledReadsAnswerFromLocalRowsWhenTheServerFails() = runBlocking {
        val uid = repo.insert(enrolment(person = 7))
        // With the server failing, both pulled reads fall back to the locally inserted row.
        server.fails = true
        assertEquals(7L, repo.findEnrolmentWithLeavingReason(uid)!!.clazzEnrolmentPersonUid)
        assertEquals(listOf(uid), repo.getAllEnrolmentsAtTimeByClazzAndPerson(3, 7, 50).map { it.clazzEnrolmentUid })
        // An answer that is not a replication body is tolerated as well, and the local row still
        // comes back.
        server.answer = { "not a replication body" }
        server.fails = false
        assertEquals(7L, repo.findEnrolmentWithLeavingReason(uid)!!.clazzEnrolmentPersonUid)
    }

    @Test
    fun enrolmentsAtTimeArePulledAndKeepOnlyThoseActiveThen() = runBlocking {
        // At time 50, uid 2 has left at 40, uid 3 is inactive and uid 4 belongs to another person,
        // which leaves only uid 1.
        serveEnrolment(1, person = 7)
        serveEnrolment(2, person = 7, left = 40)
        serveEnrolment(3, person = 7, active = false)
        serveEnrolment(4, person = 8)
        val found = repo.getAllEnrolmentsAtTimeByClazzAndPerson(3, 7, 50)
        assertEquals(listOf(1L), found.map { it.clazzEnrolmentUid })
        assertEquals("50", server.sent("time"))
    }

    @Test
    fun courseNameAndPersonName() = runBlocking {
        server.local("Clazz", "clazzUid" to 3, "clazzName" to "Maths")
        server.local("Person", "personUid" to 7, "firstNames" to "Ada", "lastName" to "Lovelace")
        assertEquals(CourseNameAndPersonName(lastName = "Lovelace", clazzName = "Maths", firstNames = "Ada"),
            repo.getCourseNameAndPersonName(3, 7))
        // Person 8 gives null rather than a partly filled result.
        assertNull(repo.getCourseNameAndPersonName(3, 8))
    }

    @Test
    fun allEnrolmentsFlowEmitsAgainAfterAWriteLatestLeaveFirst() = runBlocking {
        server.local("LeavingReason", "leavingReasonUid" to 2, "leavingReasonTitle" to "Moved away")
        repo.insert(enrolment(person = 7, left = 100).apply { clazzEnrolmentLeavingReasonUid = 2 })
        // The assertions expect before to hold only the first enrolment and after to include the
        // one inserted in the block.
        val (before, after) = server.firstTwo(repo.findAllByClazzAndPerson(3, 7)) { repo.insert(enrolment(person = 7)) }
        assertEquals("Moved away", before.single().leavingReason!!.leavingReasonTitle)
        // After is ordered by leave date, latest first: the new enrolment with Long.MAX_VALUE
        // comes first, and it has no leaving reason.
        assertEquals(listOf(Long.MAX_VALUE, 100L), after.map { it.clazzEnrolmentDateLeft })
        assertNull(after.first().leavingReason)
    }

    @Test
    fun activeEnrolmentsFlowCarriesCourseDetailsAndEmitsAgainAfterAWrite() = runBlocking {
        server.local("CourseTerminology", "ctUid" to 9, "ctTitle" to "School")
        // The course links to terminology 9, which is how the emitted item gets its
        // courseTerminology.
        server.local("Clazz", "clazzUid" to 3, "clazzName" to "Maths", "clazzTerminologyUid" to 9)
        repo.insert(enrolment(person = 7))
        // The inactive enrolment is left out, so the first emission has one item. Deactivating
        // person 7 in course 3 empties the next emission.
        repo.insert(enrolment(person = 7, active = false))
        val (before, after) = server.firstTwo(repo.findActiveByClazzAndPerson(3, 7)) { repo.updateEnrolmentStatus(3, 7) }
        assertEquals("Maths", before.single().clazz!!.clazzName)
        assertEquals("School", before.single().courseTerminology!!.ctTitle)
        assertTrue(after.isEmpty())
    }

    @Test
    fun membersOfARoleArePulledForAnAccountWithThePermission() {
        servePerson(7, "Ada", "Lovelace")
        serveEnrolment(1, person = 7)
        // The grant goes directly to person 1, the account passed in, with the VIEW bit.
        server.serve("CoursePermission", "cpUid" to 1, "cpClazzUid" to 3, "cpToPersonUid" to 1, "cpPermissionsFlag" to VIEW)
        assertEquals(listOf("Ada"), members(repo.findByClazzUidAndRole(3, STUDENT, 0, null, 0, 1, 50, VIEW)))
        // A refresh with no key sends the text null as its key.
        assertEquals("null", server.sent("key"))
    }

    @Test
    fun membersFollowFilterSearchSortAndPermission() {
        servePerson(7, "Ada", "Lovelace")
        servePerson(8, "Grace", "Hopper")
        servePerson(9, "Alan", "Turing")
        servePerson(10, "Edsger", "Dijkstra")
        serveEnrolment(1, person = 7)
        serveEnrolment(2, person = 8)
        serveEnrolment(3, person = 9, left = 40)
        serveEnrolment(4, person = 10, role = TEACHER)
        // Only the TEACHER role gets VIEW. Account 10, the enrolled teacher, can therefore list
        // students, while student account 7 cannot.
        server.serve("CoursePermission", "cpUid" to 1, "cpClazzUid" to 3, "cpToEnrolmentRole" to TEACHER, "cpPermissionsFlag" to VIEW)
        // Arguments follow findByClazzUidAndRole: course 3, role STUDENT, sort, search, filter,
        // account, the fixed 50, then the permission.
        fun find(sort: Int, search: String?, filter: Int, account: Long = 10, permission: Long = VIEW) =
            members(repo.findByClazzUidAndRole(3, STUDENT, sort, search, filter, account, 50, permission))
        // Edsger is a teacher and is never listed. Sort 1 orders first names ascending and sort 2
        // descending, and an empty search matches everyone.
        assertEquals(listOf("Ada", "Alan", "Grace"), find(sort = 1, search = null, filter = 0))
        assertEquals(listOf("Grace", "Alan", "Ada"), find(sort = 2, search = "", filter = 0))
        // Filter 1 drops Alan, whose enrolment ended at 40. Sort 3 orders last names ascending
        // (Hopper, Lovelace) and sort 4 descending.
        assertEquals(listOf("Grace", "Ada"), find(sort = 3, search = null, filter = 1))
        assertEquals(listOf("Ada", "Grace"), find(sort = 4, search = null, filter = 1))
        // The search matches across first and last name, ignoring case: n tur is found in Alan
        // Turing.
        assertEquals(listOf("Alan"), find(sort = 0, search = "n tur", filter = 0))
        // Every requested bit is needed: VIEW or EDIT is 3, and the grant holds only 1.
        assertEquals(emptyList<String>(), find(sort = 0, search = null, filter = 0, permission = VIEW or EDIT))
        assertEquals(emptyList<String>(), find(sort = 0, search = null, filter = 0, account = 7))
    }

    @Test
    fun pagedMembersReportTheErrorWhenTheServerFails() = runBlocking {
        server.fails = true
        val result = repo.findByClazzUidAndRole(3, STUDENT, 0, null, 0, 1, 50, VIEW).load(PagingSource.LoadParams.Refresh(null, 10, false))
        // A failed request becomes a LoadResult.Error instead of an exception.
        assertTrue(result is PagingSource.LoadResult.Error)
    }

    @Test
    fun gradebookMembersNeedAnyGrantInTheCourse() {
        servePerson(7, "Ada", "Lovelace")
        serveEnrolment(1, person = 7)
        // Without any grant nothing is listed. An EDIT-only grant to the account is then enough,
        // since this query takes no permission argument.
        assertEquals(emptyList<String>(), members(repo.findByClazzUidAndRoleForGradebook(3, STUDENT, 0, null, 0, 1, 50)))
        server.serve("CoursePermission", "cpUid" to 1, "cpClazzUid" to 3, "cpToPersonUid" to 1, "cpPermissionsFlag" to EDIT)
        assertEquals(listOf("Ada"), members(repo.findByClazzUidAndRoleForGradebook(3, STUDENT, 0, null, 0, 1, 50)))
    }

    companion object {
        /**
         * Role values and permission bits used above; VIEW and EDIT are separate bits.
         */
        const val STUDENT = 1000
        const val TEACHER = 1001
        const val VIEW = 1L
        const val EDIT = 2L
    }
}
