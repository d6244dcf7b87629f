/*
 * Holds the UPDATE that sets an enrolment's active flag and last-change time. It binds 1 to the
 * flag, 2 to the time and 3 to the enrolment uid.
 */
package com.mineza.core.db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class UpdateEnrolmentActiveQuery extends SharedSQLiteStatement {
  UpdateEnrolmentActiveQuery(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    return "\n        UPDATE ClazzEnrolment \n          SET clazzEnrolmentActive = ?,\n              clazzEnrolmentLct = ?\n        WHERE clazzEnrolmentUid = ?";
  }
}
