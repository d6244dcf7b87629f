package com.mineza.core.db.dao;

import Q2.u_2;

import U2.b;

import android.database.Cursor;

import java.util.concurrent.Callable;

/** Reads the first column of the first row as an Integer, 0 when there is no row. */
class QueryCount implements Callable<Integer> {
  private final PersonDao_Impl dao;

  private final u_2 statement;

  QueryCount(PersonDao_Impl dao, u_2 statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public Integer call() {
    final Cursor _cursor = b.c(PersonDao_Impl.getDb(dao), statement, false, null);
    try {
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      statement.p();
    }
  }
}
