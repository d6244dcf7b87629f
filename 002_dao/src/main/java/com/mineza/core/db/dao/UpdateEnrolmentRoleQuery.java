/*
 * Holds an UPDATE that changes the role and last-change time of at most one active enrolment
 * matching a person, a course and a current role.
 */
package com.mineza.core.db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class UpdateEnrolmentRoleQuery extends SharedSQLiteStatement {
  UpdateEnrolmentRoleQuery(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    // Binds 1 to the new role, 2 to the time, 3 to the person uid, 4 to the course uid and 5 to
    // the current role. With no match, COALESCE gives 0, so only a row with uid 0 could change.
    return "\n            UPDATE ClazzEnrolment \n               SET clazzEnrolmentRole = ?,\n                   clazzEnrolmentLct = ?      \n             -- Avoid potential for duplicate approvals if user was previously refused      \n             WHERE clazzEnrolmentUid = COALESCE( \n                    (SELECT clazzEnrolmentUid\n                       FROM ClazzEnrolment\n                      WHERE clazzEnrolmentPersonUid = ? \n                            AND clazzEnrolmentClazzUid = ?\n                            AND clazzEnrolmentRole = ?\n                            AND CAST(clazzEnrolmentActive AS INTEGER) = 1\n                      LIMIT 1), 0)";
  }
}
