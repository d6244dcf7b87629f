package com.mineza.core.db.dao;

import Q2.u_2;

import U2.b;

import android.database.Cursor;

import java.util.concurrent.Callable;

/**
 * The first column of the query's first row as a Long, or 0 when the query returns no row.
 */
class QueryCourseBlockLong implements Callable<Long> {
  private final CourseBlockDao_Impl dao;

  private final u_2 statement;

  QueryCourseBlockLong(CourseBlockDao_Impl dao, u_2 statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public Long call() {
    final Cursor _cursor = b.c(CourseBlockDao_Impl.getDb(dao), statement, false, null);
    try {
      return _cursor.moveToFirst() ? _cursor.getLong(0) : 0L;
    } finally {
      _cursor.close();
      statement.p();
    }
  }
}
