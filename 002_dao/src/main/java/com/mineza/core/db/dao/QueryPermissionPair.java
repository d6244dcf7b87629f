package com.mineza.core.db.dao;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.mineza.lib.db.composites.PermissionPair;

import java.util.concurrent.Callable;

/** Maps the first row's firstPermission and secondPermission (non-zero is true), or null when there is none. */
class QueryPermissionPair implements Callable<PermissionPair> {
  private final CoursePermissionDao_Impl dao;

  private final RoomSQLiteQuery statement;

  QueryPermissionPair(CoursePermissionDao_Impl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public PermissionPair call() {
    final Cursor _cursor = DBUtil.query(CoursePermissionDao_Impl.getDb(dao), statement, false, null);
    try {
      final int _cursorIndexOfFirstPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "firstPermission");
      final int _cursorIndexOfSecondPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "secondPermission");
      if (!_cursor.moveToFirst()) {
        return null;
      }
      return new PermissionPair(_cursor.getInt(_cursorIndexOfFirstPermission) != 0, _cursor.getInt(_cursorIndexOfSecondPermission) != 0);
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
