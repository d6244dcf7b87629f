/*
 * Pairs a course block uid with its course uid, both zero by default.
 */
package com.mineza.lib.db.composites

data class CourseBlockUidAndClazzUid(
    var courseBlockUid: Long = 0,
    var clazzUid: Long = 0,
)
