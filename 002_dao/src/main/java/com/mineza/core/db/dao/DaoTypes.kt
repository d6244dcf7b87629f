/*
 * Gives PersonAndPicture two more names, and wraps one nullable CoursePermission for paged grant
 * lists.
 */
package com.mineza.core.db.dao

import com.mineza.lib.db.composites.PersonAndPicture
import com.mineza.lib.db.entities.CoursePermission

typealias PersonWithDisplayDetails = PersonAndPicture

typealias PersonDetailPresenterField = PersonAndPicture

data class CoursePermissionWithGroup(var coursePermission: CoursePermission? = null)
