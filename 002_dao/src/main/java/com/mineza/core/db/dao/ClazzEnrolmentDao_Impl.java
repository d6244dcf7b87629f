/*
 * Runs the enrolment DAO's SQL against Room's SQLite database. The constructor builds an insert
 * adapter, an update adapter and two shared update statements, all on the same database. Suspend
 * methods bind their arguments to a RoomSQLiteQuery and run it at once through a query callable.
 * Flow methods hand that callable to CoroutinesRoom.createFlow with the tables it reads, and the
 * member lists become LimitOffsetPagingSources. The static accessors give the callables in this
 * package the database, the adapters and the date-left statement.
 */
package com.mineza.core.db.dao;

import android.database.Cursor;

import androidx.paging.PagingSource;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mineza.lib.db.composites.ClazzEnrolmentAndPersonDetailDetails;
import com.mineza.lib.db.composites.CourseNameAndPersonName;
import com.mineza.lib.db.composites.PersonAndPicture;
import com.mineza.lib.db.entities.ClazzEnrolment;
import com.mineza.lib.db.entities.ClazzEnrolmentWithLeavingReason;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * The local enrolment DAO over SQLite. Its callables and queries are the Query*, Update* and
 * Insert* classes beside it.
 */
public final class ClazzEnrolmentDao_Impl extends ClazzEnrolmentDao {
  /**
   * Shared prefix of the leaving-reason queries; callers append a WHERE that starts with
   * whitespace. The LEFT JOINs keep an enrolment that has no matching reason or course, and its
   * joined columns come back NULL.
   */
  private static final String ENROLMENT_WITH_LEAVING_REASON = "\n        SELECT ClazzEnrolment.*, LeavingReason.*, Clazz.clazzTimeZone AS timeZone\n          FROM ClazzEnrolment\n               LEFT JOIN LeavingReason\n                         ON LeavingReason.leavingReasonUid = ClazzEnrolment.clazzEnrolmentLeavingReasonUid\n               LEFT JOIN Clazz\n                         ON Clazz.clazzUid = ClazzEnrolment.clazzEnrolmentClazzUid\n";

  private final RoomDatabase __db;

  /**
   * Uses INSERT OR ABORT, so a duplicate non-zero uid fails instead of replacing the stored row.
   */
  private final EntityInsertionAdapter<ClazzEnrolment> __insertionAdapterOfClazzEnrolment;

  private final EntityDeletionOrUpdateAdapter<ClazzEnrolment> __updateAdapterOfClazzEnrolment;

  /**
   * Reached only through getUpdateStatement.
   */
  private final UpdateEnrolmentDateLeftQuery __preparedStmtOfUpdateDateLeft;

  /**
   * SharedSQLiteStatement reuses one compiled statement across calls. Each acquire must be paired
   * with a release, as updateEnrolmentStatus does.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateEnrolmentStatus;

  public ClazzEnrolmentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClazzEnrolment = new EntityInsertionAdapter<ClazzEnrolment>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a uid of 0 into NULL, so SQLite picks the next AUTOINCREMENT value. A
        // non-zero uid is stored as given.
        return "INSERT OR ABORT INTO ClazzEnrolment (clazzEnrolmentUid,clazzEnrolmentPersonUid,clazzEnrolmentClazzUid,clazzEnrolmentDateJoined,clazzEnrolmentDateLeft,clazzEnrolmentRole,clazzEnrolmentAttendancePercentage,clazzEnrolmentActive,clazzEnrolmentLeavingReasonUid,clazzEnrolmentOutcome,clazzEnrolmentLocalChangeSeqNum,clazzEnrolmentMasterChangeSeqNum,clazzEnrolmentLastChangedBy,clazzEnrolmentLct,clazzEnrolmentInviteUid) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClazzEnrolment entity) {
        bindEnrolment(stmt, entity);
      }
    };
    this.__updateAdapterOfClazzEnrolment = new EntityDeletionOrUpdateAdapter<ClazzEnrolment>(__db) {
      @Override
      public String createQuery() {
        // The uid is bound twice: once in the SET list, where it is written back unchanged, and
        // again as parameter 16 for the WHERE.
        return "UPDATE OR ABORT ClazzEnrolment SET clazzEnrolmentUid = ?,clazzEnrolmentPersonUid = ?,clazzEnrolmentClazzUid = ?,clazzEnrolmentDateJoined = ?,clazzEnrolmentDateLeft = ?,clazzEnrolmentRole = ?,clazzEnrolmentAttendancePercentage = ?,clazzEnrolmentActive = ?,clazzEnrolmentLeavingReasonUid = ?,clazzEnrolmentOutcome = ?,clazzEnrolmentLocalChangeSeqNum = ?,clazzEnrolmentMasterChangeSeqNum = ?,clazzEnrolmentLastChangedBy = ?,clazzEnrolmentLct = ?,clazzEnrolmentInviteUid = ? WHERE clazzEnrolmentUid = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClazzEnrolment entity) {
        bindEnrolment(stmt, entity);
        // Parameter 16 is the WHERE key; bindEnrolment fills parameters 1 to 15.
        stmt.bindLong(16, entity.getClazzEnrolmentUid());
      }
    };
    this.__preparedStmtOfUpdateDateLeft = new UpdateEnrolmentDateLeftQuery(__db);
    this.__preparedStmtOfUpdateEnrolmentStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "\n        UPDATE ClazzEnrolment \n           SET clazzEnrolmentActive = 0\n         WHERE clazzEnrolmentClazzUid = ?\n           AND clazzEnrolmentPersonUid = ?";
      }
    };
  }

  /**
   * Parameter order matches the column lists of both the insert and the update: index 1 is the uid
   * and 15 the invite uid. The active flag becomes 1 or 0, and the attendance percentage is bound
   * as a double.
   */
  private static void bindEnrolment(SupportSQLiteStatement stmt, ClazzEnrolment entity) {
    stmt.bindLong(1, entity.getClazzEnrolmentUid());
    stmt.bindLong(2, entity.getClazzEnrolmentPersonUid());
    stmt.bindLong(3, entity.getClazzEnrolmentClazzUid());
    stmt.bindLong(4, entity.getClazzEnrolmentDateJoined());
    stmt.bindLong(5, entity.getClazzEnrolmentDateLeft());
    stmt.bindLong(6, entity.getClazzEnrolmentRole());
    stmt.bindDouble(7, entity.getClazzEnrolmentAttendancePercentage());
    stmt.bindLong(8, entity.getClazzEnrolmentActive() ? 1 : 0);
    stmt.bindLong(9, entity.getClazzEnrolmentLeavingReasonUid());
    stmt.bindLong(10, entity.getClazzEnrolmentOutcome());
    stmt.bindLong(11, entity.getClazzEnrolmentLocalChangeSeqNum());
    stmt.bindLong(12, entity.getClazzEnrolmentMasterChangeSeqNum());
    stmt.bindLong(13, entity.getClazzEnrolmentLastChangedBy());
    stmt.bindLong(14, entity.getClazzEnrolmentLct());
    stmt.bindLong(15, entity.getClazzEnrolmentInviteUid());
  }

  /**
   * These package-level accessors let the Query*, Insert* and Update* classes in this package use
   * the private fields without making the fields wider.
   */
  static RoomDatabase getDb(ClazzEnrolmentDao_Impl dao) {
    return dao.__db;
  }

  static EntityInsertionAdapter<ClazzEnrolment> getInsertAdapter(ClazzEnrolmentDao_Impl dao) {
    return dao.__insertionAdapterOfClazzEnrolment;
  }

  static EntityDeletionOrUpdateAdapter<ClazzEnrolment> getUpdateAdapter(ClazzEnrolmentDao_Impl dao) {
    return dao.__updateAdapterOfClazzEnrolment;
  }

  static UpdateEnrolmentDateLeftQuery getUpdateStatement(ClazzEnrolmentDao_Impl dao) {
    return dao.__preparedStmtOfUpdateDateLeft;
  }

  @Override
  public Object insert(ClazzEnrolment entity, Continuation<? super Long> $completion) {
    // The callable is invoked here on the caller's thread, and its result is returned as the
    // suspend result.
    return new InsertEnrolmentCallable(this, entity).call();
  }

  @Override
  public Object updateEnrolment(ClazzEnrolment enrolment, Continuation<? super Integer> $completion) {
    return new UpdateEnrolmentCallable(this, enrolment).call();
  }

  @Override
  public Object updateEnrolmentStatus(long clazzUid, long personUid, Continuation<? super Unit> $completion) {
    // Arguments are bound before the transaction. The outer finally releases the statement back to
    // its shared slot even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEnrolmentStatus.acquire();
    _stmt.bindLong(1, clazzUid);
    _stmt.bindLong(2, personUid);
    try {
      // Ending a transaction through RoomDatabase triggers the invalidation refresh, which makes
      // the active-enrolment flows re-query.
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        // Without this mark, endTransaction rolls the update back.
        __db.setTransactionSuccessful();
        return Unit.INSTANCE;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateEnrolmentStatus.release(_stmt);
    }
  }

  @Override
  public Object findByUid(long uid, Continuation<? super ClazzEnrolment> $completion) {
    // Looks up by primary key, so at most one row matches.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ClazzEnrolment WHERE clazzEnrolmentUid = ?", 1);
    _statement.bindLong(1, uid);
    return new QueryEnrolment(this, _statement).call();
  }

  @Override
  public Object findEnrolmentWithLeavingReason(long enrolmentUid, Continuation<? super ClazzEnrolmentWithLeavingReason> $completion) {
    // The appended WHERE begins with spaces, so it joins cleanly onto the prefix, which ends in a
    // newline.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(ENROLMENT_WITH_LEAVING_REASON + "         WHERE ClazzEnrolment.clazzEnrolmentUid = ?", 1);
    _statement.bindLong(1, enrolmentUid);
    return new QueryEnrolmentWithLeavingReason(this, _statement).call();
  }

  @Override
  public Flow<List<ClazzEnrolmentWithLeavingReason>> findAllByClazzAndPerson(long clazzUid, long personUid) {
    // DESC puts the latest leave time first. For example, a row at Long.MAX_VALUE (the column
    // default) comes before one that left at 2000, which comes before one that left at 1000.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(ENROLMENT_WITH_LEAVING_REASON + "         WHERE ClazzEnrolment.clazzEnrolmentClazzUid = ?\n           AND ClazzEnrolment.clazzEnrolmentPersonUid = ?\n      ORDER BY ClazzEnrolment.clazzEnrolmentDateLeft DESC", 2);
    _statement.bindLong(1, clazzUid);
    _statement.bindLong(2, personUid);
    // The flow watches all three joined tables, so a change to a leaving reason or to the course's
    // time zone also re-emits the list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"ClazzEnrolment", "LeavingReason", "Clazz"}, new QueryEnrolmentWithLeavingReasonList(this, _statement));
  }

  @Override
  public Flow<List<ClazzEnrolmentAndPersonDetailDetails>> findActiveByClazzAndPerson(long clazzUid, long personUid) {
    // The CAST compares the stored flag as an integer, matching the 1 that bindEnrolment writes
    // for an active enrolment.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("\n        SELECT ClazzEnrolment.*, Clazz.*, CourseTerminology.*\n          FROM ClazzEnrolment\n               LEFT JOIN Clazz\n                         ON Clazz.clazzUid = ClazzEnrolment.clazzEnrolmentClazzUid\n               LEFT JOIN CourseTerminology\n                         ON CourseTerminology.ctUid = Clazz.clazzTerminologyUid\n         WHERE ClazzEnrolment.clazzEnrolmentClazzUid = ?\n           AND ClazzEnrolment.clazzEnrolmentPersonUid = ?\n           AND CAST(ClazzEnrolment.clazzEnrolmentActive AS INTEGER) = 1\n      ORDER BY ClazzEnrolment.clazzEnrolmentDateJoined DESC", 2);
    _statement.bindLong(1, clazzUid);
    _statement.bindLong(2, personUid);
    // CourseTerminology is watched too, so a change to a course's terminology row re-emits the
    // list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"ClazzEnrolment", "Clazz", "CourseTerminology"}, new QueryEnrolmentAndPersonDetailList(this, _statement));
  }

  @Override
  public Object getAllEnrolmentsAtTimeByClazzAndPerson(long clazzUid, long accountPersonUid, long time, Continuation<? super List<? extends ClazzEnrolment>> $completion) {
    // Numbered parameters ?1 to ?3 let the DaoRules.activeAt fragment refer to the time by number.
    // The count 3 passed to acquire must match the highest number used.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("\n        SELECT ClazzEnrolment.*\n          FROM ClazzEnrolment\n         WHERE ClazzEnrolment.clazzEnrolmentClazzUid = ?1\n           AND ClazzEnrolment.clazzEnrolmentPersonUid = ?2\n           AND " + DaoRules.activeAt("?3") + "\n      ORDER BY ClazzEnrolment.clazzEnrolmentDateJoined", 3);
    _statement.bindLong(1, clazzUid);
    _statement.bindLong(2, accountPersonUid);
    _statement.bindLong(3, time);
    return new QueryEnrolmentList(this, _statement).call();
  }

  @Override
  public Object getCourseNameAndPersonName(long clazzUid, long personUid, Continuation<? super CourseNameAndPersonName> $completion) {
    // Comma join of Clazz and Person: it yields one row when both uids exist and none when either
    // is missing.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("\n        SELECT Clazz.clazzName, Person.firstNames, Person.lastName\n          FROM Clazz, Person\n         WHERE Clazz.clazzUid = ?\n           AND Person.personUid = ?", 2);
    _statement.bindLong(1, clazzUid);
    _statement.bindLong(2, personUid);
    return new QueryCourseNameAndPersonName(this, _statement).call();
  }

  @Override
  public PagingSource<Integer, PersonAndPicture> findByClazzUidAndRole(long clazzUid, int roleId, int sortOrder, String searchText, int filter, long accountPersonUid, long currentTime, long permission) {
    // members("?8") writes the permission parameter into the SQL, so eight arguments are bound:
    // the seven from bindMembers plus the permission at 8.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(members("?8"), 8);
    bindMembers(_statement, clazzUid, roleId, sortOrder, searchText, filter, accountPersonUid, currentTime);
    _statement.bindLong(8, permission);
    return members(_statement);
  }

  @Override
  public PagingSource<Integer, PersonAndPicture> findByClazzUidAndRoleForGradebook(long clazzUid, int roleId, int sortOrder, String searchText, int filter, long accountPersonUid, long currentTime) {
    // The literal 0 takes the place of the permission parameter, so the query has only seven
    // parameters and bindMembers fills them all.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(members("0"), 7);
    bindMembers(_statement, clazzUid, roleId, sortOrder, searchText, filter, accountPersonUid, currentTime);
    return members(_statement);
  }

  /**
   * Persons with an enrolment of role ?2 in course ?1, where the account ?6 holds the permission;
   * filter ?5 = 1 keeps enrolments active at ?7. Searched by ?4 and sorted by ?3.
   */
  private static String members(String permission) {
    // Numbered parameters let one value appear more than once; for example, ?1 is read both by the
    // enrolment subquery and by the permission rule. With filter 0, the test ?5 != 1 is true, so
    // every enrolment of the role counts. With filter 1 and time 500, only enrolments that
    // DaoRules.activeAt accepts at 500 count.
    return "\n        SELECT Person.*, PersonPicture.*\n          FROM Person\n               LEFT JOIN PersonPicture\n                         ON PersonPicture.personPictureUid = Person.personUid\n         WHERE Person.personUid IN\n               (SELECT ClazzEnrolment.clazzEnrolmentPersonUid\n                  FROM ClazzEnrolment\n                 WHERE ClazzEnrolment.clazzEnrolmentClazzUid = ?1\n                   AND ClazzEnrolment.clazzEnrolmentRole = ?2\n                   AND (?5 != 1 OR " + DaoRules.activeAt("?7") + "))\n           AND " + DaoRules.holds("?6", permission, "?1") + "\n           AND " + DaoRules.matches("?4") + DaoRules.sortedBy("?3");
  }

  /**
   * Binds parameters 1 to 7, which both member queries share. A null searchText is bound as SQL
   * NULL rather than as text.
   */
  private static void bindMembers(RoomSQLiteQuery _statement, long clazzUid, int roleId, int sortOrder, String searchText, int filter, long accountPersonUid, long currentTime) {
    _statement.bindLong(1, clazzUid);
    _statement.bindLong(2, roleId);
    _statement.bindLong(3, sortOrder);
    if (searchText == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, searchText);
    }
    _statement.bindLong(5, filter);
    _statement.bindLong(6, accountPersonUid);
    _statement.bindLong(7, currentTime);
  }

  private PagingSource<Integer, PersonAndPicture> members(RoomSQLiteQuery _statement) {
    // LimitOffsetPagingSource runs the statement with a LIMIT and OFFSET for each page, and
    // invalidates itself when the tables in the query change.
    return new LimitOffsetPagingSource<PersonAndPicture>(_statement, __db) {
      @Override
      public List<PersonAndPicture> convertRows(Cursor cursor) {
        // Each page's cursor is mapped by QueryPersonAndPictureList.convert.
        return QueryPersonAndPictureList.convert(cursor);
      }
    };
  }
}
