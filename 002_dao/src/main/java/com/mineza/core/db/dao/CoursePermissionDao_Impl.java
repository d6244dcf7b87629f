package com.mineza.core.db.dao;

import Q2.EntityInsertionAdapter;
import Q2.LimitOffsetPagingSource;
import Q2.r_2;
import Q2.u_2;
import Q2.y_2;

import W2.k;

import android.database.Cursor;

import androidx.paging.PagingSource;

import com.mineza.lib.db.composites.PermissionPair;
import com.mineza.lib.db.entities.CoursePermission;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/** The local course permission DAO over SQLite; its callables are the Query* classes beside it. */
public final class CoursePermissionDao_Impl extends CoursePermissionDao {
  private final r_2 __db;

  private final EntityInsertionAdapter<CoursePermission> __upsertAdapterOfCoursePermission;

  private final y_2 __preparedStmtOfSetDeleted;

  public CoursePermissionDao_Impl(r_2 __db) {
    this.__db = __db;
    this.__upsertAdapterOfCoursePermission = new EntityInsertionAdapter<CoursePermission>(__db) {
      @Override
      public String e() {
        return "INSERT OR REPLACE INTO CoursePermission (cpUid,cpClazzUid,cpToEnrolmentRole,cpToPersonUid,cpPermissionsFlag,cpIsDeleted) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(k stmt, CoursePermission entity) {
        stmt.q0(1, entity.getCpUid());
        stmt.q0(2, entity.getCpClazzUid());
        stmt.q0(3, entity.getCpToEnrolmentRole());
        stmt.q0(4, entity.getCpToPersonUid());
        stmt.q0(5, entity.getCpPermissionsFlag());
        stmt.q0(6, entity.getCpIsDeleted() ? 1 : 0);
      }
    };
    this.__preparedStmtOfSetDeleted = new y_2(__db) {
      @Override
      public String e() {
        return "UPDATE CoursePermission SET cpIsDeleted = ? WHERE cpUid = ? AND cpClazzUid = ?";
      }
    };
  }

  static r_2 getDb(CoursePermissionDao_Impl dao) {
    return dao.__db;
  }

  @Override
  public Object j(CoursePermission permission, Continuation<? super Unit> $completion) {
    __db.k();
    try {
      __upsertAdapterOfCoursePermission.l(permission);
      __db.K();
      return Unit.INSTANCE;
    } finally {
      __db.o();
    }
  }

  @Override
  public Object i(long uid, boolean enabled, long clazzUid, Continuation<? super Unit> $completion) {
    final k _stmt = __preparedStmtOfSetDeleted.b();
    _stmt.q0(1, enabled ? 0 : 1);
    _stmt.q0(2, uid);
    _stmt.q0(3, clazzUid);
    try {
      __db.k();
      try {
        _stmt.S();
        __db.K();
        return Unit.INSTANCE;
      } finally {
        __db.o();
      }
    } finally {
      __preparedStmtOfSetDeleted.h(_stmt);
    }
  }

  @Override
  public Object b(long uid, long clazzUid, Continuation<? super CoursePermission> $completion) {
    return new QueryCoursePermission(this, byUid(uid, clazzUid)).call();
  }

  @Override
  public Flow<CoursePermission> c(long uid, long clazzUid) {
    return __db.createFlow(new QueryCoursePermission(this, byUid(uid, clazzUid)));
  }

  private static u_2 byUid(long uid, long clazzUid) {
    final u_2 _statement = u_2.acquire("SELECT * FROM CoursePermission WHERE cpUid = ? AND cpClazzUid = ?", 2);
    _statement.q0(1, uid);
    _statement.q0(2, clazzUid);
    return _statement;
  }

  @Override
  public Flow<Boolean> d(long accountPersonUid, long clazzUid, long permission) {
    return __db.createFlow(new QueryBoolean(this, holds(accountPersonUid, clazzUid, permission)));
  }

  @Override
  public Object e(long accountPersonUid, long clazzUid, long permission, Continuation<? super Boolean> $completion) {
    return new QueryBoolean(this, holds(accountPersonUid, clazzUid, permission)).call();
  }

  private static u_2 holds(long accountPersonUid, long clazzUid, long permission) {
    final u_2 _statement = u_2.acquire("SELECT " + DaoRules.holds("?1", "?3", "?2") + " AS answer", 3);
    _statement.q0(1, accountPersonUid);
    _statement.q0(2, clazzUid);
    _statement.q0(3, permission);
    return _statement;
  }

  @Override
  public Flow<PermissionPair> f(long accountPersonUid, long clazzUid, long firstPermission, long secondPermission) {
    return __db.createFlow(new QueryPermissionPair(this, pair(accountPersonUid, clazzUid, firstPermission, secondPermission)));
  }

  @Override
  public Object g(long accountPersonUid, long clazzUid, long firstPermission, long secondPermission, Continuation<? super PermissionPair> $completion) {
    return new QueryPermissionPair(this, pair(accountPersonUid, clazzUid, firstPermission, secondPermission)).call();
  }

  private static u_2 pair(long accountPersonUid, long clazzUid, long firstPermission, long secondPermission) {
    final u_2 _statement = u_2.acquire("SELECT " + DaoRules.holds("?1", "?3", "?2") + " AS firstPermission, " + DaoRules.holds("?1", "?4", "?2") + " AS secondPermission", 4);
    _statement.q0(1, accountPersonUid);
    _statement.q0(2, clazzUid);
    _statement.q0(3, firstPermission);
    _statement.q0(4, secondPermission);
    return _statement;
  }

  @Override
  public Flow<PermissionPair> h(long accountPersonUid, long clazzUid, long firstPermission, long secondPermission, long thirdPermission) {
    final u_2 _statement = u_2.acquire("SELECT " + DaoRules.holds("?1", "?3", "?2") + " AS firstPermission, " + DaoRules.holds("?1", "(?4 | ?5)", "?2") + " AS secondPermission", 5);
    _statement.q0(1, accountPersonUid);
    _statement.q0(2, clazzUid);
    _statement.q0(3, firstPermission);
    _statement.q0(4, secondPermission);
    _statement.q0(5, thirdPermission);
    return __db.createFlow(new QueryPermissionPair(this, _statement));
  }

  @Override
  public Object k(long accountPersonUid, long clazzEnrolmentUid, Continuation<? super Boolean> $completion) {
    final u_2 _statement = u_2.acquire("SELECT EXISTS (SELECT 1 FROM ClazzEnrolment JOIN Clazz ON Clazz.clazzUid = ClazzEnrolment.clazzEnrolmentClazzUid WHERE ClazzEnrolment.clazzEnrolmentUid = ?2 AND Clazz.clazzOwnerPersonUid = ?1) AS answer", 2);
    _statement.q0(1, accountPersonUid);
    _statement.q0(2, clazzEnrolmentUid);
    return new QueryBoolean(this, _statement).call();
  }

  /**
   * The first grant by cpUid of the course to the account or its active role.
   */
  @Override
  public Flow<CoursePermission> l(long accountPersonUid, long assignmentUid, long clazzUid, long submitterUid) {
    final u_2 _statement = u_2.acquire("SELECT * FROM CoursePermission WHERE " + DaoRules.grantedTo("?1", "?2") + " ORDER BY cpUid LIMIT 1", 2);
    _statement.q0(1, accountPersonUid);
    _statement.q0(2, clazzUid);
    return __db.createFlow(new QueryCoursePermission(this, _statement));
  }

  @Override
  public PagingSource<Integer, CoursePermissionWithGroup> a(long clazzUid, boolean includeDeleted) {
    final u_2 _statement = u_2.acquire("SELECT * FROM CoursePermission WHERE cpClazzUid = ?1 AND (?2 = 1 OR CAST(cpIsDeleted AS INTEGER) = 0) ORDER BY cpUid", 2);
    _statement.q0(1, clazzUid);
    _statement.q0(2, includeDeleted ? 1 : 0);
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
