/*
 * Holds the UPDATE that sets an enrolment's leave date and last-change time. It binds 1 to the
 * date, 2 to the time and 3 to the enrolment uid.
 */
package com.mineza.core.db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class UpdateEnrolmentDateLeftQuery extends SharedSQLiteStatement {
  UpdateEnrolmentDateLeftQuery(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    return "\n        UPDATE ClazzEnrolment \n          SET clazzEnrolmentDateLeft = ?,\n              clazzEnrolmentLct = ?\n        WHERE clazzEnrolmentUid = ?";
  }
}
