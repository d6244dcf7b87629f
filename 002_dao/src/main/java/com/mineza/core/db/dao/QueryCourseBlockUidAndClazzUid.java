package com.mineza.core.db.dao;

import Q2.u_2;

import U2.a;
import U2.b;

import android.database.Cursor;

import com.mineza.lib.db.composites.CourseBlockUidAndClazzUid;

import java.util.concurrent.Callable;

/**
 * The first row's courseBlockUid and clazzUid, or null when the query returns no row.
 */
class QueryCourseBlockUidAndClazzUid implements Callable<CourseBlockUidAndClazzUid> {
  private final CourseBlockDao_Impl dao;

  private final u_2 statement;

  QueryCourseBlockUidAndClazzUid(CourseBlockDao_Impl dao, u_2 statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public CourseBlockUidAndClazzUid call() {
    final Cursor _cursor = b.c(CourseBlockDao_Impl.getDb(dao), statement, false, null);
    try {
      if (!_cursor.moveToFirst()) {
        return null;
      }
      return new CourseBlockUidAndClazzUid(_cursor.getLong(a.e(_cursor, "courseBlockUid")), _cursor.getLong(a.e(_cursor, "clazzUid")));
    } finally {
      _cursor.close();
      statement.p();
    }
  }
}
