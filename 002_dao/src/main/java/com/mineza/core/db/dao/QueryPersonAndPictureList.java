/*
 * Runs a prepared Room query directly on a RoomDatabase and turns every row into a Person paired
 * with an optional PersonPicture, through the static convert that call() hands the cursor to. Each
 * call closes its cursor but keeps the statement, so the object can be called again.
 */
package com.mineza.core.db.dao;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.mineza.lib.db.composites.PersonAndPicture;
import com.mineza.lib.db.entities.Person;
import com.mineza.lib.db.entities.PersonPicture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps every row of the query to a PersonAndPicture. The picture is null when all its columns are
 * null.
 */
class QueryPersonAndPictureList implements Callable<List<PersonAndPicture>> {
  private final RoomDatabase db;

  private final RoomSQLiteQuery statement;

  QueryPersonAndPictureList(RoomDatabase db, RoomSQLiteQuery statement) {
    this.db = db;
    this.statement = statement;
  }

  @Override
  public List<PersonAndPicture> call() {
    final Cursor _cursor = DBUtil.query(db, statement, false, null);
    try {
      return convert(_cursor);
    } finally {
      _cursor.close();
    }
  }

  /**
   * Walks the cursor from its current position with moveToNext, so a fresh cursor yields every
   * row. All six column indexes are looked up first, and a missing one throws before any row is
   * read.
   */
  static List<PersonAndPicture> convert(Cursor _cursor) {
    final int _cursorIndexOfPersonUid = CursorUtil.getColumnIndexOrThrow(_cursor, "personUid");
    final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
    final int _cursorIndexOfFirstNames = CursorUtil.getColumnIndexOrThrow(_cursor, "firstNames");
    final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
    final int _cursorIndexOfPersonPictureUid = CursorUtil.getColumnIndexOrThrow(_cursor, "personPictureUid");
    final int _cursorIndexOfPersonPictureUri = CursorUtil.getColumnIndexOrThrow(_cursor, "personPictureUri");
    final List<PersonAndPicture> _result = new ArrayList<PersonAndPicture>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final Person _tmpPerson = new Person();
      _tmpPerson.setPersonUid(_cursor.getLong(_cursorIndexOfPersonUid));
      // Null text columns stay null instead of being read with getString.
      _tmpPerson.setUsername(_cursor.isNull(_cursorIndexOfUsername) ? null : _cursor.getString(_cursorIndexOfUsername));
      _tmpPerson.setFirstNames(_cursor.isNull(_cursorIndexOfFirstNames) ? null : _cursor.getString(_cursorIndexOfFirstNames));
      _tmpPerson.setLastName(_cursor.isNull(_cursorIndexOfLastName) ? null : _cursor.getString(_cursorIndexOfLastName));
      final PersonPicture _tmpPicture;
      // No picture is built only when both picture columns are null. A row with uid 5 and a null
      // URI still gets a PersonPicture whose URI is null.
      if (!(_cursor.isNull(_cursorIndexOfPersonPictureUid) && _cursor.isNull(_cursorIndexOfPersonPictureUri))) {
        _tmpPicture = new PersonPicture();
        _tmpPicture.setPersonPictureUid(_cursor.getLong(_cursorIndexOfPersonPictureUid));
        _tmpPicture.setPersonPictureUri(_cursor.isNull(_cursorIndexOfPersonPictureUri) ? null : _cursor.getString(_cursorIndexOfPersonPictureUri));
      } else {
        _tmpPicture = null;
      }
      // Every row yields one entry, in cursor order, and the person is always set.
      _result.add(new PersonAndPicture(_tmpPerson, _tmpPicture));
    }
    return _result;
  }

  /**
   * release() on the statement runs only when this object is finalized, as the query may run again.
   */
  @Override
  protected void finalize() {
    statement.release();
  }
}
