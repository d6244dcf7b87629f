/*
 * Declares the enrolment queries and writes as suspend calls, Flows and PagingSources.
 * ClazzEnrolmentDao_Impl answers them with SQL over the ClazzEnrolment, Clazz, LeavingReason,
 * CourseTerminology, Person and PersonPicture tables.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.lib.db.composites.ClazzEnrolmentAndPersonDetailDetails
import com.mineza.lib.db.composites.CourseNameAndPersonName
import com.mineza.lib.db.composites.PersonAndPicture
import com.mineza.lib.db.entities.ClazzEnrolment
import com.mineza.lib.db.entities.ClazzEnrolmentWithLeavingReason
import kotlinx.coroutines.flow.Flow

/** Local DAO for enrolments; ClazzEnrolmentDao_Repo wraps it, ClazzEnrolmentDao_Impl implements it. */
abstract class ClazzEnrolmentDao {

    /**
     * A clazzEnrolmentUid of 0 lets SQLite assign the uid. A uid already in the table aborts the
     * insert with a constraint error instead of overwriting it.
     */
    abstract suspend fun insert(entity: ClazzEnrolment): Long

    /**
     * Flows re-emit whenever a committed write touches any table that their query reads.
     */
    abstract fun findActiveByClazzAndPerson(
        clazzUid: Long,
        personUid: Long,
    ): Flow<List<ClazzEnrolmentAndPersonDetailDetails>>

    abstract fun findAllByClazzAndPerson(
        clazzUid: Long,
        personUid: Long,
    ): Flow<List<ClazzEnrolmentWithLeavingReason>>

    /**
     * searchText may be null, and the implementation binds it as SQL NULL. The gradebook variant
     * below takes the same arguments except the permission.
     */
    abstract fun findByClazzUidAndRole(
        clazzUid: Long,
        roleId: Int,
        sortOrder: Int,
        searchText: String?,
        filter: Int,
        accountPersonUid: Long,
        currentTime: Long,
        permission: Long,
    ): PagingSource<Int, PersonAndPicture>

    abstract fun findByClazzUidAndRoleForGradebook(
        clazzUid: Long,
        roleId: Int,
        sortOrder: Int,
        searchText: String?,
        filter: Int,
        accountPersonUid: Long,
        currentTime: Long,
    ): PagingSource<Int, PersonAndPicture>

    abstract suspend fun findByUid(uid: Long): ClazzEnrolment?

    abstract suspend fun findEnrolmentWithLeavingReason(enrolmentUid: Long): ClazzEnrolmentWithLeavingReason?

    abstract suspend fun getAllEnrolmentsAtTimeByClazzAndPerson(
        clazzUid: Long,
        accountPersonUid: Long,
        time: Long,
    ): List<ClazzEnrolment>

    abstract suspend fun getCourseNameAndPersonName(
        clazzUid: Long,
        personUid: Long,
    ): CourseNameAndPersonName?

    abstract suspend fun updateEnrolment(enrolment: ClazzEnrolment): Int

    /**
     * Marks every enrolment of the person in the course inactive, not only the most recent one.
     */
    abstract suspend fun updateEnrolmentStatus(clazzUid: Long, personUid: Long)
}
