/*
 * Holds the UPDATE that sets the invite uid on every enrolment of one course. It binds 1 to the
 * invite uid and 2 to the course uid.
 */
package com.mineza.core.db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class UpdateEnrolmentInviteUidQuery extends SharedSQLiteStatement {
  UpdateEnrolmentInviteUidQuery(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    return "\n        UPDATE ClazzEnrolment \n          SET clazzEnrolmentInviteUid = ?\n        WHERE clazzEnrolmentClazzUid = ?";
  }
}
