package com.mineza.core.db.dao;

import Q2.u_2;

import U2.a;
import U2.b;

import android.database.Cursor;

import com.mineza.lib.db.entities.ClazzEnrolmentWithLeavingReason;
import com.mineza.lib.db.entities.LeavingReason;

import java.util.concurrent.Callable;

/**
 * Maps the first row of the query to a ClazzEnrolmentWithLeavingReason. No row gives null, and any
 * rows after the first are ignored.
 */
class QueryEnrolmentWithLeavingReason implements Callable<ClazzEnrolmentWithLeavingReason> {
  private final ClazzEnrolmentDao_Impl dao;

  private final u_2 statement;

  QueryEnrolmentWithLeavingReason(ClazzEnrolmentDao_Impl dao, u_2 statement) {
    this.dao = dao;
    this.statement = statement;
  }

  /**
   * Column positions are looked up by name once, before the cursor is moved. The names must match
   * the SELECT aliases, including the short leaving reason aliases MCSN, CSN and LCB.
   */
  @Override
  public ClazzEnrolmentWithLeavingReason call() {
    final Cursor _cursor = b.c(ClazzEnrolmentDao_Impl.getDb(dao), statement, false, null);
    try {
      final int _cursorIndexOfClazzEnrolmentUid = a.e(_cursor, "clazzEnrolmentUid");
      final int _cursorIndexOfClazzEnrolmentPersonUid = a.e(_cursor, "clazzEnrolmentPersonUid");
      final int _cursorIndexOfClazzEnrolmentClazzUid = a.e(_cursor, "clazzEnrolmentClazzUid");
      final int _cursorIndexOfClazzEnrolmentDateJoined = a.e(_cursor, "clazzEnrolmentDateJoined");
      final int _cursorIndexOfClazzEnrolmentDateLeft = a.e(_cursor, "clazzEnrolmentDateLeft");
      final int _cursorIndexOfClazzEnrolmentRole = a.e(_cursor, "clazzEnrolmentRole");
      final int _cursorIndexOfClazzEnrolmentAttendancePercentage = a.e(_cursor, "clazzEnrolmentAttendancePercentage");
      final int _cursorIndexOfIsClazzEnrolmentActive = a.e(_cursor, "clazzEnrolmentActive");
      final int _cursorIndexOfClazzEnrolmentLeavingReasonUid = a.e(_cursor, "clazzEnrolmentLeavingReasonUid");
      final int _cursorIndexOfClazzEnrolmentOutcome = a.e(_cursor, "clazzEnrolmentOutcome");
      final int _cursorIndexOfClazzEnrolmentLocalChangeSeqNum = a.e(_cursor, "clazzEnrolmentLocalChangeSeqNum");
      final int _cursorIndexOfClazzEnrolmentMasterChangeSeqNum = a.e(_cursor, "clazzEnrolmentMasterChangeSeqNum");
      final int _cursorIndexOfClazzEnrolmentLastChangedBy = a.e(_cursor, "clazzEnrolmentLastChangedBy");
      final int _cursorIndexOfClazzEnrolmentLct = a.e(_cursor, "clazzEnrolmentLct");
      final int _cursorIndexOfClazzEnrolmentInviteUid = a.e(_cursor, "clazzEnrolmentInviteUid");
      final int _cursorIndexOfLeavingReasonUid = a.e(_cursor, "leavingReasonUid");
      final int _cursorIndexOfLeavingReasonTitle = a.e(_cursor, "leavingReasonTitle");
      final int _cursorIndexOfLeavingReasonMasterChangeSeqNum = a.e(_cursor, "leavingReasonMCSN");
      final int _cursorIndexOfLeavingReasonLocalChangeSeqNum = a.e(_cursor, "leavingReasonCSN");
      final int _cursorIndexOfLeavingReasonLastChangedBy = a.e(_cursor, "leavingReasonLCB");
      final int _cursorIndexOfLeavingReasonLct = a.e(_cursor, "leavingReasonLct");
      final int _cursorIndexOfTimeZone = a.e(_cursor, "timeZone");
      final ClazzEnrolmentWithLeavingReason _result;
      // Only the first row is read, so a query matching several enrolments returns whichever the
      // SELECT puts first.
      if (_cursor.moveToFirst()) {
        final LeavingReason _tmpLeavingReason;
        // The nested LeavingReason is null only when all six of its columns are null. A partly
        // filled row still yields an object, with numeric columns read without null checks.
        if (!(_cursor.isNull(_cursorIndexOfLeavingReasonUid) && _cursor.isNull(_cursorIndexOfLeavingReasonTitle) && _cursor.isNull(_cursorIndexOfLeavingReasonMasterChangeSeqNum) && _cursor.isNull(_cursorIndexOfLeavingReasonLocalChangeSeqNum) && _cursor.isNull(_cursorIndexOfLeavingReasonLastChangedBy) && _cursor.isNull(_cursorIndexOfLeavingReasonLct))) {
          _tmpLeavingReason = new LeavingReason();
          _tmpLeavingReason.setLeavingReasonUid(_cursor.getLong(_cursorIndexOfLeavingReasonUid));
          final String _tmpLeavingReasonTitle;
          // A null title stays null instead of being read from a null column.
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
        _result = new ClazzEnrolmentWithLeavingReason();
        _result.setClazzEnrolmentUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentUid));
        _result.setClazzEnrolmentPersonUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentPersonUid));
        _result.setClazzEnrolmentClazzUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentClazzUid));
        _result.setClazzEnrolmentDateJoined(_cursor.getLong(_cursorIndexOfClazzEnrolmentDateJoined));
        _result.setClazzEnrolmentDateLeft(_cursor.getLong(_cursorIndexOfClazzEnrolmentDateLeft));
        _result.setClazzEnrolmentRole(_cursor.getInt(_cursorIndexOfClazzEnrolmentRole));
        _result.setClazzEnrolmentAttendancePercentage(_cursor.getFloat(_cursorIndexOfClazzEnrolmentAttendancePercentage));
        final boolean _tmpClazzEnrolmentActive;
        final int _tmp;
        // Any non-zero integer in the active column maps to true.
        _tmp = _cursor.getInt(_cursorIndexOfIsClazzEnrolmentActive);
        _tmpClazzEnrolmentActive = _tmp != 0;
        _result.setClazzEnrolmentActive(_tmpClazzEnrolmentActive);
        _result.setClazzEnrolmentLeavingReasonUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentLeavingReasonUid));
        _result.setClazzEnrolmentOutcome(_cursor.getInt(_cursorIndexOfClazzEnrolmentOutcome));
        _result.setClazzEnrolmentLocalChangeSeqNum(_cursor.getLong(_cursorIndexOfClazzEnrolmentLocalChangeSeqNum));
        _result.setClazzEnrolmentMasterChangeSeqNum(_cursor.getLong(_cursorIndexOfClazzEnrolmentMasterChangeSeqNum));
        _result.setClazzEnrolmentLastChangedBy(_cursor.getInt(_cursorIndexOfClazzEnrolmentLastChangedBy));
        _result.setClazzEnrolmentLct(_cursor.getLong(_cursorIndexOfClazzEnrolmentLct));
        _result.setClazzEnrolmentInviteUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentInviteUid));
        final String _tmpTimeZone;
        // A null time zone is kept as null on the result.
        if (_cursor.isNull(_cursorIndexOfTimeZone)) {
          _tmpTimeZone = null;
        }	 else  {
          _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        }
        _result.setTimeZone(_tmpTimeZone);
        _result.setLeavingReason(_tmpLeavingReason);
      }	 else  {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before p() runs on the statement. Both happen on the success path,
      // the empty path and the exception path.
      _cursor.close();
      statement.p();
    }
  }
}
