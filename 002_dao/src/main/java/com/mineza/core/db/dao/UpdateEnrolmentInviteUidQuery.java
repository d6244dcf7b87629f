package com.mineza.core.db.dao;

import Q2.r_2;
import Q2.y_2;

/**
 * Sets the invite uid on every enrolment of one clazz, leaving clazzEnrolmentLct unchanged.
 */
class UpdateEnrolmentInviteUidQuery extends y_2 {
  UpdateEnrolmentInviteUidQuery(r_2 __db) {
    super(__db);
  }

  /**
   * Placeholders bind in order: invite uid, then clazz uid.
   */
  @Override
  public String e() {
    return "\n        UPDATE ClazzEnrolment \n          SET clazzEnrolmentInviteUid = ?\n        WHERE clazzEnrolmentClazzUid = ?";
  }
}
