/*
 * Robolectric tests of the course permission repository built by a TestServer. They cover grant
 * writes, the bit checks behind the single, pair and triple permission queries, lookups by uid,
 * paged listing, and the owner and submitter rules. Grants sit in course 3 unless a test says
 * otherwise.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.lib.db.composites.PermissionPair
import com.mineza.lib.db.entities.CoursePermission
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoursePermissionDaoRepoTest {
    private val server = TestServer()
    private val repo = server.permissions()

    /**
     * The defaults give a grant to a person, with no role and not deleted. Person 0 with a role
     * makes a role grant.
     */
    private fun grant(uid: Int, person: Int, flag: Int, role: Int = 0, clazz: Int = 3, deleted: Boolean = false) =
        server.serve("CoursePermission", "cpUid" to uid, "cpClazzUid" to clazz, "cpToPersonUid" to person,
            "cpToEnrolmentRole" to role, "cpPermissionsFlag" to flag, "cpIsDeleted" to deleted)

    private fun enrol(uid: Int, person: Int, role: Int, active: Boolean = true) =
        server.serve("ClazzEnrolment", "clazzEnrolmentUid" to uid, "clazzEnrolmentPersonUid" to person,
            "clazzEnrolmentClazzUid" to 3, "clazzEnrolmentRole" to role, "clazzEnrolmentActive" to active)

    /**
     * Loads one refresh page of up to 10 and returns the cpUid of each item; an Error result fails
     * the cast.
     */
    private suspend fun uids(includeDeleted: Boolean) =
        (repo.findByClazzUidAsPagingSource(3, includeDeleted).load(PagingSource.LoadParams.Refresh(null, 10, false)) as PagingSource.LoadResult.Page)
            .data.map { it.coursePermission!!.cpUid }

    @Test
    fun p1GrantInsertsWithNewUidThenReplaces() = runBlocking {
        // The first upsert has uid 0 and is stored with uid 1. The second, with uid 1, replaces
        // it, so flag 6 is read back and only one row is listed.
        repo.upsertAsync(CoursePermission(cpClazzUid = 3, cpToPersonUid = 7, cpPermissionsFlag = 2))
        repo.upsertAsync(CoursePermission(cpUid = 1, cpClazzUid = 3, cpToPersonUid = 7, cpPermissionsFlag = 6))
        assertEquals(6L, repo.findByUidAndClazzUid(1, 3)!!.cpPermissionsFlag)
        assertEquals(listOf(1L), uids(true))
    }

    @Test
    fun p2DisableThenEnable() = runBlocking {
        repo.upsertAsync(CoursePermission(cpClazzUid = 3, cpToPersonUid = 7, cpPermissionsFlag = 2))
        repo.setPermissionEnabled(1, false, 3)
        assertTrue(repo.findByUidAndClazzUid(1, 3)!!.cpIsDeleted)
        // A disabled grant no longer counts toward permission 2.
        assertFalse(repo.personHasPermissionWithClazzAsync2(7, 3, 2))
        repo.setPermissionEnabled(1, true, 3)
        assertFalse(repo.findByUidAndClazzUid(1, 3)!!.cpIsDeleted)
    }

    @Test
    fun p3OnePermissionPulledFlowAndOnce() = runBlocking {
        grant(1, person = 7, flag = 6)
        // Flag 6 holds bits 2 and 4, so both the flow check for 4 and the one-off check for 2
        // pass.
        assertTrue(repo.personHasPermissionWithClazzAsFlow2(7, 3, 4).first())
        assertTrue(repo.personHasPermissionWithClazzAsync2(7, 3, 2))
        assertEquals("2", server.sent("permission"))
    }

    @Test
    fun ruleBranches() = runBlocking {
        grant(1, person = 7, flag = 6)
        grant(2, person = 0, role = 1000, flag = 8)
        grant(3, person = 10, flag = 8, deleted = true)
        enrol(1, person = 8, role = 1000)
        enrol(2, person = 9, role = 1000, active = false)
        // Asking for 6 needs both bits of flag 6 and passes. Asking for 0 passes on any grant, and
        // asking for 1 fails because that bit is absent.
        assertTrue("grant to the person", repo.personHasPermissionWithClazzAsync2(7, 3, 6))
        assertTrue("any grant", repo.personHasPermissionWithClazzAsync2(7, 3, 0))
        assertFalse("missing bits", repo.personHasPermissionWithClazzAsync2(7, 3, 1))
        // Person 8 holds the role grant through an active role 1000 enrolment. Person 9's
        // enrolment is inactive, and person 10's own grant is deleted.
        assertTrue("grant to an active role", repo.personHasPermissionWithClazzAsync2(8, 3, 8))
        assertFalse("inactive enrolment", repo.personHasPermissionWithClazzAsync2(9, 3, 8))
        assertFalse("deleted grant", repo.personHasPermissionWithClazzAsync2(10, 3, 8))
    }

    @Test
    fun p4TwoPermissionsFlowAndOnce() = runBlocking {
        grant(1, person = 7, flag = 2)
        // With flag 2, each side of the pair answers for its own bit: 2 is held and 4 is not.
        assertEquals(PermissionPair(true, false), repo.personHasPermissionWithClazzPairAsFlow(7, 3, 2, 4).first())
        assertEquals(PermissionPair(false, true), repo.personHasPermissionWithClazzPairAsync(7, 3, 4, 2))
    }

    @Test
    fun p5ThreePermissionsSecondNeedsSecondAndThird() = runBlocking {
        grant(1, person = 7, flag = 6)
        // With flag 6 and a triple of 2, 2, 4, the first answer needs 2 and the second needs both
        // 2 and 4. Changing the last value to 8 makes the second answer false.
        assertEquals(PermissionPair(true, true), repo.personHasPermissionWithClazzTripleAsFlow(7, 3, 2, 2, 4).first())
        assertEquals(PermissionPair(true, false), repo.personHasPermissionWithClazzTripleAsFlow(7, 3, 2, 2, 8).first())
    }

    @Test
    fun p6GrantByUidInCourseOnceAndFlow() = runBlocking {
        grant(5, person = 7, flag = 2)
        assertEquals(7L, repo.findByUidAndClazzUid(5, 3)!!.cpToPersonUid)
        // The same grant is not found under course 4.
        assertNull(repo.findByUidAndClazzUid(5, 4))
        assertEquals(5L, repo.findByUidAndClazzUidAsFlow(5, 3).first()!!.cpUid)
    }

    @Test
    fun p7PagedGrantsDeletedOnlyWithIncludeDeleted() = runBlocking {
        grant(1, person = 7, flag = 2)
        grant(2, person = 8, flag = 2, deleted = true)
        grant(3, person = 7, flag = 2, clazz = 4)
        // Grant 3 is in course 4 and is never listed; deleted grant 2 shows up only with
        // includeDeleted.
        assertEquals(listOf(1L), uids(false))
        assertEquals(listOf(1L, 2L), uids(true))
    }

    @Test
    fun p7PagedLoadReportsServerError() = runBlocking {
        server.fails = true
        val result = repo.findByClazzUidAsPagingSource(3, false).load(PagingSource.LoadParams.Refresh(null, 10, false))
        assertTrue(result is PagingSource.LoadResult.Error)
    }

    @Test
    fun p8OwnerMayEditEnrolment() = runBlocking {
        server.serve("Clazz", "clazzUid" to 3, "clazzOwnerPersonUid" to 7)
        enrol(11, person = 8, role = 1000)
        // Person 7 owns course 3 and may edit enrolment 11. Person 8, the enrolled person, has no
        // grant and may not.
        assertTrue(repo.userHasEnrolmentEditPermission(7, 11))
        assertFalse(repo.userHasEnrolmentEditPermission(8, 11))
    }

    @Test
    fun p9FirstGrantForSubmitter() = runBlocking {
        grant(1, person = 8, flag = 2)
        grant(2, person = 0, role = 1000, flag = 2)
        grant(3, person = 7, flag = 4)
        enrol(1, person = 7, role = 1000)
        // Person 7 matches grant 2 through a role 1000 enrolment and grant 3 directly, and grant 2
        // is the one returned. Person 9 matches none, which gives null.
        assertEquals(2L, repo.userPermissionsForAssignmentSubmitterUid(7, 50, 3, 9).first()!!.cpUid)
        assertNull(repo.userPermissionsForAssignmentSubmitterUid(9, 50, 3, 9).first())
    }
}
