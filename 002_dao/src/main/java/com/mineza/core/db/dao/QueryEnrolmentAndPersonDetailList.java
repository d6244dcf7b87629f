/*
 * Turns every row of the caller's query into a ClazzEnrolmentAndPersonDetailDetails holding up to
 * three objects read from the same row: an enrolment, a course (Clazz) and a course terminology.
 * Indexes for all forty-four columns are looked up once before the loop, then each row is mapped
 * group by group. A group whose columns are all null yields a null member instead of an object
 * filled with defaults. The cursor is closed when call() ends, but the statement is kept until
 * finalize(), so a later call() can query it again.
 */
package com.mineza.core.db.dao;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.mineza.lib.db.composites.ClazzEnrolmentAndPersonDetailDetails;
import com.mineza.lib.db.entities.Clazz;
import com.mineza.lib.db.entities.ClazzEnrolment;
import com.mineza.lib.db.entities.CourseTerminology;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * As a Callable, it lets the caller choose the thread and how often the query runs.
 */
class QueryEnrolmentAndPersonDetailList implements Callable<List<ClazzEnrolmentAndPersonDetailDetails>> {
  /**
   * Used only to reach the database through ClazzEnrolmentDao_Impl.getDb.
   */
  private final ClazzEnrolmentDao_Impl dao;

  /**
   * The bound query, shared by every call() on this instance.
   */
  private final RoomSQLiteQuery statement;

  /**
   * The statement passed in is kept for the life of this object.
   */
  QueryEnrolmentAndPersonDetailList(ClazzEnrolmentDao_Impl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public List<ClazzEnrolmentAndPersonDetailDetails> call() {
    // false asks Room not to copy the cursor, and null passes no cancellation signal. The query
    // runs with the arguments the caller already bound to the statement.
    final Cursor _cursor = DBUtil.query(ClazzEnrolmentDao_Impl.getDb(dao), statement, false, null);
    try {
      // All indexes are resolved by name before the loop, so each row needs only positional reads.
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
      // From here on the columns belong to the course. The average is read from a column named
      // attendanceAverage, which lacks the clazz prefix the other course columns carry.
      final int _cursorIndexOfClazzUid = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzUid");
      final int _cursorIndexOfClazzName = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzName");
      final int _cursorIndexOfClazzDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzDesc");
      final int _cursorIndexOfClazzAttendanceAverage = CursorUtil.getColumnIndexOrThrow(_cursor, "attendanceAverage");
      final int _cursorIndexOfClazzHolidayUMCalendarUid = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzHolidayUMCalendarUid");
      final int _cursorIndexOfClazzScheuleUMCalendarUid = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzScheuleUMCalendarUid");
      final int _cursorIndexOfIsClazzActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isClazzActive");
      final int _cursorIndexOfClazzLocationUid = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzLocationUid");
      final int _cursorIndexOfClazzStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzStartTime");
      final int _cursorIndexOfClazzEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzEndTime");
      final int _cursorIndexOfClazzFeatures = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzFeatures");
      final int _cursorIndexOfClazzSchoolUid = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzSchoolUid");
      final int _cursorIndexOfClazzEnrolmentPolicy = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzEnrolmentPolicy");
      final int _cursorIndexOfClazzTerminologyUid = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzTerminologyUid");
      final int _cursorIndexOfClazzMasterChangeSeqNum = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzMasterChangeSeqNum");
      final int _cursorIndexOfClazzLocalChangeSeqNum = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzLocalChangeSeqNum");
      final int _cursorIndexOfClazzLastChangedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzLastChangedBy");
      final int _cursorIndexOfClazzLct = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzLct");
      final int _cursorIndexOfClazzTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzTimeZone");
      final int _cursorIndexOfClazzStudentsPersonGroupUid = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzStudentsPersonGroupUid");
      final int _cursorIndexOfClazzTeachersPersonGroupUid = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzTeachersPersonGroupUid");
      final int _cursorIndexOfClazzPendingStudentsPersonGroupUid = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzPendingStudentsPersonGroupUid");
      final int _cursorIndexOfClazzParentsPersonGroupUid = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzParentsPersonGroupUid");
      final int _cursorIndexOfClazzCode = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzCode");
      final int _cursorIndexOfClazzOwnerPersonUid = CursorUtil.getColumnIndexOrThrow(_cursor, "clazzOwnerPersonUid");
      // The last four columns belong to the course terminology.
      final int _cursorIndexOfCtUid = CursorUtil.getColumnIndexOrThrow(_cursor, "ctUid");
      final int _cursorIndexOfCtTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "ctTitle");
      final int _cursorIndexOfCtTerminology = CursorUtil.getColumnIndexOrThrow(_cursor, "ctTerminology");
      final int _cursorIndexOfCtLct = CursorUtil.getColumnIndexOrThrow(_cursor, "ctLct");
      // The list is sized to the row count up front. A query with no rows gives an empty list,
      // never null.
      final List<ClazzEnrolmentAndPersonDetailDetails> _result = new ArrayList<ClazzEnrolmentAndPersonDetailDetails>(_cursor.getCount());
      // moveToNext() starts before the first row, so the loop visits each row once and stops after
      // the last one.
      while (_cursor.moveToNext()) {
        final ClazzEnrolmentAndPersonDetailDetails _item;
        final ClazzEnrolment _tmpClazzEnrolment;
        // The enrolment is built unless all fifteen of its columns are null in this row. If even
        // one column is non-null, every field is set, including fields whose column is null. For
        // example, a row where only clazzEnrolmentUid holds 7 still produces a ClazzEnrolment with
        // uid 7.
        if (!(_cursor.isNull(_cursorIndexOfClazzEnrolmentUid) && _cursor.isNull(_cursorIndexOfClazzEnrolmentPersonUid) && _cursor.isNull(_cursorIndexOfClazzEnrolmentClazzUid) && _cursor.isNull(_cursorIndexOfClazzEnrolmentDateJoined) && _cursor.isNull(_cursorIndexOfClazzEnrolmentDateLeft) && _cursor.isNull(_cursorIndexOfClazzEnrolmentRole) && _cursor.isNull(_cursorIndexOfClazzEnrolmentAttendancePercentage) && _cursor.isNull(_cursorIndexOfIsClazzEnrolmentActive) && _cursor.isNull(_cursorIndexOfClazzEnrolmentLeavingReasonUid) && _cursor.isNull(_cursorIndexOfClazzEnrolmentOutcome) && _cursor.isNull(_cursorIndexOfClazzEnrolmentLocalChangeSeqNum) && _cursor.isNull(_cursorIndexOfClazzEnrolmentMasterChangeSeqNum) && _cursor.isNull(_cursorIndexOfClazzEnrolmentLastChangedBy) && _cursor.isNull(_cursorIndexOfClazzEnrolmentLct) && _cursor.isNull(_cursorIndexOfClazzEnrolmentInviteUid))) {
          // A fresh ClazzEnrolment is made for each row, so items never share an enrolment object.
          _tmpClazzEnrolment = new ClazzEnrolment();
          _tmpClazzEnrolment.setClazzEnrolmentUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentUid));
          _tmpClazzEnrolment.setClazzEnrolmentPersonUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentPersonUid) );
          _tmpClazzEnrolment.setClazzEnrolmentClazzUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentClazzUid));
          _tmpClazzEnrolment.setClazzEnrolmentDateJoined(_cursor.getLong(_cursorIndexOfClazzEnrolmentDateJoined));
          _tmpClazzEnrolment.setClazzEnrolmentDateLeft(_cursor.getLong(_cursorIndexOfClazzEnrolmentDateLeft));
          _tmpClazzEnrolment.setClazzEnrolmentRole(_cursor.getInt(_cursorIndexOfClazzEnrolmentRole));
          _tmpClazzEnrolment.setClazzEnrolmentAttendancePercentage(_cursor.getFloat(_cursorIndexOfClazzEnrolmentAttendancePercentage));
          // Any non-zero integer counts as active: 0 gives false and 1 gives true.
          _tmpClazzEnrolment.setClazzEnrolmentActive(_cursor.getInt(_cursorIndexOfIsClazzEnrolmentActive) != 0);
          _tmpClazzEnrolment.setClazzEnrolmentLeavingReasonUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentLeavingReasonUid));
          _tmpClazzEnrolment.setClazzEnrolmentOutcome(_cursor.getInt(_cursorIndexOfClazzEnrolmentOutcome));
          _tmpClazzEnrolment.setClazzEnrolmentLocalChangeSeqNum(_cursor.getLong(_cursorIndexOfClazzEnrolmentLocalChangeSeqNum));
          _tmpClazzEnrolment.setClazzEnrolmentMasterChangeSeqNum(_cursor.getLong(_cursorIndexOfClazzEnrolmentMasterChangeSeqNum));
          _tmpClazzEnrolment.setClazzEnrolmentLastChangedBy(_cursor.getInt(_cursorIndexOfClazzEnrolmentLastChangedBy));
          _tmpClazzEnrolment.setClazzEnrolmentLct(_cursor.getLong(_cursorIndexOfClazzEnrolmentLct));
          _tmpClazzEnrolment.setClazzEnrolmentInviteUid(_cursor.getLong(_cursorIndexOfClazzEnrolmentInviteUid));
        }	 else  {
          _tmpClazzEnrolment = null;
        }
        final Clazz _tmpClazz;
        // The same rule applies to the course across its twenty-five columns. Only an all-null
        // group becomes a null Clazz.
        if (!(_cursor.isNull(_cursorIndexOfClazzUid) && _cursor.isNull(_cursorIndexOfClazzName) && _cursor.isNull(_cursorIndexOfClazzDesc) && _cursor.isNull(_cursorIndexOfClazzAttendanceAverage) && _cursor.isNull(_cursorIndexOfClazzHolidayUMCalendarUid) && _cursor.isNull(_cursorIndexOfClazzScheuleUMCalendarUid) && _cursor.isNull(_cursorIndexOfIsClazzActive) && _cursor.isNull(_cursorIndexOfClazzLocationUid) && _cursor.isNull(_cursorIndexOfClazzStartTime) && _cursor.isNull(_cursorIndexOfClazzEndTime) && _cursor.isNull(_cursorIndexOfClazzFeatures) && _cursor.isNull(_cursorIndexOfClazzSchoolUid) && _cursor.isNull(_cursorIndexOfClazzEnrolmentPolicy) && _cursor.isNull(_cursorIndexOfClazzTerminologyUid) && _cursor.isNull(_cursorIndexOfClazzMasterChangeSeqNum) && _cursor.isNull(_cursorIndexOfClazzLocalChangeSeqNum) && _cursor.isNull(_cursorIndexOfClazzLastChangedBy) && _cursor.isNull(_cursorIndexOfClazzLct) && _cursor.isNull(_cursorIndexOfClazzTimeZone) && _cursor.isNull(_cursorIndexOfClazzStudentsPersonGroupUid) && _cursor.isNull(_cursorIndexOfClazzTeachersPersonGroupUid) && _cursor.isNull(_cursorIndexOfClazzPendingStudentsPersonGroupUid) && _cursor.isNull(_cursorIndexOfClazzParentsPersonGroupUid) && _cursor.isNull(_cursorIndexOfClazzCode) && _cursor.isNull(_cursorIndexOfClazzOwnerPersonUid))) {
          // A new Clazz is made for each row, so no course object is shared between items, even
          // when rows name the same course.
          _tmpClazz = new Clazz();
          // The text columns (name, description, time zone, code) are checked for null and passed
          // on as null. The numeric columns are read directly.
          _tmpClazz.setClazzUid(_cursor.getLong(_cursorIndexOfClazzUid));
          final String _tmpClazzName;
          // A null string stays null rather than becoming empty, so callers must handle a null
          // course name.
          if (_cursor.isNull(_cursorIndexOfClazzName)) {
            _tmpClazzName = null;
          }	else  {
            _tmpClazzName = _cursor.getString(_cursorIndexOfClazzName);
          }
          _tmpClazz.setClazzName(_tmpClazzName);
          final String _tmpClazzDesc;
          if (_cursor.isNull(_cursorIndexOfClazzDesc)) {
            _tmpClazzDesc = null;
          }	 else  {
            _tmpClazzDesc = _cursor.getString(_cursorIndexOfClazzDesc);
          }
          _tmpClazz.setClazzDesc(_tmpClazzDesc);
          _tmpClazz.setAttendanceAverage(_cursor.getFloat(_cursorIndexOfClazzAttendanceAverage));
          _tmpClazz.setClazzHolidayUMCalendarUid(_cursor.getLong(_cursorIndexOfClazzHolidayUMCalendarUid) );
          _tmpClazz.setClazzScheuleUMCalendarUid(_cursor.getLong(_cursorIndexOfClazzScheuleUMCalendarUid));
          // The course active flag uses the same non-zero rule as the enrolment flag.
          _tmpClazz.setClazzActive(_cursor.getInt(_cursorIndexOfIsClazzActive) != 0);
          _tmpClazz.setClazzLocationUid(_cursor.getLong(_cursorIndexOfClazzLocationUid)  );
          _tmpClazz.setClazzStartTime(_cursor.getLong(_cursorIndexOfClazzStartTime));
          _tmpClazz.setClazzEndTime(_cursor.getLong(_cursorIndexOfClazzEndTime) );
          _tmpClazz.setClazzFeatures(_cursor.getLong(_cursorIndexOfClazzFeatures) );
          _tmpClazz.setClazzSchoolUid(_cursor.getLong(_cursorIndexOfClazzSchoolUid) );
          _tmpClazz.setClazzEnrolmentPolicy(_cursor.getInt(_cursorIndexOfClazzEnrolmentPolicy) );
          _tmpClazz.setClazzTerminologyUid(_cursor.getLong(_cursorIndexOfClazzTerminologyUid) );
          _tmpClazz.setClazzMasterChangeSeqNum(_cursor.getLong(_cursorIndexOfClazzMasterChangeSeqNum)  );
          _tmpClazz.setClazzLocalChangeSeqNum(_cursor.getLong(_cursorIndexOfClazzLocalChangeSeqNum) );
          _tmpClazz.setClazzLastChangedBy(_cursor.getInt(_cursorIndexOfClazzLastChangedBy) );
          _tmpClazz.setClazzLct(_cursor.getLong(_cursorIndexOfClazzLct) );
          final String _tmpClazzTimeZone;
          if (_cursor.isNull(_cursorIndexOfClazzTimeZone)) {
            _tmpClazzTimeZone = null;
          }	 else  {
            _tmpClazzTimeZone = _cursor.getString(_cursorIndexOfClazzTimeZone);
          }
          _tmpClazz.setClazzTimeZone(_tmpClazzTimeZone);
          // The four person-group uids are plain longs, read without a null check.
          _tmpClazz.setClazzStudentsPersonGroupUid(_cursor.getLong(_cursorIndexOfClazzStudentsPersonGroupUid));
          _tmpClazz.setClazzTeachersPersonGroupUid(_cursor.getLong(_cursorIndexOfClazzTeachersPersonGroupUid) );
          _tmpClazz.setClazzPendingStudentsPersonGroupUid(_cursor.getLong(_cursorIndexOfClazzPendingStudentsPersonGroupUid));
          _tmpClazz.setClazzParentsPersonGroupUid(_cursor.getLong(_cursorIndexOfClazzParentsPersonGroupUid) );
          final String _tmpClazzCode;
          if (_cursor.isNull(_cursorIndexOfClazzCode)) {
            _tmpClazzCode = null;
          }	 else  {
            _tmpClazzCode = _cursor.getString(_cursorIndexOfClazzCode);
          }
          _tmpClazz.setClazzCode(_tmpClazzCode);
          _tmpClazz.setClazzOwnerPersonUid(_cursor.getLong(_cursorIndexOfClazzOwnerPersonUid));
        }	 else  {
          _tmpClazz = null;
        }
        final CourseTerminology _tmpTerminology;
        // The terminology needs only one of its four columns to be non-null. Its title and
        // terminology text stay null when their columns are null.
        if (!(_cursor.isNull(_cursorIndexOfCtUid) && _cursor.isNull(_cursorIndexOfCtTitle) && _cursor.isNull(_cursorIndexOfCtTerminology) && _cursor.isNull(_cursorIndexOfCtLct))) {
          // A new terminology object is made for each row, as with the enrolment and the course.
          _tmpTerminology = new CourseTerminology();
          _tmpTerminology.setCtUid(_cursor.getLong(_cursorIndexOfCtUid));
          final String _tmpCtTitle;
          if (_cursor.isNull(_cursorIndexOfCtTitle)) {
            _tmpCtTitle = null;
          }	 else  {
            _tmpCtTitle = _cursor.getString(_cursorIndexOfCtTitle);
          }
          _tmpTerminology.setCtTitle(_tmpCtTitle);
          final String _tmpCtTerminology;
          if (_cursor.isNull(_cursorIndexOfCtTerminology)) {
            _tmpCtTerminology = null;
          } else  {
            _tmpCtTerminology = _cursor.getString(_cursorIndexOfCtTerminology);
          }
          _tmpTerminology.setCtTerminology(_tmpCtTerminology);
          // ctLct is read after the two text fields and, like ctUid, without a null check.
          _tmpTerminology.setCtLct(_cursor.getLong(_cursorIndexOfCtLct)  );
        }	 else  {
          _tmpTerminology = null;
        }
        // Any of the three members may be null. The item itself is always created and added, so
        // the list length equals the number of rows visited.
        _item = new ClazzEnrolmentAndPersonDetailDetails(_tmpClazzEnrolment,_tmpClazz,_tmpTerminology);
        // Items are appended in cursor order, so the list keeps the order the query returns.
        _result.add(_item);
      }
      // The list is complete before it is returned, and the finally block closes the cursor only
      // after this value is computed.
      return _result;
    } finally {
      // The cursor is closed on every path, including a failed column lookup. The statement is
      // left bound for the next call.
      _cursor.close();
    }
  }

  /**
   * release() on the statement runs only when this object is finalized, never at the end of call().
   */
  @Override
  protected void finalize() {
    // The garbage collector runs finalize() at a time Java does not fix, so the moment the
    // statement is freed is not tied to any call().
    statement.release();
  }
}
