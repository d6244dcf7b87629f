package com.mineza.core.db.dao;

import Q2.u_2;

import U2.a;
import U2.b;

import android.database.Cursor;

import com.mineza.lib.db.entities.CoursePermission;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Maps the first row of the query to a CoursePermission, or null when there is none. */
class QueryCoursePermission implements Callable<CoursePermission> {
  private final CoursePermissionDao_Impl dao;

  private final u_2 statement;

  QueryCoursePermission(CoursePermissionDao_Impl dao, u_2 statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public CoursePermission call() {
    final Cursor _cursor = b.c(CoursePermissionDao_Impl.getDb(dao), statement, false, null);
    try {
      final List<CoursePermission> _rows = convert(_cursor);
      return _rows.isEmpty() ? null : _rows.get(0);
    } finally {
      _cursor.close();
    }
  }

  static List<CoursePermission> convert(Cursor _cursor) {
    final int _cursorIndexOfCpUid = a.e(_cursor, "cpUid");
    final int _cursorIndexOfCpClazzUid = a.e(_cursor, "cpClazzUid");
    final int _cursorIndexOfCpToEnrolmentRole = a.e(_cursor, "cpToEnrolmentRole");
    final int _cursorIndexOfCpToPersonUid = a.e(_cursor, "cpToPersonUid");
    final int _cursorIndexOfCpPermissionsFlag = a.e(_cursor, "cpPermissionsFlag");
    final int _cursorIndexOfCpIsDeleted = a.e(_cursor, "cpIsDeleted");
    final List<CoursePermission> _result = new ArrayList<CoursePermission>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final CoursePermission _item = new CoursePermission();
      _item.setCpUid(_cursor.getLong(_cursorIndexOfCpUid));
      _item.setCpClazzUid(_cursor.getLong(_cursorIndexOfCpClazzUid));
      _item.setCpToEnrolmentRole(_cursor.getInt(_cursorIndexOfCpToEnrolmentRole));
      _item.setCpToPersonUid(_cursor.getLong(_cursorIndexOfCpToPersonUid));
      _item.setCpPermissionsFlag(_cursor.getLong(_cursorIndexOfCpPermissionsFlag));
      _item.setCpIsDeleted(_cursor.getInt(_cursorIndexOfCpIsDeleted) != 0);
      _result.add(_item);
    }
    return _result;
  }

  /** p() runs only when this object is finalized, as a flow may run the query again. */
  @Override
  protected void finalize() {
    statement.p();
  }
}
