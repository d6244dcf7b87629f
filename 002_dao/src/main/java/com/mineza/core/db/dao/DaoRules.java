package com.mineza.core.db.dao;

/**
 * The rules that several DAOs' SQL share, each written once. Every argument is an SQL expression:
 * a parameter such as ?3, a column or a literal.
 */
final class DaoRules {
  private DaoRules() {
  }

  /**
   * holds(A, F, C): account A holds permission bits F in course C when one of its grants in C has
   * all of F. F = 0 means any grant.
   */
  static String holds(String account, String flag, String clazz) {
    return "EXISTS (SELECT 1 FROM CoursePermission WHERE " + grantedTo(account, clazz)
        + " AND (CoursePermission.cpPermissionsFlag & " + flag + ") = " + flag + ")";
  }

  /**
   * The CoursePermission row is a grant of course C that is not deleted and is given to account A
   * or to the role of an active enrolment of A in C.
   */
  static String grantedTo(String account, String clazz) {
    return "(CoursePermission.cpClazzUid = " + clazz
        + " AND CAST(CoursePermission.cpIsDeleted AS INTEGER) = 0"
        + " AND (CoursePermission.cpToPersonUid = " + account
        + " OR CoursePermission.cpToEnrolmentRole IN (SELECT HoldsEnrolment.clazzEnrolmentRole"
        + " FROM ClazzEnrolment AS HoldsEnrolment"
        + " WHERE HoldsEnrolment.clazzEnrolmentPersonUid = " + account
        + " AND HoldsEnrolment.clazzEnrolmentClazzUid = " + clazz
        + " AND CAST(HoldsEnrolment.clazzEnrolmentActive AS INTEGER) = 1)))";
  }

  /** The ClazzEnrolment row is active at the time. */
  static String activeAt(String time) {
    return "(CAST(ClazzEnrolment.clazzEnrolmentActive AS INTEGER) = 1 AND " + time
        + " BETWEEN ClazzEnrolment.clazzEnrolmentDateJoined AND ClazzEnrolment.clazzEnrolmentDateLeft)";
  }

  /** The Person row matches the search text: null or empty matches all. */
  static String matches(String searchText) {
    return "(" + searchText + " IS NULL OR " + searchText + " = '' OR (Person.firstNames || ' ' || Person.lastName) LIKE '%' || "
        + searchText + " || '%')";
  }

  /** Person rows sorted by sort order: 1, 2 first names A-Z, Z-A; 3, 4 last name A-Z, Z-A; else by uid. */
  static String sortedBy(String sortOrder) {
    return " ORDER BY CASE " + sortOrder + " WHEN 1 THEN Person.firstNames END ASC,"
        + " CASE " + sortOrder + " WHEN 2 THEN Person.firstNames END DESC,"
        + " CASE " + sortOrder + " WHEN 3 THEN Person.lastName END ASC,"
        + " CASE " + sortOrder + " WHEN 4 THEN Person.lastName END DESC,"
        + " Person.personUid";
  }
}
