/*
 * Maps every row of the caller's query onto a ClazzEnrolmentWithLeavingReason. Each item carries
 * its enrolment fields, a time zone and a nested LeavingReason, which is null when all six reason
 * columns are null. Indexes for the twenty-two columns are found once by name before the loop. The
 * result keeps cursor order and is empty, not null, when no row matches. The cursor is closed at
 * the end of each call() while the statement is kept, so call() can be run again on the same
 * instance.
 */
package com.mineza.core.db.dao;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.mineza.lib.db.entities.ClazzEnrolmentWithLeavingReason;
import com.mineza.lib.db.entities.LeavingReason;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * As a Callable, it lets the caller pick the thread and run call() repeatedly against the one
 * statement.
 */
class QueryEnrolmentWithLeavingReasonList implements Callable<List<ClazzEnrolmentWithLeavingReason>> {
  private final ClazzEnrolmentDao_Impl dao;

  private final RoomSQLiteQuery statement;

  /**
   * The statement passed in stays with this object for its whole life.
   */
  QueryEnrolmentWithLeavingReasonList(ClazzEnrolmentDao_Impl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public List<ClazzEnrolmentWithLeavingReason> call() {
    // false asks Room not to copy the cursor, and null passes no cancellation signal. The
    // statement's bound arguments are reused as they stand on every call.
    final Cursor _cursor = DBUtil.query(ClazzEnrolmentDao_Impl.getDb(dao), statement, false, null);
    try {
      // A missing column throws here, before any row is read, and the finally block still closes
      // the cursor.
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
      // The reason columns use the short names leavingReasonMCSN, leavingReasonCSN and
      // leavingReasonLCB, which match the LeavingReason setters.
      final int _cursorIndexOfLeavingReasonUid = CursorUtil.getColumnIndexOrThrow(_cursor, "leavingReasonUid");
      final int _cursorIndexOfLeavingReasonTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "leavingReasonTitle");
      final int _cursorIndexOfLeavingReasonMasterChangeSeqNum = CursorUtil.getColumnIndexOrThrow(_cursor, "leavingReasonMCSN");
      final int _cursorIndexOfLeavingReasonLocalChangeSeqNum = CursorUtil.getColumnIndexOrThrow(_cursor, "leavingReasonCSN");
      final int _cursorIndexOfLeavingReasonLastChangedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "leavingReasonLCB");
      final int _cursorIndexOfLeavingReasonLct = CursorUtil.getColumnIndexOrThrow(_cursor, "leavingReasonLct");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
      // The list is sized to the row count. With zero rows the loop never runs and the empty list
      // is returned.
      final List<ClazzEnrolmentWithLeavingReason> _result = new ArrayList<>(_cursor.getCount());
      // moveToNext() starts before the first row, so each row is read exactly once.
      while (_cursor.moveToNext()) {
        final ClazzEnrolmentWithLeavingReason _item;
        final LeavingReason _tmpLeavingReason;
        // The object is built when any of the six reason columns is non-null. A row where only
        // leavingReasonUid is 5 still gives a LeavingReason with uid 5 and a null title, while an
        // all-null group gives null.
        if (!(_cursor.isNull(_cursorIndexOfLeavingReasonUid) && _cursor.isNull(_cursorIndexOfLeavingReasonTitle) && _cursor.isNull(_cursorIndexOfLeavingReasonMasterChangeSeqNum) && _cursor.isNull(_cursorIndexOfLeavingReasonLocalChangeSeqNum) && _cursor.isNull(_cursorIndexOfLeavingReasonLastChangedBy) && _cursor.isNull(_cursorIndexOfLeavingReasonLct))) {
          // A new LeavingReason is made for each row, so items never share one.
          _tmpLeavingReason = new LeavingReason();
          _tmpLeavingReason.setLeavingReasonUid(_cursor.getLong(_cursorIndexOfLeavingReasonUid));
          final String _tmpLeavingReasonTitle;
          if (_cursor.isNull(_cursorIndexOfLeavingReasonTitle)) {
            _tmpLeavingReasonTitle = null;
          } else {
            _tmpLeavingReasonTitle = _cursor.getString(_cursorIndexOfLeavingReasonTitle);
          }
          _tmpLeavingReason.setLeavingReasonTitle(_tmpLeavingReasonTitle);
          _tmpLeavingReason.setLeavingReasonMCSN(_cursor.getLong(_cursorIndexOfLeavingReasonMasterChangeSeqNum));
          _tmpLeavingReason.setLeavingReasonCSN(_cursor.getLong(_cursorIndexOfLeavingReasonLocalChangeSeqNum));
          _tmpLeavingReason.setLeavingReasonLCB(_cursor.getInt(_cursorIndexOfLeavingReasonLastChangedBy));
          _tmpLeavingReason.setLeavingReasonLct(_cursor.getLong(_cursorIndexOfLeavingReasonLct));
        }	 else  {
          _tmpLeavingReason = null;
        }
        // The enrolment part is always built, whatever the reason columns hold.
        _item = new ClazzEnrolmentWithLeavingReason();
        _item.setClazzEnrolmentUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentUid));
        _item.setClazzEnrolmentPersonUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentPersonUid) );
        _item.setClazzEnrolmentClazzUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentClazzUid) );
        _item.setClazzEnrolmentDateJoined(_cursor.getLong(_cursorIndexOfClazzEnrolmentDateJoined) );
        _item.setClazzEnrolmentDateLeft(_cursor.getLong(_cursorIndexOfClazzEnrolmentDateLeft) );
        _item.setClazzEnrolmentRole(_cursor.getInt(_cursorIndexOfClazzEnrolmentRole) );
        _item.setClazzEnrolmentAttendancePercentage(_cursor.getFloat(_cursorIndexOfClazzEnrolmentAttendancePercentage));
        // 0 maps to false, and any non-zero integer maps to true.
        _item.setClazzEnrolmentActive(_cursor.getInt(_cursorIndexOfIsClazzEnrolmentActive) != 0);
        _item.setClazzEnrolmentLeavingReasonUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentLeavingReasonUid) );
        _item.setClazzEnrolmentOutcome(_cursor.getInt(_cursorIndexOfClazzEnrolmentOutcome) );
        _item.setClazzEnrolmentLocalChangeSeqNum(_cursor.getLong(_cursorIndexOfClazzEnrolmentLocalChangeSeqNum) );
        _item.setClazzEnrolmentMasterChangeSeqNum(_cursor.getLong(_cursorIndexOfClazzEnrolmentMasterChangeSeqNum) );
        _item.setClazzEnrolmentLastChangedBy(_cursor.getInt(_cursorIndexOfClazzEnrolmentLastChangedBy) );
        _item.setClazzEnrolmentLct(_cursor.getLong(_cursorIndexOfClazzEnrolmentLct) );
        _item.setClazzEnrolmentInviteUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentInviteUid));
        final String _tmpTimeZone;
        // A null time-zone column is passed on as null rather than replaced with a default zone.
        if (_cursor.isNull(_cursorIndexOfTimeZone)) {
          _tmpTimeZone = null;
        } else {
          _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        }
        _item.setTimeZone(_tmpTimeZone);
        // Attached last. It may be null, so callers must check it.
        _item.setLeavingReason(_tmpLeavingReason);
        // One item is added per row, in cursor order.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed on every path, so it is freed even if a column lookup throws. The
      // statement is left for the next call.
      _cursor.close();
    }
  }

  /**
   * release() on the statement runs only here, when this object is finalized, not at the end of call().
   */
  @Override
  protected void finalize() {
    // The garbage collector runs finalize() at a time Java does not fix, so the moment the
    // statement is freed is not tied to any call().
    statement.release();
  }
}
