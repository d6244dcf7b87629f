/*
 * Maps every row of the caller's query onto a new ClazzEnrolment and returns them as a list in
 * cursor order. The fifteen column indexes are resolved by name once, and then each row is read by
 * position. An empty result gives an empty list. The cursor and the statement are both freed when
 * call() ends, so each instance runs its query once.
 */
package com.mineza.core.db.dao;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.mineza.lib.db.entities.ClazzEnrolment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Unlike the composite readers, each row becomes exactly one object, with no nested members and no
 * null items.
 */
class QueryEnrolmentList implements Callable<List<ClazzEnrolment>> {
  private final ClazzEnrolmentDao_Impl dao;

  private final RoomSQLiteQuery statement;

  QueryEnrolmentList(ClazzEnrolmentDao_Impl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public List<ClazzEnrolment> call() {
    // false asks Room not to copy the cursor, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(ClazzEnrolmentDao_Impl.getDb(dao), statement, false, null);
    try {
      // A missing column throws here, before any row is read. The finally block still closes the
      // cursor and releases the statement.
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
      // The capacity is set to the row count so the list never has to grow. With zero rows the
      // loop is skipped and the empty list is returned.
      final List<ClazzEnrolment> _result = new ArrayList<ClazzEnrolment>(_cursor.getCount());
      // moveToNext() starts before the first row, so each row is visited once.
      while (_cursor.moveToNext()) {
        final ClazzEnrolment _item;
        _item = new ClazzEnrolment();
        // The numeric columns are read with no null check, and every field of the entity is set
        // from its column.
        _item.setClazzEnrolmentUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentUid));
        _item.setClazzEnrolmentPersonUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentPersonUid));
        _item.setClazzEnrolmentClazzUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentClazzUid)  );
        _item.setClazzEnrolmentDateJoined(_cursor.getLong(_cursorIndexOfClazzEnrolmentDateJoined)  );
        _item.setClazzEnrolmentDateLeft(_cursor.getLong(_cursorIndexOfClazzEnrolmentDateLeft));
        _item.setClazzEnrolmentRole(_cursor.getInt(_cursorIndexOfClazzEnrolmentRole) );
        _item.setClazzEnrolmentAttendancePercentage(_cursor.getFloat(_cursorIndexOfClazzEnrolmentAttendancePercentage));
        // A stored integer of 0 maps to false, and any non-zero value maps to true.
        _item.setClazzEnrolmentActive(_cursor.getInt(_cursorIndexOfIsClazzEnrolmentActive) != 0);
        _item.setClazzEnrolmentLeavingReasonUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentLeavingReasonUid));
        _item.setClazzEnrolmentOutcome(_cursor.getInt(_cursorIndexOfClazzEnrolmentOutcome));
        _item.setClazzEnrolmentLocalChangeSeqNum(_cursor.getLong(_cursorIndexOfClazzEnrolmentLocalChangeSeqNum));
        _item.setClazzEnrolmentMasterChangeSeqNum(_cursor.getLong(_cursorIndexOfClazzEnrolmentMasterChangeSeqNum));
        _item.setClazzEnrolmentLastChangedBy(_cursor.getInt(_cursorIndexOfClazzEnrolmentLastChangedBy)  );
        _item.setClazzEnrolmentLct(_cursor.getLong(_cursorIndexOfClazzEnrolmentLct));
        _item.setClazzEnrolmentInviteUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentInviteUid));
        // One item is added per row, in cursor order, so the list length equals the number of
        // rows.
        _result.add(_item);
      }
      // The list is fully built before it is returned, so the caller never sees the cursor.
      return _result;
    } finally {
      // The cursor is closed before release() runs on the statement, on both the normal path and the
      // exception path.
      _cursor.close();
      statement.release();
    }
  }
}
