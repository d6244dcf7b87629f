/*
 * Builds the SQLite schema for AppDatabase and gives each DAO implementation this database. Room
 * calls createOpenHelper when the database is first opened. The RoomOpenHelper delegate runs the
 * CREATE TABLE statements in TABLES on a new file, drops the tables in TABLE_NAMES when Room falls
 * back to a destructive migration, and on each open stores the connection and starts the
 * invalidation tracker. The tracker watches the same TABLE_NAMES, so flows built with
 * CoroutinesRoom.createFlow re-query after a write to one of them. A new table therefore belongs
 * in both TABLES and TABLE_NAMES.
 */
package com.mineza.core.db

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import com.mineza.core.db.dao.ClazzEnrolmentDao
import com.mineza.core.db.dao.ClazzEnrolmentDao_Impl
import com.mineza.core.db.dao.CourseBlockDao
import com.mineza.core.db.dao.CourseBlockDao_Impl
import com.mineza.core.db.dao.CoursePermissionDao
import com.mineza.core.db.dao.CoursePermissionDao_Impl
import com.mineza.core.db.dao.PersonDao
import com.mineza.core.db.dao.PersonDao_Impl

/**
 * The implementation that Room's builder looks up for [AppDatabase]: creates its tables and tracks
 * changes to them for the DAOs' flows.
 */
class AppDatabase_Impl : AppDatabase() {

    /**
     * Each DAO is built once, at construction, and keeps this database for its statements and
     * transactions.
     */
    override val clazzEnrolmentDao: ClazzEnrolmentDao = ClazzEnrolmentDao_Impl(this)

    override val courseBlockDao: CourseBlockDao = CourseBlockDao_Impl(this)

    override val coursePermissionDao: CoursePermissionDao = CoursePermissionDao_Impl(this)

    override val personDao: PersonDao = PersonDao_Impl(this)

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Schema version 1. Room compares it with the version stored in the file to choose between
        // create, open and migration.
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
            // Runs the statements in list order on a new file. IF NOT EXISTS keeps a rerun from
            // failing on tables that already exist.
            override fun createAllTables(db: SupportSQLiteDatabase) = TABLES.forEach { db.execSQL(it) }

            override fun dropAllTables(db: SupportSQLiteDatabase) = TABLE_NAMES.forEach { db.execSQL("DROP TABLE IF EXISTS $it") }

            override fun onCreate(db: SupportSQLiteDatabase) {}

            // Room calls this after each open. Without the tracker init, writes would not reach
            // the DAOs' flows.
            override fun onOpen(db: SupportSQLiteDatabase) {
                mDatabase = db
                internalInitInvalidationTracker(db)
            }
        }, IDENTITY_HASH, IDENTITY_HASH)
        // config.name is null for an in-memory builder, and the factory then opens the database
        // without a file.
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build()
        )
    }

    /**
     * Only tables named here can be observed. A flow that lists any other table name makes Room
     * throw when it registers its observer.
     */
    override fun createInvalidationTracker() = InvalidationTracker(this, *TABLE_NAMES)

    /**
     * Deletes the rows but keeps the tables. DELETE does not reset the AUTOINCREMENT counters that
     * SQLite keeps in sqlite_sequence.
     */
    override fun clearAllTables() = TABLE_NAMES.forEach { openHelper.writableDatabase.execSQL("DELETE FROM $it") }

    companion object {
        /**
         * Passed as both the identity hash and the legacy hash. RoomOpenHelper stores it when it
         * creates the file and checks it on each open, so a file created under another hash fails
         * that check.
         */
        private const val IDENTITY_HASH = "AppDatabase-1"

        private val TABLE_NAMES = arrayOf("ClazzEnrolment", "Clazz", "LeavingReason", "CourseTerminology", "Person",
            "PersonPicture", "CourseBlock", "CoursePermission", "DiscussionPost")

        /**
         * AUTOINCREMENT stops SQLite from reusing the uid of a deleted row. Together with
         * nullif(?, 0) in the DAO insert statements, a uid of 0 gets a new value.
         */
        private const val UID = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"

        private const val NUMBER = "INTEGER NOT NULL DEFAULT 0"

        private const val REAL = "REAL NOT NULL DEFAULT 0"

        /**
         * ClazzEnrolment defaults clazzEnrolmentDateLeft to Long.MAX_VALUE (9223372036854775807),
         * and CourseBlock defaults cbActive to 1. The other NUMBER and REAL columns default to 0.
         * The DAO adapters bind every column, so these defaults apply only to rows inserted by
         * other SQL.
         */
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
