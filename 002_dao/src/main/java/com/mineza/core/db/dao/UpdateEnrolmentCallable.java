package com.mineza.core.db.dao;

import com.mineza.lib.db.entities.ClazzEnrolment;

import java.util.concurrent.Callable;

/**
 * Updates one enrolment through the dao's update adapter and returns the Integer from handle().
 */
class UpdateEnrolmentCallable implements Callable<Integer> {
  private final ClazzEnrolmentDao_Impl dao;

  private final ClazzEnrolment enrolment;

  UpdateEnrolmentCallable(ClazzEnrolmentDao_Impl dao, ClazzEnrolment enrolment) {
    this.dao = dao;
    this.enrolment = enrolment;
  }

  @Override
  public Integer call() {
    // setTransactionSuccessful() runs only if handle() returns normally. endTransaction() runs on
    // every path, including when the update throws.
    ClazzEnrolmentDao_Impl.getDb(dao).beginTransaction();
    try {
      final Integer _result = ClazzEnrolmentDao_Impl.getUpdateAdapter(dao).handle(enrolment);
      ClazzEnrolmentDao_Impl.getDb(dao).setTransactionSuccessful();
      return _result;
    } finally {
      ClazzEnrolmentDao_Impl.getDb(dao).endTransaction();
    }
  }
}
