package com.mineza.core.db.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * Binds dateLeft and changeTime to the dao's shared update statement, runs it between the db
 * calls, and returns Unit.INSTANCE on success.
 */
class UpdateEnrolmentDatesCallable implements Callable<Unit> {
  private final ClazzEnrolmentDao_Impl dao;

  private final long dateLeft;

  private final long changeTime;

  UpdateEnrolmentDatesCallable(ClazzEnrolmentDao_Impl dao, long dateLeft, long changeTime) {
    this.dao = dao;
    this.dateLeft = dateLeft;
    this.changeTime = changeTime;
  }

  @Override
  public Unit call() {
    // Binding happens before either try block, so an exception here skips both finally blocks.
    final SupportSQLiteStatement _stmt = ClazzEnrolmentDao_Impl.getUpdateStatement(dao).acquire();
    _stmt.bindLong(1, dateLeft);
    _stmt.bindLong(2, changeTime);
    try {
      // setTransactionSuccessful() runs only if executeUpdateDelete() returns normally.
      // endTransaction() runs on every path, before the statement is handed back.
      ClazzEnrolmentDao_Impl.getDb(dao).beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        ClazzEnrolmentDao_Impl.getDb(dao).setTransactionSuccessful();
        return Unit.INSTANCE;
      } finally {
        ClazzEnrolmentDao_Impl.getDb(dao).endTransaction();
      }
    } finally {
      // Hand the shared statement back so it can be reused
      ClazzEnrolmentDao_Impl.getUpdateStatement(dao).release(_stmt);
    }
  }
}
