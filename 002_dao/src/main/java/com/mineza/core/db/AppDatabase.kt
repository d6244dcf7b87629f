package com.mineza.core.db

import androidx.room.RoomDatabase
import com.mineza.core.db.dao.ClazzEnrolmentDao
import com.mineza.core.db.dao.CourseBlockDao
import com.mineza.core.db.dao.CoursePermissionDao
import com.mineza.core.db.dao.PersonDao

/**
 * The app's local database and its DAOs. The host builds it with Room's builder, for example
 * `Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()`, which creates
 * [AppDatabase_Impl].
 */
abstract class AppDatabase : RoomDatabase() {

    abstract val clazzEnrolmentDao: ClazzEnrolmentDao

    abstract val courseBlockDao: CourseBlockDao

    abstract val coursePermissionDao: CoursePermissionDao

    abstract val personDao: PersonDao
}
