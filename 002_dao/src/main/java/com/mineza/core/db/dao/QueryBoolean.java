package com.mineza.core.db.dao;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import java.util.concurrent.Callable;

/** Reads the first row's column "answer" as a Boolean (non-zero is true); no row gives false. */
class QueryBoolean implements Callable<Boolean> {
  private final CoursePermissionDao_Impl dao;

  private final RoomSQLiteQuery statement;

  QueryBoolean(CoursePermissionDao_Impl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public Boolean call() {
    final Cursor _cursor = DBUtil.query(CoursePermissionDao_Impl.getDb(dao), statement, false, null);
    try {
      final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "answer");
      return _cursor.moveToFirst() && _cursor.getInt(_cursorIndexOfAnswer) != 0;
    } finally {
      _cursor.close();
    }
  }

  /** release() runs only when this object is finalized, as a flow may run the query again. */
  @Override
  protected void finalize() {
    statement.release();
  }
}
