/*
 * Runs the caller's statement on the dao's database and turns the first row, if there is one, into
 * a CourseNameAndPersonName built from three nullable text columns read by position. With no rows
 * it returns null. call() releases the statement when it finishes, so each instance serves one
 * call.
 */
package com.mineza.core.db.dao;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.mineza.lib.db.composites.CourseNameAndPersonName;

import java.util.concurrent.Callable;

class QueryCourseNameAndPersonName implements Callable<CourseNameAndPersonName> {
  private final ClazzEnrolmentDao_Impl dao;

  private final RoomSQLiteQuery statement;

  QueryCourseNameAndPersonName(ClazzEnrolmentDao_Impl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public CourseNameAndPersonName call() {
    // false asks Room not to copy the cursor, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(ClazzEnrolmentDao_Impl.getDb(dao), statement, false, null);
    try {
      final CourseNameAndPersonName _result;
      if (_cursor.moveToFirst()) {
        final String _tmpClazzName;
        if (_cursor.isNull(0)) {
          _tmpClazzName = null;
        } else  {
          _tmpClazzName = _cursor.getString(0);
        }
        final String _tmpFirstName;
        if (_cursor.isNull(1)) {
          _tmpFirstName = null;
        }	else  {
          _tmpFirstName = _cursor.getString(1);
        }
        final String _tmpLastName;
        if (_cursor.isNull(2)) {
          _tmpLastName = null;
        }	 else  {
          _tmpLastName = _cursor.getString(2);
        }
        // The columns come in as 0 course name, 1 first name and 2 last name, but the constructor
        // takes last name first, then course name, then first name.
        _result = new CourseNameAndPersonName(_tmpLastName,_tmpClazzName,_tmpFirstName);
      }	 else  {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before release() runs on the statement, on every path.
      _cursor.close();
      statement.release();
    }
  }
}
