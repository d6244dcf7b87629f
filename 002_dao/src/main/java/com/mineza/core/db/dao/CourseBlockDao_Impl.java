package com.mineza.core.db.dao;

import Q2.EntityDeletionOrUpdateAdapter;
import Q2.EntityInsertionAdapter;
import Q2.r_2;
import Q2.u_2;
import Q2.y_2;

import W2.i_2;
import W2.k;

import com.mineza.lib.db.composites.CourseBlockUidAndClazzUid;
import com.mineza.lib.db.entities.CourseBlock;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * The local course block DAO over SQLite. Its callables are the QueryCourseBlock* classes beside it.
 */
public final class CourseBlockDao_Impl extends CourseBlockDao {
  private static final String BLOCKS_OF_COURSE = "SELECT * FROM CourseBlock WHERE cbClazzUid = ?1 AND (?2 = 1 OR cbActive = 1)";

  private static final String BY_INDEX = " ORDER BY cbIndex";

  private final r_2 __db;

  private final EntityInsertionAdapter<CourseBlock> __upsertAdapterOfCourseBlock;

  private final EntityDeletionOrUpdateAdapter<CourseBlock> __updateAdapterOfCourseBlock;

  private final y_2 __preparedStmtOfUpdateVisibility;

  public CourseBlockDao_Impl(r_2 __db) {
    this.__db = __db;
    this.__upsertAdapterOfCourseBlock = new EntityInsertionAdapter<CourseBlock>(__db) {
      @Override
      public String e() {
        return "INSERT OR REPLACE INTO CourseBlock (cbUid,cbType,cbIndex,cbTitle,cbHidden,cbActive,cbHideUntilDate,cbClazzUid,cbEntityUid,cbSourcedId,cbLct) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(k stmt, CourseBlock entity) {
        bindCourseBlock(stmt, entity);
      }
    };
    this.__updateAdapterOfCourseBlock = new EntityDeletionOrUpdateAdapter<CourseBlock>(__db) {
      @Override
      public String e() {
        return "UPDATE OR ABORT CourseBlock SET cbUid = ?,cbType = ?,cbIndex = ?,cbTitle = ?,cbHidden = ?,cbActive = ?,cbHideUntilDate = ?,cbClazzUid = ?,cbEntityUid = ?,cbSourcedId = ?,cbLct = ? WHERE cbUid = ?";
      }

      @Override
      public void bind(k stmt, CourseBlock entity) {
        bindCourseBlock(stmt, entity);
        stmt.q0(12, entity.getCbUid());
      }
    };
    this.__preparedStmtOfUpdateVisibility = new y_2(__db) {
      @Override
      public String e() {
        return "UPDATE CourseBlock SET cbHidden = ?, cbLct = ? WHERE cbUid = ?";
      }
    };
  }

  private static void bindCourseBlock(k stmt, CourseBlock entity) {
    stmt.q0(1, entity.getCbUid());
    stmt.q0(2, entity.getCbType());
    stmt.q0(3, entity.getCbIndex());
    bindText(stmt, 4, entity.getCbTitle());
    stmt.q0(5, entity.getCbHidden() ? 1 : 0);
    stmt.q0(6, entity.getCbActive() ? 1 : 0);
    stmt.q0(7, entity.getCbHideUntilDate());
    stmt.q0(8, entity.getCbClazzUid());
    stmt.q0(9, entity.getCbEntityUid());
    bindText(stmt, 10, entity.getCbSourcedId());
    stmt.q0(11, entity.getCbLct());
  }

  private static void bindText(i_2 stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  static r_2 getDb(CourseBlockDao_Impl dao) {
    return dao.__db;
  }

  @Override
  public Object upsertCourseBlocks(List<CourseBlock> blocks, Continuation<? super Unit> $completion) {
    __db.k();
    try {
      for (CourseBlock block : blocks) {
        __upsertAdapterOfCourseBlock.l(block);
      }
      __db.K();
      return Unit.INSTANCE;
    } finally {
      __db.o();
    }
  }

  @Override
  public Object updateCourseBlocks(List<CourseBlock> blocks, Continuation<? super Unit> $completion) {
    __db.k();
    try {
      for (CourseBlock block : blocks) {
        __updateAdapterOfCourseBlock.j(block);
      }
      __db.K();
      return Unit.INSTANCE;
    } finally {
      __db.o();
    }
  }

  @Override
  public Object updateVisibility(long uid, boolean hidden, long time, Continuation<? super Unit> $completion) {
    final k _stmt = __preparedStmtOfUpdateVisibility.b();
    _stmt.q0(1, hidden ? 1 : 0);
    _stmt.q0(2, time);
    _stmt.q0(3, uid);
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
      __preparedStmtOfUpdateVisibility.h(_stmt);
    }
  }

  @Override
  public Object hasCourseBlock(long uid, Continuation<? super Boolean> $completion) {
    final u_2 _statement = u_2.acquire("SELECT 1 FROM CourseBlock WHERE cbUid = ?", 1);
    _statement.q0(1, uid);
    return new QueryCourseBlockLong(this, _statement).call() != 0L;
  }

  @Override
  public Object findClazzUid(long uid, Continuation<? super Long> $completion) {
    final u_2 _statement = u_2.acquire("SELECT cbClazzUid FROM CourseBlock WHERE cbUid = ?", 1);
    _statement.q0(1, uid);
    return new QueryCourseBlockLong(this, _statement).call();
  }

  @Override
  public Object findUidAndClazzUid(long uid, long clazzUid, Continuation<? super CourseBlockUidAndClazzUid> $completion) {
    final u_2 _statement = u_2.acquire("SELECT cbUid AS courseBlockUid, cbClazzUid AS clazzUid FROM CourseBlock WHERE cbUid = ? AND cbClazzUid = ?", 2);
    _statement.q0(1, uid);
    _statement.q0(2, clazzUid);
    return new QueryCourseBlockUidAndClazzUid(this, _statement).call();
  }

  @Override
  public Object findAllCourseBlockByClazzUidAsync(long clazzUid, boolean includeInactive, Continuation<? super List<CourseBlock>> $completion) {
    final u_2 _statement = u_2.acquire(BLOCKS_OF_COURSE + BY_INDEX, 2);
    _statement.q0(1, clazzUid);
    _statement.q0(2, includeInactive ? 1 : 0);
    return new QueryCourseBlockList(this, _statement).call();
  }

  @Override
  public Flow<List<CourseBlock>> findAllCourseBlockByClazzUidAsFlow(long clazzUid, boolean includeInactive, boolean includeHidden, long hideUntilFilterTime, long accountPersonUid) {
    final u_2 _statement = u_2.acquire(BLOCKS_OF_COURSE + " AND (?3 = 1 OR cbHidden = 0) AND cbHideUntilDate <= ?4" + BY_INDEX, 4);
    _statement.q0(1, clazzUid);
    _statement.q0(2, includeInactive ? 1 : 0);
    _statement.q0(3, includeHidden ? 1 : 0);
    _statement.q0(4, hideUntilFilterTime);
    return __db.createFlow(new QueryCourseBlockList(this, _statement));
  }

  @Override
  public Flow<List<CourseBlock>> findByClazzUidAsFlow(long clazzUid) {
    final u_2 _statement = u_2.acquire(BLOCKS_OF_COURSE + BY_INDEX, 2);
    _statement.q0(1, clazzUid);
    _statement.q0(2, 0);
    return __db.createFlow(new QueryCourseBlockList(this, _statement));
  }

  @Override
  public Object findBySourcedId(String sourcedId, long accountPersonUid, Continuation<? super CourseBlock> $completion) {
    final u_2 _statement = u_2.acquire("SELECT * FROM CourseBlock WHERE cbSourcedId = ?", 1);
    _statement.bindString(1, sourcedId);
    return new QueryCourseBlock(this, _statement).call();
  }

  @Override
  public Flow<CourseBlock> findByUidWithPictureAsFlow(long uid) {
    final u_2 _statement = u_2.acquire("SELECT * FROM CourseBlock WHERE cbUid = ?", 1);
    _statement.q0(1, uid);
    return __db.createFlow(new QueryCourseBlock(this, _statement));
  }

  @Override
  public Flow<CourseBlock> findCourseBlockByAssignmentUid(long assignmentUid) {
    final u_2 _statement = u_2.acquire("SELECT * FROM CourseBlock WHERE cbEntityUid = ?", 1);
    _statement.q0(1, assignmentUid);
    return __db.createFlow(new QueryCourseBlock(this, _statement));
  }

  @Override
  public Object findCourseBlockAndClazzUidByDiscussionPostUid(long postUid, Continuation<? super CourseBlockUidAndClazzUid> $completion) {
    final u_2 _statement = u_2.acquire("SELECT CourseBlock.cbUid AS courseBlockUid, CourseBlock.cbClazzUid AS clazzUid FROM DiscussionPost JOIN CourseBlock ON CourseBlock.cbUid = DiscussionPost.discussionPostCourseBlockUid WHERE DiscussionPost.discussionPostUid = ?", 1);
    _statement.q0(1, postUid);
    return new QueryCourseBlockUidAndClazzUid(this, _statement).call();
  }
}
