package com.mineza.core.db.dao;

import W2.i_2;
import W2.k;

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
    final k _stmt = ClazzEnrolmentDao_Impl.getUpdateStatement(dao).b();
    int _argIndex = 1;
    ((i_2) _stmt).q0(_argIndex, dateLeft);
    _argIndex = 2;
    ((i_2) _stmt).q0(_argIndex, changeTime);
    try {
      // K() runs only if S() returns normally. o() runs on every path, before the statement is
      // handed back.
      ClazzEnrolmentDao_Impl.getDb(dao).k();
      try {
        _stmt.S();
        ClazzEnrolmentDao_Impl.getDb(dao).K();
        return Unit.INSTANCE;
      } finally {
        ClazzEnrolmentDao_Impl.getDb(dao).o();
      }
    } finally {
      // Hand the shared statement back so it can be reused
      ClazzEnrolmentDao_Impl.getUpdateStatement(dao).h(_stmt);
    }
  }
}
