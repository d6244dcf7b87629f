package com.mineza.core.db.dao;

import Q2.r_2;
import Q2.y_2;

/**
 * Sets the leave date of one enrolment and stamps its change time.
 */
class UpdateEnrolmentDateLeftQuery extends y_2 {
  UpdateEnrolmentDateLeftQuery(r_2 __db) {
    super(__db);
  }

  /**
   * Placeholders bind in order: date left, change time, enrolment uid.
   */
  @Override
  public String e() {
    return "\n        UPDATE ClazzEnrolment \n          SET clazzEnrolmentDateLeft = ?,\n              clazzEnrolmentLct = ?\n        WHERE clazzEnrolmentUid = ?";
  }
}
