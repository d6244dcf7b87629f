/*
 * A leaving reason with a nullable title; every other field is a number defaulting to zero.
 */
package com.mineza.lib.db.entities

class LeavingReason(
    var leavingReasonUid: Long = 0,
    var leavingReasonTitle: String? = null,
    var leavingReasonMCSN: Long = 0,
    var leavingReasonCSN: Long = 0,
    var leavingReasonLCB: Int = 0,
    var leavingReasonLct: Long = 0,
)
