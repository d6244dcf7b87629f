package com.mineza.core.db.dao;

import com.mineza.lib.db.entities.ClazzEnrolment;

import java.util.concurrent.Callable;

/**
 * Updates one enrolment through the dao's update adapter and returns the Integer from j().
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
    // K() runs only if j() returns normally. o() runs on every path, including when the update
    // throws.
    ClazzEnrolmentDao_Impl.getDb(dao).k();
    try {
      final Integer _result = ClazzEnrolmentDao_Impl.getUpdateAdapter(dao).j(enrolment);
      ClazzEnrolmentDao_Impl.getDb(dao).K();
      return _result;
    } finally {
      ClazzEnrolmentDao_Impl.getDb(dao).o();
    }
  }
}
