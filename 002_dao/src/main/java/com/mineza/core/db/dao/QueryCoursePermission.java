/*
 * Runs a prepared Room query through the database of a CoursePermissionDao_Impl and reads the rows
 * with the static convert, which other code in the package can also use. Each call closes its
 * cursor but keeps the statement, so the same object can be called again.
 */
package com.mineza.core.db.dao;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.mineza.lib.db.entities.CoursePermission;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Maps the first row of the query to a CoursePermission, or null when there is none. */
class QueryCoursePermission implements Callable<CoursePermission> {
  private final CoursePermissionDao_Impl dao;

  private final RoomSQLiteQuery statement;

  QueryCoursePermission(CoursePermissionDao_Impl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public CoursePermission call() {
    final Cursor _cursor = DBUtil.query(CoursePermissionDao_Impl.getDb(dao), statement, false, null);
    try {
      // Every row is mapped even though only the first is returned: with three rows, a list of
      // three is built and element 0 comes back.
      final List<CoursePermission> _rows = convert(_cursor);
      return _rows.isEmpty() ? null : _rows.get(0);
    } finally {
      _cursor.close();
    }
  }

  /**
   * Reads from the cursor's current position with moveToNext, so a fresh cursor yields every row,
   * while a cursor that has already moved skips the rows it passed. It throws if any of the six
   * columns is missing, even when there are no rows.
   */
  static List<CoursePermission> convert(Cursor _cursor) {
    final int _cursorIndexOfCpUid = CursorUtil.getColumnIndexOrThrow(_cursor, "cpUid");
    final int _cursorIndexOfCpClazzUid = CursorUtil.getColumnIndexOrThrow(_cursor, "cpClazzUid");
    final int _cursorIndexOfCpToEnrolmentRole = CursorUtil.getColumnIndexOrThrow(_cursor, "cpToEnrolmentRole");
    final int _cursorIndexOfCpToPersonUid = CursorUtil.getColumnIndexOrThrow(_cursor, "cpToPersonUid");
    final int _cursorIndexOfCpPermissionsFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "cpPermissionsFlag");
    final int _cursorIndexOfCpIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "cpIsDeleted");
    final List<CoursePermission> _result = new ArrayList<CoursePermission>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final CoursePermission _item = new CoursePermission();
      _item.setCpUid(_cursor.getLong(_cursorIndexOfCpUid));
      _item.setCpClazzUid(_cursor.getLong(_cursorIndexOfCpClazzUid));
      _item.setCpToEnrolmentRole(_cursor.getInt(_cursorIndexOfCpToEnrolmentRole));
      _item.setCpToPersonUid(_cursor.getLong(_cursorIndexOfCpToPersonUid));
      _item.setCpPermissionsFlag(_cursor.getLong(_cursorIndexOfCpPermissionsFlag));
      // A stored 0 reads as false and any other integer as true.
      _item.setCpIsDeleted(_cursor.getInt(_cursorIndexOfCpIsDeleted) != 0);
      _result.add(_item);
    }
    return _result;
  }

  /** release() runs only when this object is finalized, as a flow may run the query again. */
  @Override
  protected void finalize() {
    statement.release();
  }
}
