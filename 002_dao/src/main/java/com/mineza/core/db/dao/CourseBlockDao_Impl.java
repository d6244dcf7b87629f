/*
 * Runs the course block DAO's SQL against Room's SQLite database. The list reads share the
 * BLOCKS_OF_COURSE filter and the BY_INDEX order, and add their own conditions between the two.
 * Suspend reads call their query callable at once, while Flow reads pass it to
 * CoroutinesRoom.createFlow watching CourseBlock. Writes run inside a Room transaction, so a
 * failed batch rolls back as a whole and the flows hear of committed changes. Both entity adapters
 * bind through bindCourseBlock, so its order must match both column lists.
 */
package com.mineza.core.db.dao;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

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
  /**
   * ?2 is 1 to include inactive blocks. With includeInactive false, 0 is bound and only rows with
   * cbActive = 1 pass.
   */
  private static final String BLOCKS_OF_COURSE = "SELECT * FROM CourseBlock WHERE cbClazzUid = ?1 AND (?2 = 1 OR cbActive = 1)";

  /**
   * Appended last, so any extra conditions go before it.
   */
  private static final String BY_INDEX = " ORDER BY cbIndex";

  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE makes this an upsert: a row with the same uid is deleted and the new one is
   * inserted in its place.
   */
  private final EntityInsertionAdapter<CourseBlock> __upsertAdapterOfCourseBlock;

  private final EntityDeletionOrUpdateAdapter<CourseBlock> __updateAdapterOfCourseBlock;

  private final SharedSQLiteStatement __preparedStmtOfUpdateVisibility;

  public CourseBlockDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__upsertAdapterOfCourseBlock = new EntityInsertionAdapter<CourseBlock>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) lets a block with uid 0 get the next AUTOINCREMENT uid instead of being
        // stored as 0.
        return "INSERT OR REPLACE INTO CourseBlock (cbUid,cbType,cbIndex,cbTitle,cbHidden,cbActive,cbHideUntilDate,cbClazzUid,cbEntityUid,cbSourcedId,cbLct) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CourseBlock entity) {
        bindCourseBlock(stmt, entity);
      }
    };
    this.__updateAdapterOfCourseBlock = new EntityDeletionOrUpdateAdapter<CourseBlock>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT CourseBlock SET cbUid = ?,cbType = ?,cbIndex = ?,cbTitle = ?,cbHidden = ?,cbActive = ?,cbHideUntilDate = ?,cbClazzUid = ?,cbEntityUid = ?,cbSourcedId = ?,cbLct = ? WHERE cbUid = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CourseBlock entity) {
        bindCourseBlock(stmt, entity);
        // Parameter 12 is the WHERE key, after the eleven SET values.
        stmt.bindLong(12, entity.getCbUid());
      }
    };
    this.__preparedStmtOfUpdateVisibility = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE CourseBlock SET cbHidden = ?, cbLct = ? WHERE cbUid = ?";
      }
    };
  }

  /**
   * Parameter order matches the column lists of both statements. Text columns go through bindText,
   * and booleans become 1 or 0.
   */
  private static void bindCourseBlock(SupportSQLiteStatement stmt, CourseBlock entity) {
    stmt.bindLong(1, entity.getCbUid());
    stmt.bindLong(2, entity.getCbType());
    stmt.bindLong(3, entity.getCbIndex());
    bindText(stmt, 4, entity.getCbTitle());
    stmt.bindLong(5, entity.getCbHidden() ? 1 : 0);
    stmt.bindLong(6, entity.getCbActive() ? 1 : 0);
    stmt.bindLong(7, entity.getCbHideUntilDate());
    stmt.bindLong(8, entity.getCbClazzUid());
    stmt.bindLong(9, entity.getCbEntityUid());
    bindText(stmt, 10, entity.getCbSourcedId());
    stmt.bindLong(11, entity.getCbLct());
  }

  /**
   * A null string is bound as SQL NULL; cbTitle and cbSourcedId are nullable TEXT columns.
   */
  private static void bindText(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * Lets the query callables in this package reach the private database.
   */
  static RoomDatabase getDb(CourseBlockDao_Impl dao) {
    return dao.__db;
  }

  @Override
  public Object upsertCourseBlocks(List<CourseBlock> blocks, Continuation<? super Unit> $completion) {
    // One transaction covers the whole list. If any block throws, setTransactionSuccessful is
    // skipped, so endTransaction rolls back every block written so far. An empty list commits
    // nothing.
    __db.beginTransaction();
    try {
      for (CourseBlock block : blocks) {
        // The returned row id is discarded; only the write matters.
        __upsertAdapterOfCourseBlock.insertAndReturnId(block);
      }
      __db.setTransactionSuccessful();
      return Unit.INSTANCE;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object updateCourseBlocks(List<CourseBlock> blocks, Continuation<? super Unit> $completion) {
    __db.beginTransaction();
    try {
      for (CourseBlock block : blocks) {
        // The update matches by cbUid. A block with no stored row changes nothing, and the loop
        // moves on.
        __updateAdapterOfCourseBlock.handle(block);
      }
      __db.setTransactionSuccessful();
      return Unit.INSTANCE;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object updateVisibility(long uid, boolean hidden, long time, Continuation<? super Unit> $completion) {
    // The outer finally returns the shared statement even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateVisibility.acquire();
    // Parameter order follows the SQL: hidden flag, change time, then the uid in the WHERE.
    _stmt.bindLong(1, hidden ? 1 : 0);
    _stmt.bindLong(2, time);
    _stmt.bindLong(3, uid);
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
      __preparedStmtOfUpdateVisibility.release(_stmt);
    }
  }

  @Override
  public Object hasCourseBlock(long uid, Continuation<? super Boolean> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT 1 FROM CourseBlock WHERE cbUid = ?", 1);
    _statement.bindLong(1, uid);
    // SELECT 1 yields 1 for a stored uid. The method answers true for any non-zero long that the
    // callable returns.
    return new QueryCourseBlockLong(this, _statement).call() != 0L;
  }

  @Override
  public Object findClazzUid(long uid, Continuation<? super Long> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT cbClazzUid FROM CourseBlock WHERE cbUid = ?", 1);
    _statement.bindLong(1, uid);
    return new QueryCourseBlockLong(this, _statement).call();
  }

  @Override
  public Object findUidAndClazzUid(long uid, long clazzUid, Continuation<? super CourseBlockUidAndClazzUid> $completion) {
    // Matches only when the block belongs to the given course, so a block uid paired with another
    // course's uid finds nothing.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT cbUid AS courseBlockUid, cbClazzUid AS clazzUid FROM CourseBlock WHERE cbUid = ? AND cbClazzUid = ?", 2);
    _statement.bindLong(1, uid);
    _statement.bindLong(2, clazzUid);
    return new QueryCourseBlockUidAndClazzUid(this, _statement).call();
  }

  @Override
  public Object findAllCourseBlockByClazzUidAsync(long clazzUid, boolean includeInactive, Continuation<? super List<CourseBlock>> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(BLOCKS_OF_COURSE + BY_INDEX, 2);
    _statement.bindLong(1, clazzUid);
    _statement.bindLong(2, includeInactive ? 1 : 0);
    return new QueryCourseBlockList(this, _statement).call();
  }

  @Override
  public Flow<List<CourseBlock>> findAllCourseBlockByClazzUidAsFlow(long clazzUid, boolean includeInactive, boolean includeHidden, long hideUntilFilterTime, long accountPersonUid) {
    // With includeHidden false and hideUntilFilterTime 1000, a visible block with cbHideUntilDate
    // 1000 is kept and one with 1500 is dropped.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(BLOCKS_OF_COURSE + " AND (?3 = 1 OR cbHidden = 0) AND cbHideUntilDate <= ?4" + BY_INDEX, 4);
    _statement.bindLong(1, clazzUid);
    _statement.bindLong(2, includeInactive ? 1 : 0);
    _statement.bindLong(3, includeHidden ? 1 : 0);
    _statement.bindLong(4, hideUntilFilterTime);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"CourseBlock"}, new QueryCourseBlockList(this, _statement));
  }

  @Override
  public Flow<List<CourseBlock>> findByClazzUidAsFlow(long clazzUid) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(BLOCKS_OF_COURSE + BY_INDEX, 2);
    _statement.bindLong(1, clazzUid);
    // Always binds 0, so only active blocks appear.
    _statement.bindLong(2, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"CourseBlock"}, new QueryCourseBlockList(this, _statement));
  }

  @Override
  public Object findBySourcedId(String sourcedId, long accountPersonUid, Continuation<? super CourseBlock> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM CourseBlock WHERE cbSourcedId = ?", 1);
    _statement.bindString(1, sourcedId);
    return new QueryCourseBlock(this, _statement).call();
  }

  @Override
  public Flow<CourseBlock> findByUidWithPictureAsFlow(long uid) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM CourseBlock WHERE cbUid = ?", 1);
    _statement.bindLong(1, uid);
    // Re-emits after any committed change to CourseBlock, even a change to another block.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"CourseBlock"}, new QueryCourseBlock(this, _statement));
  }

  @Override
  public Flow<CourseBlock> findCourseBlockByAssignmentUid(long assignmentUid) {
    // Reads the block whose cbEntityUid equals the given uid.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM CourseBlock WHERE cbEntityUid = ?", 1);
    _statement.bindLong(1, assignmentUid);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"CourseBlock"}, new QueryCourseBlock(this, _statement));
  }

  @Override
  public Object findCourseBlockAndClazzUidByDiscussionPostUid(long postUid, Continuation<? super CourseBlockUidAndClazzUid> $completion) {
    // Inner JOIN: nothing is found when the post is missing or points to a block that is not
    // stored.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT CourseBlock.cbUid AS courseBlockUid, CourseBlock.cbClazzUid AS clazzUid FROM DiscussionPost JOIN CourseBlock ON CourseBlock.cbUid = DiscussionPost.discussionPostCourseBlockUid WHERE DiscussionPost.discussionPostUid = ?", 1);
    _statement.bindLong(1, postUid);
    return new QueryCourseBlockUidAndClazzUid(this, _statement).call();
  }
}
