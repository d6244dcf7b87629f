/*
 * An enrolment row tying a person uid to a course uid, with role, dates, attendance, an active
 * flag and an outcome.
 */
package com.mineza.lib.db.entities

/**
 * Open so that ClazzEnrolmentWithLeavingReason can extend it. The leave date defaults to
 * Long.MAX_VALUE, which the tests treat as not yet left.
 */
open class ClazzEnrolment(
    var clazzEnrolmentUid: Long = 0,
    var clazzEnrolmentPersonUid: Long = 0,
    var clazzEnrolmentClazzUid: Long = 0,
    var clazzEnrolmentDateJoined: Long = 0,
    var clazzEnrolmentDateLeft: Long = Long.MAX_VALUE,
    var clazzEnrolmentRole: Int = 0,
    var clazzEnrolmentAttendancePercentage: Float = 0f,
    var clazzEnrolmentActive: Boolean = false,
    var clazzEnrolmentLeavingReasonUid: Long = 0,
    var clazzEnrolmentOutcome: Int = 0,
    var clazzEnrolmentLocalChangeSeqNum: Long = 0,
    var clazzEnrolmentMasterChangeSeqNum: Long = 0,
    var clazzEnrolmentLastChangedBy: Int = 0,
    var clazzEnrolmentLct: Long = 0,
    var clazzEnrolmentInviteUid: Long = 0,
)
