package com.mineza.core.db.dao;

import com.mineza.lib.db.entities.ClazzEnrolment;

import java.util.concurrent.Callable;

/**
 * Inserts one enrolment through the dao's insert adapter and returns the Long from l().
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
    // K() runs only if l() returns normally. o() runs on every path, including when the insert
    // throws.
    ClazzEnrolmentDao_Impl.getDb(dao).k();
    try {
      final Long _result = ClazzEnrolmentDao_Impl.getInsertAdapter(dao).l(enrolment);
      ClazzEnrolmentDao_Impl.getDb(dao).K();
      return _result;
    } finally {
      ClazzEnrolmentDao_Impl.getDb(dao).o();
    }
  }
}
