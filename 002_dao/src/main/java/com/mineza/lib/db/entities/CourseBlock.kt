/*
 * A course block row, active and visible by default, with zero uids, index and hide-until date.
 */
package com.mineza.lib.db.entities

class CourseBlock(
    var cbUid: Long = 0,
    var cbType: Int = 0,
    var cbIndex: Int = 0,
    var cbTitle: String? = null,
    var cbHidden: Boolean = false,
    var cbActive: Boolean = true,
    var cbHideUntilDate: Long = 0,
    var cbClazzUid: Long = 0,
    var cbEntityUid: Long = 0,
    var cbSourcedId: String? = null,
    var cbLct: Long = 0,
)
