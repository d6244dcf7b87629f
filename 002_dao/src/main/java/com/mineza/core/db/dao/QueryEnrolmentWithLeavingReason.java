/*
 * Reads at most one enrolment, together with its leaving reason and a time zone, from the first
 * row of the caller's query. The enrolment fields are copied into a
 * ClazzEnrolmentWithLeavingReason. The six leaving-reason columns become a nested LeavingReason
 * unless all of them are null, and the time-zone text is attached as it stands. An empty result
 * yields null. The cursor and the statement are both freed when call() ends, so an instance serves
 * a single call.
 */
package com.mineza.core.db.dao;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.mineza.lib.db.entities.ClazzEnrolmentWithLeavingReason;
import com.mineza.lib.db.entities.LeavingReason;

import java.util.concurrent.Callable;

/**
 * Holds the dao only for its database, and owns the statement, which call() releases.
 */
class QueryEnrolmentWithLeavingReason implements Callable<ClazzEnrolmentWithLeavingReason> {
  private final ClazzEnrolmentDao_Impl dao;

  private final RoomSQLiteQuery statement;

  QueryEnrolmentWithLeavingReason(ClazzEnrolmentDao_Impl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public ClazzEnrolmentWithLeavingReason call() {
    // false asks Room not to copy the cursor, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(ClazzEnrolmentDao_Impl.getDb(dao), statement, false, null);
    try {
      // All twenty-two column lookups run before the row is read. A missing column throws, and the
      // finally block still cleans up.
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
      // The leaving-reason columns are looked up under short names (leavingReasonMCSN,
      // leavingReasonCSN, leavingReasonLCB) that match the LeavingReason setters, not the longer
      // local variable names.
      final int _cursorIndexOfLeavingReasonUid = CursorUtil.getColumnIndexOrThrow(_cursor, "leavingReasonUid");
      final int _cursorIndexOfLeavingReasonTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "leavingReasonTitle");
      final int _cursorIndexOfLeavingReasonMasterChangeSeqNum = CursorUtil.getColumnIndexOrThrow(_cursor, "leavingReasonMCSN");
      final int _cursorIndexOfLeavingReasonLocalChangeSeqNum = CursorUtil.getColumnIndexOrThrow(_cursor, "leavingReasonCSN");
      final int _cursorIndexOfLeavingReasonLastChangedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "leavingReasonLCB");
      final int _cursorIndexOfLeavingReasonLct = CursorUtil.getColumnIndexOrThrow(_cursor, "leavingReasonLct");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
      final ClazzEnrolmentWithLeavingReason _result;
      // Only the first row is used, and extra rows are ignored.
      if (_cursor.moveToFirst()) {
        final LeavingReason _tmpLeavingReason;
        // The LeavingReason is built when at least one of its six columns is non-null. For
        // example, a row whose leavingReasonUid is 3, with all other reason columns null, still
        // yields a LeavingReason with uid 3 and a null title.
        if (!(_cursor.isNull(_cursorIndexOfLeavingReasonUid) && _cursor.isNull(_cursorIndexOfLeavingReasonTitle) && _cursor.isNull(_cursorIndexOfLeavingReasonMasterChangeSeqNum) && _cursor.isNull(_cursorIndexOfLeavingReasonLocalChangeSeqNum) && _cursor.isNull(_cursorIndexOfLeavingReasonLastChangedBy) && _cursor.isNull(_cursorIndexOfLeavingReasonLct))) {
          _tmpLeavingReason = new LeavingReason();
          _tmpLeavingReason.setLeavingReasonUid(_cursor.getLong(_cursorIndexOfLeavingReasonUid));
          final String _tmpLeavingReasonTitle;
          // The title stays null instead of becoming an empty string.
          if (_cursor.isNull(_cursorIndexOfLeavingReasonTitle)) {
            _tmpLeavingReasonTitle = null;
          }	else  {
            _tmpLeavingReasonTitle = _cursor.getString(_cursorIndexOfLeavingReasonTitle);
          }
          _tmpLeavingReason.setLeavingReasonTitle(_tmpLeavingReasonTitle);
          _tmpLeavingReason.setLeavingReasonMCSN(_cursor.getLong(_cursorIndexOfLeavingReasonMasterChangeSeqNum));
          _tmpLeavingReason.setLeavingReasonCSN(_cursor.getLong(_cursorIndexOfLeavingReasonLocalChangeSeqNum));
          _tmpLeavingReason.setLeavingReasonLCB(_cursor.getInt(_cursorIndexOfLeavingReasonLastChangedBy));
          _tmpLeavingReason.setLeavingReasonLct(_cursor.getLong(_cursorIndexOfLeavingReasonLct));
        }	else  {
          _tmpLeavingReason = null;
        }
        // The leaving reason is worked out first and attached last, after the enrolment fields and
        // the time zone are set.
        _result = new ClazzEnrolmentWithLeavingReason();
        // Each of the fifteen enrolment fields is set from its column, and none is checked for
        // null.
        _result.setClazzEnrolmentUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentUid));
        _result.setClazzEnrolmentPersonUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentPersonUid));
        _result.setClazzEnrolmentClazzUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentClazzUid));
        _result.setClazzEnrolmentDateJoined(_cursor.getLong(_cursorIndexOfClazzEnrolmentDateJoined));
        _result.setClazzEnrolmentDateLeft(_cursor.getLong(_cursorIndexOfClazzEnrolmentDateLeft));
        _result.setClazzEnrolmentRole(_cursor.getInt(_cursorIndexOfClazzEnrolmentRole));
        _result.setClazzEnrolmentAttendancePercentage(_cursor.getFloat(_cursorIndexOfClazzEnrolmentAttendancePercentage));
        // An integer of 0 gives false, and any non-zero value gives true.
        _result.setClazzEnrolmentActive(_cursor.getInt(_cursorIndexOfIsClazzEnrolmentActive) != 0);
        // The enrolment's own leaving-reason uid is set whether or not the nested LeavingReason
        // was built.
        _result.setClazzEnrolmentLeavingReasonUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentLeavingReasonUid));
        _result.setClazzEnrolmentOutcome(_cursor.getInt(_cursorIndexOfClazzEnrolmentOutcome));
        _result.setClazzEnrolmentLocalChangeSeqNum(_cursor.getLong(_cursorIndexOfClazzEnrolmentLocalChangeSeqNum));
        _result.setClazzEnrolmentMasterChangeSeqNum(_cursor.getLong(_cursorIndexOfClazzEnrolmentMasterChangeSeqNum));
        _result.setClazzEnrolmentLastChangedBy(_cursor.getInt(_cursorIndexOfClazzEnrolmentLastChangedBy));
        _result.setClazzEnrolmentLct(_cursor.getLong(_cursorIndexOfClazzEnrolmentLct));
        _result.setClazzEnrolmentInviteUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentInviteUid));
        final String _tmpTimeZone;
        // A null time-zone column gives a null time zone rather than a default.
        if (_cursor.isNull(_cursorIndexOfTimeZone)) {
          _tmpTimeZone = null;
        }	 else  {
          _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        }
        _result.setTimeZone(_tmpTimeZone);
        // This may be null, so callers must check it before reading the reason's fields.
        _result.setLeavingReason(_tmpLeavingReason);
      }	 else  {
        _result = null;
      }
      // Null when the query matched no row.
      return _result;
    } finally {
      // The cursor is closed before release() runs on the statement. Both happen on the success path,
      // the empty path and the exception path.
      _cursor.close();
      statement.release();
    }
  }
}
