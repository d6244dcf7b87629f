package com.mineza.core.db.dao;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.DBUtil;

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

  private final RoomSQLiteQuery statement;

  QueryCourseBlock(CourseBlockDao_Impl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public CourseBlock call() {
    final Cursor _cursor = DBUtil.query(CourseBlockDao_Impl.getDb(dao), statement, false, null);
    try {
      final List<CourseBlock> _rows = QueryCourseBlockList.convert(_cursor);
      return _rows.isEmpty() ? null : _rows.get(0);
    } finally {
      _cursor.close();
    }
  }

  @Override
  protected void finalize() {
    statement.release();
  }
}
