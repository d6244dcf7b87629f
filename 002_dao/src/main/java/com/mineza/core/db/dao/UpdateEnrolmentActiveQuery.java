package com.mineza.core.db.dao;

import Q2.r_2;
import Q2.y_2;

/**
 * Sets the active flag of one enrolment and stamps its change time.
 */
class UpdateEnrolmentActiveQuery extends y_2 {
  UpdateEnrolmentActiveQuery(r_2 __db) {
    super(__db);
  }

  /**
   * Placeholders bind in order: active flag, change time, enrolment uid.
   */
  @Override
  public String e() {
    return "\n        UPDATE ClazzEnrolment \n          SET clazzEnrolmentActive = ?,\n              clazzEnrolmentLct = ?\n        WHERE clazzEnrolmentUid = ?";
  }
}
