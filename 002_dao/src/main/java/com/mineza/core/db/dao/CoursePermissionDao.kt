/*
 * Declares course permission lookups, checks and writes as suspend calls, Flows and a
 * PagingSource. The rows live in the CoursePermission table that AppDatabase_Impl creates. Each
 * row holds a course uid, a target enrolment role, a target person uid, a permissions flag and a
 * deleted flag.
 */
package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.lib.db.composites.PermissionPair
import com.mineza.lib.db.entities.CoursePermission
import kotlinx.coroutines.flow.Flow

/** Local DAO for course permissions; CoursePermissionDao_Repo wraps it. */
abstract class CoursePermissionDao {

    abstract fun findByClazzUidAsPagingSource(clazzUid: Long, includeDeleted: Boolean): PagingSource<Int, CoursePermissionWithGroup>

    abstract suspend fun findByUidAndClazzUid(uid: Long, clazzUid: Long): CoursePermission?

    abstract fun findByUidAndClazzUidAsFlow(uid: Long, clazzUid: Long): Flow<CoursePermission?>

    /**
     * The permission arguments are Long, the same width as the INTEGER cpPermissionsFlag column.
     */
    abstract fun personHasPermissionWithClazzAsFlow2(accountPersonUid: Long, clazzUid: Long, permission: Long): Flow<Boolean>

    abstract suspend fun personHasPermissionWithClazzAsync2(accountPersonUid: Long, clazzUid: Long, permission: Long): Boolean

    /**
     * The pair and triple variants take several permissions in one call and return a nullable
     * PermissionPair.
     */
    abstract fun personHasPermissionWithClazzPairAsFlow(
        accountPersonUid: Long,
        clazzUid: Long,
        firstPermission: Long,
        secondPermission: Long,
    ): Flow<PermissionPair?>

    abstract suspend fun personHasPermissionWithClazzPairAsync(
        accountPersonUid: Long,
        clazzUid: Long,
        firstPermission: Long,
        secondPermission: Long,
    ): PermissionPair?

    abstract fun personHasPermissionWithClazzTripleAsFlow(
        accountPersonUid: Long,
        clazzUid: Long,
        firstPermission: Long,
        secondPermission: Long,
        thirdPermission: Long,
    ): Flow<PermissionPair?>

    abstract suspend fun setPermissionEnabled(uid: Long, enabled: Boolean, clazzUid: Long)

    abstract suspend fun upsertAsync(permission: CoursePermission)

    abstract suspend fun userHasEnrolmentEditPermission(accountPersonUid: Long, clazzEnrolmentUid: Long): Boolean

    abstract fun userPermissionsForAssignmentSubmitterUid(
        accountPersonUid: Long,
        assignmentUid: Long,
        clazzUid: Long,
        submitterUid: Long,
    ): Flow<CoursePermission?>
}
