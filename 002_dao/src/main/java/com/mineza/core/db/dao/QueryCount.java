package com.mineza.core.db.dao;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.DBUtil;

import android.database.Cursor;

import java.util.concurrent.Callable;

/** Reads the first column of the first row as an Integer, 0 when there is no row. */
class QueryCount implements Callable<Integer> {
  private final PersonDao_Impl dao;

  private final RoomSQLiteQuery statement;

  QueryCount(PersonDao_Impl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public Integer call() {
    final Cursor _cursor = DBUtil.query(PersonDao_Impl.getDb(dao), statement, false, null);
    try {
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      statement.release();
    }
  }
}
