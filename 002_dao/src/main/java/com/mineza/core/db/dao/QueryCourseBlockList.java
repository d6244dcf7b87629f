/*
 * Turns the rows of a CourseBlock query into CourseBlock objects, either by running its own bound
 * statement on the CourseBlock DAO's database or, through the static convert, for any cursor a
 * caller already holds. QueryCourseBlock reuses convert and keeps only the first row. call closes
 * the cursor after converting it. The statement stays bound, so a Flow can run the same callable
 * again.
 */
package com.mineza.core.db.dao;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.mineza.lib.db.entities.CourseBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps every row of the query to a CourseBlock. Flows re-run it, so the statement is released in
 * finalize().
 */
class QueryCourseBlockList implements Callable<List<CourseBlock>> {
  private final CourseBlockDao_Impl dao;

  private final RoomSQLiteQuery statement;

  QueryCourseBlockList(CourseBlockDao_Impl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public List<CourseBlock> call() {
    // Runs through the DAO's getDb accessor because the database field is private to the DAO.
    final Cursor _cursor = DBUtil.query(CourseBlockDao_Impl.getDb(dao), statement, false, null);
    try {
      return convert(_cursor);
    } finally {
      _cursor.close();
    }
  }

  /**
   * Does not close the cursor; the caller owns it. Rows are read with moveToNext from the cursor's
   * current position, so a fresh cursor yields every row.
   */
  static List<CourseBlock> convert(Cursor _cursor) {
    // All eleven column indices are looked up once, before the loop. Any column missing from the
    // query's result throws here, so the SELECT must include every one of them.
    final int _cursorIndexOfCbUid = CursorUtil.getColumnIndexOrThrow(_cursor, "cbUid");
    final int _cursorIndexOfCbType = CursorUtil.getColumnIndexOrThrow(_cursor, "cbType");
    final int _cursorIndexOfCbIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cbIndex");
    final int _cursorIndexOfCbTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "cbTitle");
    final int _cursorIndexOfCbHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "cbHidden");
    final int _cursorIndexOfCbActive = CursorUtil.getColumnIndexOrThrow(_cursor, "cbActive");
    final int _cursorIndexOfCbHideUntilDate = CursorUtil.getColumnIndexOrThrow(_cursor, "cbHideUntilDate");
    final int _cursorIndexOfCbClazzUid = CursorUtil.getColumnIndexOrThrow(_cursor, "cbClazzUid");
    final int _cursorIndexOfCbEntityUid = CursorUtil.getColumnIndexOrThrow(_cursor, "cbEntityUid");
    final int _cursorIndexOfCbSourcedId = CursorUtil.getColumnIndexOrThrow(_cursor, "cbSourcedId");
    final int _cursorIndexOfCbLct = CursorUtil.getColumnIndexOrThrow(_cursor, "cbLct");
    // The list is sized to the row count, so it never has to grow.
    final List<CourseBlock> _result = new ArrayList<CourseBlock>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final CourseBlock _item = new CourseBlock();
      _item.setCbUid(_cursor.getLong(_cursorIndexOfCbUid));
      _item.setCbType(_cursor.getInt(_cursorIndexOfCbType));
      _item.setCbIndex(_cursor.getInt(_cursorIndexOfCbIndex));
      // Nullable text columns are checked first and give null; the numeric columns are read
      // directly.
      _item.setCbTitle(_cursor.isNull(_cursorIndexOfCbTitle) ? null : _cursor.getString(_cursorIndexOfCbTitle));
      // The boolean columns are true for any non-zero value.
      _item.setCbHidden(_cursor.getInt(_cursorIndexOfCbHidden) != 0);
      _item.setCbActive(_cursor.getInt(_cursorIndexOfCbActive) != 0);
      _item.setCbHideUntilDate(_cursor.getLong(_cursorIndexOfCbHideUntilDate));
      _item.setCbClazzUid(_cursor.getLong(_cursorIndexOfCbClazzUid));
      _item.setCbEntityUid(_cursor.getLong(_cursorIndexOfCbEntityUid));
      _item.setCbSourcedId(_cursor.isNull(_cursorIndexOfCbSourcedId) ? null : _cursor.getString(_cursorIndexOfCbSourcedId));
      _item.setCbLct(_cursor.getLong(_cursorIndexOfCbLct));
      _result.add(_item);
    }
    return _result;
  }

  @Override
  protected void finalize() {
    statement.release();
  }
}
