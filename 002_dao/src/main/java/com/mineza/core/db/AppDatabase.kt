package com.mineza.core.db

import Q2.r_2
import android.database.sqlite.SQLiteDatabase
import com.mineza.core.db.dao.ClazzEnrolmentDao
import com.mineza.core.db.dao.ClazzEnrolmentDao_Impl
import com.mineza.core.db.dao.CourseBlockDao
import com.mineza.core.db.dao.CourseBlockDao_Impl
import com.mineza.core.db.dao.CoursePermissionDao
import com.mineza.core.db.dao.CoursePermissionDao_Impl
import com.mineza.core.db.dao.PersonDao
import com.mineza.core.db.dao.PersonDao_Impl

/**
 * The app's local database: creates its tables if missing and holds the DAO implementations.
 */
class AppDatabase(sqlite: SQLiteDatabase) : r_2(sqlite) {

    init {
        TABLES.forEach { sqlite.execSQL(it) }
    }

    val clazzEnrolmentDao: ClazzEnrolmentDao = ClazzEnrolmentDao_Impl(this)

    val courseBlockDao: CourseBlockDao = CourseBlockDao_Impl(this)

    val coursePermissionDao: CoursePermissionDao = CoursePermissionDao_Impl(this)

    val personDao: PersonDao = PersonDao_Impl(this)

    companion object {
        private const val UID = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"

        private const val NUMBER = "INTEGER NOT NULL DEFAULT 0"

        private const val REAL = "REAL NOT NULL DEFAULT 0"

        private val TABLES = listOf(
            "CREATE TABLE IF NOT EXISTS ClazzEnrolment (clazzEnrolmentUid $UID, clazzEnrolmentPersonUid $NUMBER, " +
                "clazzEnrolmentClazzUid $NUMBER, clazzEnrolmentDateJoined $NUMBER, " +
                "clazzEnrolmentDateLeft INTEGER NOT NULL DEFAULT ${Long.MAX_VALUE}, clazzEnrolmentRole $NUMBER, " +
                "clazzEnrolmentAttendancePercentage $REAL, clazzEnrolmentActive $NUMBER, " +
                "clazzEnrolmentLeavingReasonUid $NUMBER, clazzEnrolmentOutcome $NUMBER, " +
                "clazzEnrolmentLocalChangeSeqNum $NUMBER, clazzEnrolmentMasterChangeSeqNum $NUMBER, " +
                "clazzEnrolmentLastChangedBy $NUMBER, clazzEnrolmentLct $NUMBER, clazzEnrolmentInviteUid $NUMBER)",
            "CREATE TABLE IF NOT EXISTS Clazz (clazzUid $UID, clazzName TEXT, clazzDesc TEXT, attendanceAverage $REAL, " +
                "clazzHolidayUMCalendarUid $NUMBER, clazzScheuleUMCalendarUid $NUMBER, isClazzActive $NUMBER, " +
                "clazzLocationUid $NUMBER, clazzStartTime $NUMBER, clazzEndTime $NUMBER, clazzFeatures $NUMBER, " +
                "clazzSchoolUid $NUMBER, clazzEnrolmentPolicy $NUMBER, clazzTerminologyUid $NUMBER, " +
                "clazzMasterChangeSeqNum $NUMBER, clazzLocalChangeSeqNum $NUMBER, clazzLastChangedBy $NUMBER, " +
                "clazzLct $NUMBER, clazzTimeZone TEXT, clazzStudentsPersonGroupUid $NUMBER, " +
                "clazzTeachersPersonGroupUid $NUMBER, clazzPendingStudentsPersonGroupUid $NUMBER, " +
                "clazzParentsPersonGroupUid $NUMBER, clazzCode TEXT, clazzOwnerPersonUid $NUMBER)",
            "CREATE TABLE IF NOT EXISTS LeavingReason (leavingReasonUid $UID, leavingReasonTitle TEXT, " +
                "leavingReasonMCSN $NUMBER, leavingReasonCSN $NUMBER, leavingReasonLCB $NUMBER, leavingReasonLct $NUMBER)",
            "CREATE TABLE IF NOT EXISTS CourseTerminology (ctUid $UID, ctTitle TEXT, ctTerminology TEXT, ctLct $NUMBER)",
            "CREATE TABLE IF NOT EXISTS Person (personUid $UID, username TEXT, firstNames TEXT, lastName TEXT)",
            "CREATE TABLE IF NOT EXISTS PersonPicture (personPictureUid $UID, personPictureUri TEXT)",
            "CREATE TABLE IF NOT EXISTS CourseBlock (cbUid $UID, cbType $NUMBER, cbIndex $NUMBER, cbTitle TEXT, " +
                "cbHidden $NUMBER, cbActive INTEGER NOT NULL DEFAULT 1, cbHideUntilDate $NUMBER, cbClazzUid $NUMBER, " +
                "cbEntityUid $NUMBER, cbSourcedId TEXT, cbLct $NUMBER)",
            "CREATE TABLE IF NOT EXISTS CoursePermission (cpUid $UID, cpClazzUid $NUMBER, cpToEnrolmentRole $NUMBER, " +
                "cpToPersonUid $NUMBER, cpPermissionsFlag $NUMBER, cpIsDeleted $NUMBER)",
            "CREATE TABLE IF NOT EXISTS DiscussionPost (discussionPostUid $UID, discussionPostCourseBlockUid $NUMBER)",
        )
    }
}
