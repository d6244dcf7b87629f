package com.mineza.core.db.dao;

import Q2.u_2;

import U2.a;
import U2.b;

import android.database.Cursor;

import java.util.concurrent.Callable;

/** Reads the first row's column "answer" as a Boolean (non-zero is true); no row gives false. */
class QueryBoolean implements Callable<Boolean> {
  private final CoursePermissionDao_Impl dao;

  private final u_2 statement;

  QueryBoolean(CoursePermissionDao_Impl dao, u_2 statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public Boolean call() {
    final Cursor _cursor = b.c(CoursePermissionDao_Impl.getDb(dao), statement, false, null);
    try {
      final int _cursorIndexOfAnswer = a.e(_cursor, "answer");
      return _cursor.moveToFirst() && _cursor.getInt(_cursorIndexOfAnswer) != 0;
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
