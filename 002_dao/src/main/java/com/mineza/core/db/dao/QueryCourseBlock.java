package com.mineza.core.db.dao;

import Q2.u_2;

import U2.b;

import android.database.Cursor;

import com.mineza.lib.db.entities.CourseBlock;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The first row of the query as a CourseBlock, or null. Flows re-run it, so the statement is
 * released in finalize().
 */
class QueryCourseBlock implements Callable<CourseBlock> {
  private final CourseBlockDao_Impl dao;

  private final u_2 statement;

  QueryCourseBlock(CourseBlockDao_Impl dao, u_2 statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public CourseBlock call() {
    final Cursor _cursor = b.c(CourseBlockDao_Impl.getDb(dao), statement, false, null);
    try {
      final List<CourseBlock> _rows = QueryCourseBlockList.convert(_cursor);
      return _rows.isEmpty() ? null : _rows.get(0);
    } finally {
      _cursor.close();
    }
  }

  @Override
  protected void finalize() {
    statement.p();
  }
}
