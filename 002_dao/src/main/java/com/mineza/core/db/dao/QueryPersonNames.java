package com.mineza.core.db.dao;

import Q2.u_2;

import U2.a;
import U2.b;

import android.database.Cursor;

import com.mineza.lib.db.composites.PersonNames;

import java.util.concurrent.Callable;

/** Maps the first row to PersonNames, or null; flows run it again, so it releases when finalized. */
class QueryPersonNames implements Callable<PersonNames> {
  private final PersonDao_Impl dao;

  private final u_2 statement;

  QueryPersonNames(PersonDao_Impl dao, u_2 statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public PersonNames call() {
    final Cursor _cursor = b.c(PersonDao_Impl.getDb(dao), statement, false, null);
    try {
      final int _cursorIndexOfFirstNames = a.e(_cursor, "firstNames");
      final int _cursorIndexOfLastName = a.e(_cursor, "lastName");
      if (!_cursor.moveToFirst()) {
        return null;
      }
      return new PersonNames(_cursor.isNull(_cursorIndexOfFirstNames) ? null : _cursor.getString(_cursorIndexOfFirstNames),
          _cursor.isNull(_cursorIndexOfLastName) ? null : _cursor.getString(_cursorIndexOfLastName));
    } finally {
      _cursor.close();
    }
  }

  @Override
  protected void finalize() {
    statement.p();
  }
}
