/*
 * A grant of permission bits in a course, to a person or to an enrolment role.
 */
package com.mineza.lib.db.entities

class CoursePermission(
    var cpUid: Long = 0,
    var cpClazzUid: Long = 0,
    var cpToEnrolmentRole: Int = 0,
    var cpToPersonUid: Long = 0,
    var cpPermissionsFlag: Long = 0,
    var cpIsDeleted: Boolean = false,
)
