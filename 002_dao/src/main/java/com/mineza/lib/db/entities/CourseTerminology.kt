/*
 * A terminology record with a nullable title and text.
 */
package com.mineza.lib.db.entities

class CourseTerminology(
    var ctUid: Long = 0,
    var ctTitle: String? = null,
    var ctTerminology: String? = null,
    var ctLct: Long = 0,
)
