/*
 * Holds a course name and a person's names, all nullable strings.
 */
package com.mineza.lib.db.composites

data class CourseNameAndPersonName(
    var lastName: String? = null,
    var clazzName: String? = null,
    var firstNames: String? = null,
)
