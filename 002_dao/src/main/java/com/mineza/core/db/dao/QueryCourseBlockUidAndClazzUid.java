/*
 * Runs one prepared Room query on the database held by a CourseBlockDao_Impl and builds the result
 * from the first row only, ignoring any later rows. Both the cursor and the statement are let go
 * in the finally block, whether a row is found, none is found, or a column lookup throws.
 */
package com.mineza.core.db.dao;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.mineza.lib.db.composites.CourseBlockUidAndClazzUid;

import java.util.concurrent.Callable;

/**
 * The first row's courseBlockUid and clazzUid, or null when the query returns no row.
 */
class QueryCourseBlockUidAndClazzUid implements Callable<CourseBlockUidAndClazzUid> {
  private final CourseBlockDao_Impl dao;

  private final RoomSQLiteQuery statement;

  QueryCourseBlockUidAndClazzUid(CourseBlockDao_Impl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public CourseBlockUidAndClazzUid call() {
    // Reads straight from the database, without copying the cursor and with no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(CourseBlockDao_Impl.getDb(dao), statement, false, null);
    try {
      if (!_cursor.moveToFirst()) {
        return null;
      }
      return new CourseBlockUidAndClazzUid(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "courseBlockUid")), _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "clazzUid")));
    } finally {
      _cursor.close();
      statement.release();
    }
  }
}
