/*
 * Reads at most one enrolment. It runs the caller's statement on the dao's database, maps the
 * fifteen enrolment columns of the first row onto a new ClazzEnrolment, and returns null when the
 * result is empty. Column positions are looked up by name before the row is read, so the query may
 * return its columns in any order and may carry extra ones. The cursor and the statement are both
 * freed when call() ends, so an instance is good for a single call.
 */
package com.mineza.core.db.dao;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.mineza.lib.db.entities.ClazzEnrolment;

import java.util.concurrent.Callable;

/**
 * Holds the dao only to reach its database through ClazzEnrolmentDao_Impl.getDb. It owns the
 * statement it is given, since call() releases it.
 */
class QueryEnrolment implements Callable<ClazzEnrolment> {
  private final ClazzEnrolmentDao_Impl dao;

  private final RoomSQLiteQuery statement;

  QueryEnrolment(ClazzEnrolmentDao_Impl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public ClazzEnrolment call() {
    // false asks Room not to copy the cursor, and null means no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(ClazzEnrolmentDao_Impl.getDb(dao), statement, false, null);
    try {
      // Each lookup throws if the named column is absent from the result. In that case the finally
      // block still closes the cursor and releases the statement.
      final int _cursorIndexOfClazzEnrolmentUid = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzEnrolmentUid");
      final int _cursorIndexOfClazzEnrolmentPersonUid = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzEnrolmentPersonUid");
      final int _cursorIndexOfClazzEnrolmentClazzUid = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzEnrolmentClazzUid");
      final int _cursorIndexOfClazzEnrolmentDateJoined = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzEnrolmentDateJoined");
      final int _cursorIndexOfClazzEnrolmentDateLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzEnrolmentDateLeft");
      final int _cursorIndexOfClazzEnrolmentRole = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzEnrolmentRole");
      final int _cursorIndexOfClazzEnrolmentAttendancePercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzEnrolmentAttendancePercentage");
      final int _cursorIndexOfIsClazzEnrolmentActive = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzEnrolmentActive");
      final int _cursorIndexOfClazzEnrolmentLeavingReasonUid = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzEnrolmentLeavingReasonUid");
      final int _cursorIndexOfClazzEnrolmentOutcome = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzEnrolmentOutcome");
      final int _cursorIndexOfClazzEnrolmentLocalChangeSeqNum = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzEnrolmentLocalChangeSeqNum");
      final int _cursorIndexOfClazzEnrolmentMasterChangeSeqNum = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzEnrolmentMasterChangeSeqNum");
      final int _cursorIndexOfClazzEnrolmentLastChangedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzEnrolmentLastChangedBy");
      final int _cursorIndexOfClazzEnrolmentLct = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzEnrolmentLct");
      final int _cursorIndexOfClazzEnrolmentInviteUid = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzEnrolmentInviteUid");
      final ClazzEnrolment _result;
      // Only the first row is used, and any further rows are ignored.
      if (_cursor.moveToFirst()) {
        _result = new ClazzEnrolment();
        // None of the numeric columns is checked for null before it is read.
        _result.setClazzEnrolmentUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentUid));
        _result.setClazzEnrolmentPersonUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentPersonUid));
        _result.setClazzEnrolmentClazzUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentClazzUid)  );
        _result.setClazzEnrolmentDateJoined(_cursor.getLong(_cursorIndexOfClazzEnrolmentDateJoined));
        _result.setClazzEnrolmentDateLeft(_cursor.getLong(_cursorIndexOfClazzEnrolmentDateLeft)   );
        _result.setClazzEnrolmentRole(_cursor.getInt(_cursorIndexOfClazzEnrolmentRole));
        _result.setClazzEnrolmentAttendancePercentage(_cursor.getFloat(_cursorIndexOfClazzEnrolmentAttendancePercentage));
        // The flag is stored as an integer and any non-zero value counts as active, so 0 gives
        // false while 1 or 2 give true.
        _result.setClazzEnrolmentActive(_cursor.getInt(_cursorIndexOfIsClazzEnrolmentActive) != 0);
        _result.setClazzEnrolmentLeavingReasonUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentLeavingReasonUid) );
        _result.setClazzEnrolmentOutcome(_cursor.getInt(_cursorIndexOfClazzEnrolmentOutcome));
        _result.setClazzEnrolmentLocalChangeSeqNum(_cursor.getLong(_cursorIndexOfClazzEnrolmentLocalChangeSeqNum) );
        _result.setClazzEnrolmentMasterChangeSeqNum(_cursor.getLong(_cursorIndexOfClazzEnrolmentMasterChangeSeqNum)   );
        _result.setClazzEnrolmentLastChangedBy(_cursor.getInt(_cursorIndexOfClazzEnrolmentLastChangedBy));
        _result.setClazzEnrolmentLct(_cursor.getLong(_cursorIndexOfClazzEnrolmentLct));
        _result.setClazzEnrolmentInviteUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentInviteUid) );
      }	 else  {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before release() runs on the statement, on the success, empty and exception
      // paths.
      _cursor.close();
      statement.release();
    }
  }
}
