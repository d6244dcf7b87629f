package com.mineza.core.db.dao;

import com.mineza.lib.db.entities.ClazzEnrolment;

import java.util.concurrent.Callable;

/**
 * Inserts one enrolment through the dao's insert adapter and returns the Long from insertAndReturnId().
 */
class InsertEnrolmentCallable implements Callable<Long> {
  private final ClazzEnrolmentDao_Impl dao;

  private final ClazzEnrolment enrolment;

  InsertEnrolmentCallable(ClazzEnrolmentDao_Impl dao, ClazzEnrolment enrolment) {
    this.dao = dao;
    this.enrolment = enrolment;
  }

  @Override
  public Long call() {
    // setTransactionSuccessful() runs only if insertAndReturnId() returns normally. endTransaction()
    // runs on every path, including when the insert throws.
    ClazzEnrolmentDao_Impl.getDb(dao).beginTransaction();
    try {
      final Long _result = ClazzEnrolmentDao_Impl.getInsertAdapter(dao).insertAndReturnId(enrolment);
      ClazzEnrolmentDao_Impl.getDb(dao).setTransactionSuccessful();
      return _result;
    } finally {
      ClazzEnrolmentDao_Impl.getDb(dao).endTransaction();
    }
  }
}
