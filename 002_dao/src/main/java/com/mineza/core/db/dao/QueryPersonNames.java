/*
 * Runs a prepared Room query through a PersonDao_Impl's database and reads first names and last
 * name from the first row into PersonNames. The cursor is closed after each call, and the
 * statement is kept for later calls.
 */
package com.mineza.core.db.dao;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.mineza.lib.db.composites.PersonNames;

import java.util.concurrent.Callable;

/** Maps the first row to PersonNames, or null; flows run it again, so it releases when finalized. */
class QueryPersonNames implements Callable<PersonNames> {
  private final PersonDao_Impl dao;

  private final RoomSQLiteQuery statement;

  QueryPersonNames(PersonDao_Impl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public PersonNames call() {
    final Cursor _cursor = DBUtil.query(PersonDao_Impl.getDb(dao), statement, false, null);
    try {
      // Indexes are looked up before moveToFirst, so a missing column throws even when no row
      // comes back.
      final int _cursorIndexOfFirstNames = CursorUtil.getColumnIndexOrThrow(_cursor, "firstNames");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
      if (!_cursor.moveToFirst()) {
        return null;
      }
      // Rows after the first are ignored.
      return new PersonNames(_cursor.isNull(_cursorIndexOfFirstNames) ? null : _cursor.getString(_cursorIndexOfFirstNames),
          _cursor.isNull(_cursorIndexOfLastName) ? null : _cursor.getString(_cursorIndexOfLastName));
    } finally {
      _cursor.close();
    }
  }

  @Override
  protected void finalize() {
    statement.release();
  }
}
