package com.mineza.core.db.dao

import androidx.paging.PagingSource
import com.mineza.lib.db.composites.PermissionPair
import com.mineza.lib.db.entities.CoursePermission
import kotlinx.coroutines.flow.Flow

/** Local DAO for course permissions (one-letter method names kept); CoursePermissionDao_Repo wraps it. */
abstract class CoursePermissionDao {

    abstract fun a(clazzUid: Long, includeDeleted: Boolean): PagingSource<Int, CoursePermissionWithGroup>

    abstract suspend fun b(uid: Long, clazzUid: Long): CoursePermission?

    abstract fun c(uid: Long, clazzUid: Long): Flow<CoursePermission?>

    abstract fun d(accountPersonUid: Long, clazzUid: Long, permission: Long): Flow<Boolean>

    abstract suspend fun e(accountPersonUid: Long, clazzUid: Long, permission: Long): Boolean

    abstract fun f(
        accountPersonUid: Long,
        clazzUid: Long,
        firstPermission: Long,
        secondPermission: Long,
    ): Flow<PermissionPair?>

    abstract suspend fun g(
        accountPersonUid: Long,
        clazzUid: Long,
        firstPermission: Long,
        secondPermission: Long,
    ): PermissionPair?

    abstract fun h(
        accountPersonUid: Long,
        clazzUid: Long,
        firstPermission: Long,
        secondPermission: Long,
        thirdPermission: Long,
    ): Flow<PermissionPair?>

    abstract suspend fun i(uid: Long, enabled: Boolean, clazzUid: Long)

    abstract suspend fun j(permission: CoursePermission)

    abstract suspend fun k(accountPersonUid: Long, clazzEnrolmentUid: Long): Boolean

    abstract fun l(
        accountPersonUid: Long,
        assignmentUid: Long,
        clazzUid: Long,
        submitterUid: Long,
    ): Flow<CoursePermission?>
}
