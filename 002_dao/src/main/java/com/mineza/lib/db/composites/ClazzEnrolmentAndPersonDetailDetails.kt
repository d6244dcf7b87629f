/*
 * Groups an enrolment with its course and that course's terminology, each nullable and null by
 * default.
 */
package com.mineza.lib.db.composites

import com.mineza.lib.db.entities.Clazz
import com.mineza.lib.db.entities.ClazzEnrolment
import com.mineza.lib.db.entities.CourseTerminology

data class ClazzEnrolmentAndPersonDetailDetails(
    var clazzEnrolment: ClazzEnrolment? = null,
    var clazz: Clazz? = null,
    var courseTerminology: CourseTerminology? = null,
)
