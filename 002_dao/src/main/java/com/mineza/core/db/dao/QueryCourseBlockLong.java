package com.mineza.core.db.dao;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.DBUtil;

import android.database.Cursor;

import java.util.concurrent.Callable;

/**
 * The first column of the query's first row as a Long, or 0 when the query returns no row.
 */
class QueryCourseBlockLong implements Callable<Long> {
  private final CourseBlockDao_Impl dao;

  private final RoomSQLiteQuery statement;

  QueryCourseBlockLong(CourseBlockDao_Impl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public Long call() {
    final Cursor _cursor = DBUtil.query(CourseBlockDao_Impl.getDb(dao), statement, false, null);
    try {
      return _cursor.moveToFirst() ? _cursor.getLong(0) : 0L;
    } finally {
      _cursor.close();
      statement.release();
    }
  }
}
