package com.mineza.core.db.dao;

import Q2.u_2;

import U2.a;
import U2.b;

import android.database.Cursor;

import com.mineza.lib.db.composites.PermissionPair;

import java.util.concurrent.Callable;

/** Maps the first row's firstPermission and secondPermission (non-zero is true), or null when there is none. */
class QueryPermissionPair implements Callable<PermissionPair> {
  private final CoursePermissionDao_Impl dao;

  private final u_2 statement;

  QueryPermissionPair(CoursePermissionDao_Impl dao, u_2 statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public PermissionPair call() {
    final Cursor _cursor = b.c(CoursePermissionDao_Impl.getDb(dao), statement, false, null);
    try {
      final int _cursorIndexOfFirstPermission = a.e(_cursor, "firstPermission");
      final int _cursorIndexOfSecondPermission = a.e(_cursor, "secondPermission");
      if (!_cursor.moveToFirst()) {
        return null;
      }
      return new PermissionPair(_cursor.getInt(_cursorIndexOfFirstPermission) != 0, _cursor.getInt(_cursorIndexOfSecondPermission) != 0);
    } finally {
      _cursor.close();
    }
  }

  /** p() runs only when this object is finalized, as a flow may run the query again. */
  @Override
  protected void finalize() {
    statement.p();
  }
}
