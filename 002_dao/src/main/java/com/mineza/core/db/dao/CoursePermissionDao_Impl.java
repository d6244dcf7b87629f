/*
 * Stores course permission grants in SQLite through Room and answers whether an account holds
 * given permission bits in a course. Writes run inside transactions: grants go through an
 * insert-or-replace adapter, and enabling or disabling a grant goes through one shared UPDATE
 * statement. Each read builds a bound RoomSQLiteQuery and hands it to a QueryCoursePermission,
 * QueryBoolean or QueryPermissionPair callable, which runs it either once or again on every change
 * to the listed tables. The permission checks are built from DaoRules, which also reads
 * ClazzEnrolment, so those Flows watch both tables. The suspend overrides run on the calling
 * thread and return their value without ever suspending.
 */
package com.mineza.core.db.dao;

import android.database.Cursor;

import androidx.paging.PagingSource;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mineza.lib.db.composites.PermissionPair;
import com.mineza.lib.db.entities.CoursePermission;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/** The local course permission DAO over SQLite; its callables are the Query* classes beside it. */
public final class CoursePermissionDao_Impl extends CoursePermissionDao {
  /**
   * The database that every statement here runs against. The Query* callables reach it only
   * through getDb.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole CoursePermission row. With INSERT OR REPLACE, a row that clashes on a key is
   * replaced instead of failing.
   */
  private final EntityInsertionAdapter<CoursePermission> __upsertAdapterOfCoursePermission;

  private final SharedSQLiteStatement __preparedStmtOfSetDeleted;

  public CoursePermissionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__upsertAdapterOfCoursePermission = new EntityInsertionAdapter<CoursePermission>(__db) {
      @Override
      public String createQuery() {
        // nullif sends a cpUid of 0 as NULL instead of the number 0, so a new grant leaves the key
        // to the table's own rules.
        return "INSERT OR REPLACE INTO CoursePermission (cpUid,cpClazzUid,cpToEnrolmentRole,cpToPersonUid,cpPermissionsFlag,cpIsDeleted) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CoursePermission entity) {
        stmt.bindLong(1, entity.getCpUid());
        stmt.bindLong(2, entity.getCpClazzUid());
        stmt.bindLong(3, entity.getCpToEnrolmentRole());
        stmt.bindLong(4, entity.getCpToPersonUid());
        stmt.bindLong(5, entity.getCpPermissionsFlag());
        // The flag is stored as 1 or 0, which is what the CAST(cpIsDeleted AS INTEGER) = 0 tests
        // in the reads compare against.
        stmt.bindLong(6, entity.getCpIsDeleted() ? 1 : 0);
      }
    };
    this.__preparedStmtOfSetDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on both uid and course, so a uid given with the wrong course updates no row.
        return "UPDATE CoursePermission SET cpIsDeleted = ? WHERE cpUid = ? AND cpClazzUid = ?";
      }
    };
  }

  /**
   * Package-level accessor that lets the Query* callables, which are separate classes, run against
   * this DAO's private database.
   */
  static RoomDatabase getDb(CoursePermissionDao_Impl dao) {
    return dao.__db;
  }

  @Override
  public Object upsertAsync(CoursePermission permission, Continuation<? super Unit> $completion) {
    __db.beginTransaction();
    try {
      __upsertAdapterOfCoursePermission.insertAndReturnId(permission);
      __db.setTransactionSuccessful();
      return Unit.INSTANCE;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object setPermissionEnabled(long uid, boolean enabled, long clazzUid, Continuation<? super Unit> $completion) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetDeleted.acquire();
    // The flag is inverted: enabled = true writes cpIsDeleted 0. Disabling writes 1, which hides
    // the grant from DaoRules.grantedTo and from the non-deleted paging list.
    _stmt.bindLong(1, enabled ? 0 : 1);
    _stmt.bindLong(2, uid);
    _stmt.bindLong(3, clazzUid);
    // The outer finally returns the shared statement to its pool even when the update or the
    // transaction throws.
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return Unit.INSTANCE;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfSetDeleted.release(_stmt);
    }
  }

  @Override
  public Object findByUidAndClazzUid(long uid, long clazzUid, Continuation<? super CoursePermission> $completion) {
    return new QueryCoursePermission(this, byUid(uid, clazzUid)).call();
  }

  @Override
  public Flow<CoursePermission> findByUidAndClazzUidAsFlow(long uid, long clazzUid) {
    // Re-runs the same bound statement whenever CoursePermission changes and emits the row again.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"CoursePermission"}, new QueryCoursePermission(this, byUid(uid, clazzUid)));
  }

  private static RoomSQLiteQuery byUid(long uid, long clazzUid) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM CoursePermission WHERE cpUid = ? AND cpClazzUid = ?", 2);
    _statement.bindLong(1, uid);
    _statement.bindLong(2, clazzUid);
    return _statement;
  }

  @Override
  public Flow<Boolean> personHasPermissionWithClazzAsFlow2(long accountPersonUid, long clazzUid, long permission) {
    // ClazzEnrolment is watched too, because a grant given to a role counts only while the
    // person's enrolment in that role is active.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"CoursePermission", "ClazzEnrolment"}, new QueryBoolean(this, holds(accountPersonUid, clazzUid, permission)));
  }

  @Override
  public Object personHasPermissionWithClazzAsync2(long accountPersonUid, long clazzUid, long permission, Continuation<? super Boolean> $completion) {
    return new QueryBoolean(this, holds(accountPersonUid, clazzUid, permission)).call();
  }

  private static RoomSQLiteQuery holds(long accountPersonUid, long clazzUid, long permission) {
    // Numbered parameters let one bound value appear several times in the spliced SQL, so three
    // arguments are enough. Example: permission 6 matches a grant flagged 7 (7 & 6 = 6) but not
    // one flagged 4 (4 & 6 = 4).
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT " + DaoRules.holds("?1", "?3", "?2") + " AS answer", 3);
    _statement.bindLong(1, accountPersonUid);
    _statement.bindLong(2, clazzUid);
    _statement.bindLong(3, permission);
    return _statement;
  }

  @Override
  public Flow<PermissionPair> personHasPermissionWithClazzPairAsFlow(long accountPersonUid, long clazzUid, long firstPermission, long secondPermission) {
    return CoroutinesRoom.createFlow(__db, false, new String[] {"CoursePermission", "ClazzEnrolment"}, new QueryPermissionPair(this, pair(accountPersonUid, clazzUid, firstPermission, secondPermission)));
  }

  @Override
  public Object personHasPermissionWithClazzPairAsync(long accountPersonUid, long clazzUid, long firstPermission, long secondPermission, Continuation<? super PermissionPair> $completion) {
    return new QueryPermissionPair(this, pair(accountPersonUid, clazzUid, firstPermission, secondPermission)).call();
  }

  private static RoomSQLiteQuery pair(long accountPersonUid, long clazzUid, long firstPermission, long secondPermission) {
    // Both checks read from one statement and one row, in columns named firstPermission and
    // secondPermission; they share ?1 and ?2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT " + DaoRules.holds("?1", "?3", "?2") + " AS firstPermission, " + DaoRules.holds("?1", "?4", "?2") + " AS secondPermission", 4);
    _statement.bindLong(1, accountPersonUid);
    _statement.bindLong(2, clazzUid);
    _statement.bindLong(3, firstPermission);
    _statement.bindLong(4, secondPermission);
    return _statement;
  }

  @Override
  public Flow<PermissionPair> personHasPermissionWithClazzTripleAsFlow(long accountPersonUid, long clazzUid, long firstPermission, long secondPermission, long thirdPermission) {
    // The second column needs the second and third bits together in a single grant. Example: 2 | 4
    // = 6, so a grant flagged 6 or 7 passes and one flagged 2 alone fails. The parentheses keep
    // the & from applying to ?4 alone.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT " + DaoRules.holds("?1", "?3", "?2") + " AS firstPermission, " + DaoRules.holds("?1", "(?4 | ?5)", "?2") + " AS secondPermission", 5);
    _statement.bindLong(1, accountPersonUid);
    _statement.bindLong(2, clazzUid);
    _statement.bindLong(3, firstPermission);
    _statement.bindLong(4, secondPermission);
    _statement.bindLong(5, thirdPermission);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"CoursePermission", "ClazzEnrolment"}, new QueryPermissionPair(this, _statement));
  }

  @Override
  public Object userHasEnrolmentEditPermission(long accountPersonUid, long clazzEnrolmentUid, Continuation<? super Boolean> $completion) {
    // True only when the account owns the course that the enrolment belongs to; CoursePermission
    // rows are not consulted.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT EXISTS (SELECT 1 FROM ClazzEnrolment JOIN Clazz ON Clazz.clazzUid = ClazzEnrolment.clazzEnrolmentClazzUid WHERE ClazzEnrolment.clazzEnrolmentUid = ?2 AND Clazz.clazzOwnerPersonUid = ?1) AS answer", 2);
    _statement.bindLong(1, accountPersonUid);
    _statement.bindLong(2, clazzEnrolmentUid);
    return new QueryBoolean(this, _statement).call();
  }

  /**
   * The first grant by cpUid of the course to the account or its active role.
   */
  @Override
  public Flow<CoursePermission> userPermissionsForAssignmentSubmitterUid(long accountPersonUid, long assignmentUid, long clazzUid, long submitterUid) {
    // ORDER BY cpUid LIMIT 1 picks the grant with the lowest uid, so the same row keeps being
    // emitted while later grants are added.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM CoursePermission WHERE " + DaoRules.grantedTo("?1", "?2") + " ORDER BY cpUid LIMIT 1", 2);
    _statement.bindLong(1, accountPersonUid);
    _statement.bindLong(2, clazzUid);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"CoursePermission", "ClazzEnrolment"}, new QueryCoursePermission(this, _statement));
  }

  @Override
  public PagingSource<Integer, CoursePermissionWithGroup> findByClazzUidAsPagingSource(long clazzUid, boolean includeDeleted) {
    // When ?2 = 1 the deleted test is skipped; includeDeleted = false binds 0, so only rows with
    // cpIsDeleted 0 pass. Ordering by cpUid keeps the LIMIT/OFFSET pages from overlapping or
    // skipping rows.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM CoursePermission WHERE cpClazzUid = ?1 AND (?2 = 1 OR CAST(cpIsDeleted AS INTEGER) = 0) ORDER BY cpUid", 2);
    _statement.bindLong(1, clazzUid);
    _statement.bindLong(2, includeDeleted ? 1 : 0);
    // LimitOffsetPagingSource loads each page by adding LIMIT and OFFSET to this statement. Each
    // converted row is wrapped in a CoursePermissionWithGroup.
    return new LimitOffsetPagingSource<CoursePermissionWithGroup>(_statement, __db) {
      @Override
      public List<CoursePermissionWithGroup> convertRows(Cursor cursor) {
        final List<CoursePermissionWithGroup> _result = new ArrayList<CoursePermissionWithGroup>();
        for (CoursePermission _item : QueryCoursePermission.convert(cursor)) {
          _result.add(new CoursePermissionWithGroup(_item));
        }
        return _result;
      }
    };
  }
}
