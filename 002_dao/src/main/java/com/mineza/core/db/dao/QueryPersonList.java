/*
 * Runs a prepared Room query through the database of a PersonDao_Impl and maps each row to a
 * Person with uid, username, first names and last name. Each call closes its cursor in the finally
 * block but keeps the statement.
 */
package com.mineza.core.db.dao;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.mineza.lib.db.entities.Person;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Maps every row of the query to a Person; flows run it again, so it releases when finalized. */
class QueryPersonList implements Callable<List<Person>> {
  private final PersonDao_Impl dao;

  private final RoomSQLiteQuery statement;

  QueryPersonList(PersonDao_Impl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public List<Person> call() {
    final Cursor _cursor = DBUtil.query(PersonDao_Impl.getDb(dao), statement, false, null);
    try {
      // Column indexes are found once, before the loop. A missing column throws, and the finally
      // block still closes the cursor.
      final int _cursorIndexOfPersonUid = CursorUtil.getColumnIndexOrThrow(_cursor, "personUid");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfFirstNames = CursorUtil.getColumnIndexOrThrow(_cursor, "firstNames");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
      // An empty result gives an empty list, never null.
      final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Person _item = new Person();
        _item.setPersonUid(_cursor.getLong(_cursorIndexOfPersonUid));
        // A null username, first names or last name stays null rather than going through
        // getString.
        _item.setUsername(_cursor.isNull(_cursorIndexOfUsername) ? null : _cursor.getString(_cursorIndexOfUsername));
        _item.setFirstNames(_cursor.isNull(_cursorIndexOfFirstNames) ? null : _cursor.getString(_cursorIndexOfFirstNames));
        _item.setLastName(_cursor.isNull(_cursorIndexOfLastName) ? null : _cursor.getString(_cursorIndexOfLastName));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  protected void finalize() {
    statement.release();
  }
}
