/*
 * Declares the course block reads and writes, keyed by block uid, course uid, sourced id, entity
 * uid or discussion post uid. CourseBlockDao_Impl answers them from the CourseBlock and
 * DiscussionPost tables.
 */
package com.mineza.core.db.dao

import com.mineza.lib.db.composites.CourseBlockUidAndClazzUid
import com.mineza.lib.db.entities.CourseBlock
import kotlinx.coroutines.flow.Flow

/** Local DAO for course blocks; CourseBlockDao_Repo wraps it. */
abstract class CourseBlockDao {

    abstract suspend fun hasCourseBlock(uid: Long): Boolean

    /**
     * includeInactive and includeHidden widen the result. hideUntilFilterTime keeps only blocks
     * whose hide-until date is at or before it.
     */
    abstract fun findAllCourseBlockByClazzUidAsFlow(
        clazzUid: Long,
        includeInactive: Boolean,
        includeHidden: Boolean,
        hideUntilFilterTime: Long,
        accountPersonUid: Long,
    ): Flow<List<CourseBlock>>

    abstract suspend fun findAllCourseBlockByClazzUidAsync(
        clazzUid: Long,
        includeInactive: Boolean,
    ): List<CourseBlock>

    abstract fun findByClazzUidAsFlow(clazzUid: Long): Flow<List<CourseBlock>>

    abstract suspend fun findBySourcedId(sourcedId: String, accountPersonUid: Long): CourseBlock?

    abstract fun findByUidWithPictureAsFlow(uid: Long): Flow<CourseBlock?>

    /**
     * Reads cbClazzUid of the block with this uid.
     */
    abstract suspend fun findClazzUid(uid: Long): Long

    abstract suspend fun findUidAndClazzUid(uid: Long, clazzUid: Long): CourseBlockUidAndClazzUid?

    abstract suspend fun findCourseBlockAndClazzUidByDiscussionPostUid(postUid: Long): CourseBlockUidAndClazzUid?

    abstract fun findCourseBlockByAssignmentUid(assignmentUid: Long): Flow<CourseBlock?>

    /**
     * Replaces any stored block that has the same non-zero uid; a uid of 0 gets a new one.
     */
    abstract suspend fun upsertCourseBlocks(blocks: List<CourseBlock>)

    abstract suspend fun updateVisibility(uid: Long, hidden: Boolean, time: Long)

    /**
     * Updates matching blocks by uid only. A block that is not stored yet changes nothing.
     */
    abstract suspend fun updateCourseBlocks(blocks: List<CourseBlock>)
}
