/*
 * Adds a leaving reason and a time-zone string to an enrolment, both null by default.
 */
package com.mineza.lib.db.entities

class ClazzEnrolmentWithLeavingReason(
    var leavingReason: LeavingReason? = null,
    var timeZone: String? = null,
) : ClazzEnrolment()
