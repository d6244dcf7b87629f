/*
 * Stores and reads Person rows in SQLite through Room. Inserts and updates run in transactions
 * through adapters that share one binder, so column order and null handling are the same for both.
 * Lookups bind a RoomSQLiteQuery and run it through a QueryPersonList, QueryPersonAndPictureList,
 * QueryPersonNames or QueryCount callable, either once or inside a Flow that re-runs it on table
 * changes; first turns a list into one row or null. The visibility query is assembled from
 * DaoRules pieces and numbered placeholders, then paged with an ORDER BY appended or wrapped in
 * COUNT(*).
 */
package com.mineza.core.db.dao;

import android.database.Cursor;

import androidx.paging.PagingSource;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mineza.lib.db.composites.PersonAndPicture;
import com.mineza.lib.db.composites.PersonNames;
import com.mineza.lib.db.entities.Person;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/** The local person DAO over SQLite. Its callables are the QueryPerson*, QueryCount classes beside it. */
public final class PersonDao_Impl extends PersonDao {
  /**
   * LEFT JOIN keeps a person that has no picture, with the PersonPicture columns NULL.
   */
  private static final String WITH_PICTURE = "SELECT Person.*, PersonPicture.* FROM Person LEFT JOIN PersonPicture ON PersonPicture.personPictureUid = Person.personUid WHERE Person.personUid = ?";

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Person> __insertionAdapterOfPerson;

  private final EntityDeletionOrUpdateAdapter<Person> __updateAdapterOfPerson;

  public PersonDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPerson = new EntityInsertionAdapter<Person>(__db) {
      @Override
      public String createQuery() {
        // nullif sends a personUid of 0 as NULL. OR ABORT makes a key clash throw, and the
        // enclosing transaction then rolls back.
        return "INSERT OR ABORT INTO Person (personUid,username,firstNames,lastName) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Person entity) {
        bindPerson(stmt, entity);
      }
    };
    this.__updateAdapterOfPerson = new EntityDeletionOrUpdateAdapter<Person>(__db) {
      @Override
      public String createQuery() {
        // Parameters 1 to 4 come from bindPerson. Parameter 5 is the WHERE key, so the uid is both
        // set and matched.
        return "UPDATE OR ABORT Person SET personUid = ?,username = ?,firstNames = ?,lastName = ? WHERE personUid = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Person entity) {
        bindPerson(stmt, entity);
        stmt.bindLong(5, entity.getPersonUid());
      }
    };
  }

  /**
   * Parameter order must match the column lists in both the INSERT and the UPDATE.
   */
  private static void bindPerson(SupportSQLiteStatement stmt, Person entity) {
    stmt.bindLong(1, entity.getPersonUid());
    bindText(stmt, 2, entity.getUsername());
    bindText(stmt, 3, entity.getFirstNames());
    bindText(stmt, 4, entity.getLastName());
  }

  private static void bindText(SupportSQLiteProgram stmt, int index, String value) {
    // A null name or username is stored as SQL NULL.
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * Package-level accessor so the separate Query* callables can run against this DAO's private
   * database.
   */
  static RoomDatabase getDb(PersonDao_Impl dao) {
    return dao.__db;
  }

  /**
   * Returns null for an empty list, which is how a uid with no row becomes a null result.
   */
  private static <T> T first(List<T> list) {
    return list.isEmpty() ? null : list.get(0);
  }

  @Override
  public Object insert(Person entity, Continuation<? super Long> $completion) {
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfPerson.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object insertList(List<Person> entities, Continuation<? super Unit> $completion) {
    // All entities share one transaction, so if any insert throws, the ones before it in this call
    // are rolled back.
    __db.beginTransaction();
    try {
      for (Person entity : entities) {
        __insertionAdapterOfPerson.insertAndReturnId(entity);
      }
      __db.setTransactionSuccessful();
      return Unit.INSTANCE;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object updatePerson(Person person, Continuation<? super Integer> $completion) {
    __db.beginTransaction();
    try {
      // Returns the number of rows updated: 0 when no row has the person's uid.
      final int _result = __updateAdapterOfPerson.handle(person);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object countUsername(String username, Continuation<? super Integer> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM Person WHERE username = ?", 1);
    _statement.bindString(1, username);
    return new QueryCount(this, _statement).call();
  }

  @Override
  public Object findByUidAsync(long uid, Continuation<? super Person> $completion) {
    return first(new QueryPersonList(this, byUid(uid)).call());
  }

  @Override
  public Flow<Person> findByUidFlow(long uid) {
    final QueryPersonList _query = new QueryPersonList(this, byUid(uid));
    // The lambda re-runs the same bound query each time Person changes and emits its first row.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"Person"}, () -> first(_query.call()));
  }

  private static RoomSQLiteQuery byUid(long uid) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Person WHERE personUid = ?", 1);
    _statement.bindLong(1, uid);
    return _statement;
  }

  @Override
  public Object findByUidWithPicture(long uid, Continuation<? super PersonAndPicture> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(WITH_PICTURE, 1);
    _statement.bindLong(1, uid);
    return first(new QueryPersonAndPictureList(__db, _statement).call());
  }

  @Override
  public Flow<PersonAndPicture> findByUidWithDisplayDetailsFlow(long personUid, long accountPersonUid) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(WITH_PICTURE, 1);
    _statement.bindLong(1, personUid);
    final QueryPersonAndPictureList _query = new QueryPersonAndPictureList(__db, _statement);
    // Watches PersonPicture as well, so a changed picture emits again.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"Person", "PersonPicture"}, () -> first(_query.call()));
  }

  @Override
  public Flow<PersonNames> getNamesByUid(long uid) {
    return CoroutinesRoom.createFlow(__db, false, new String[] {"Person"}, new QueryPersonNames(this, names(uid)));
  }

  @Override
  public Object getNamesByUidAsync(long uid, Continuation<? super PersonNames> $completion) {
    return new QueryPersonNames(this, names(uid)).call();
  }

  private static RoomSQLiteQuery names(long uid) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT Person.firstNames, Person.lastName FROM Person WHERE Person.personUid = ?", 1);
    _statement.bindLong(1, uid);
    return _statement;
  }

  @Override
  public Object findAll(List<Long> uids, Continuation<? super List<Person>> $completion) {
    // One numbered placeholder per uid. Example: three uids give "?1,?2,?3" and a statement with
    // three arguments, bound in list order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Person WHERE personUid IN (" + placeholders(1, uids.size()) + ")", uids.size());
    bindUids(_statement, 1, uids);
    return new QueryPersonList(this, _statement).call();
  }

  @Override
  public PagingSource<Integer, PersonAndPicture> findPersonsWithPermissionAsPagingSource(long timestamp, long excludeClazz, List<Long> excludeSelected, long accountPersonUid, int sortOrder, String searchText) {
    // The argument count is the five fixed parameters plus one per excluded uid. Example:
    // excludeSelected [7, 9] adds ?6 and ?7, giving 7 arguments. sortedBy orders by personUid
    // last, so pages stay stable when names are equal.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(visible(excludeSelected.size()) + DaoRules.sortedBy("?4"), 5 + excludeSelected.size());
    bindVisible(_statement, timestamp, excludeClazz, accountPersonUid, sortOrder, searchText);
    bindUids(_statement, 6, excludeSelected);
    return new LimitOffsetPagingSource<PersonAndPicture>(_statement, __db) {
      @Override
      public List<PersonAndPicture> convertRows(Cursor cursor) {
        return QueryPersonAndPictureList.convert(cursor);
      }
    };
  }

  @Override
  public Object countByPermission(long uid, String value, long time, Continuation<? super Integer> $completion) {
    // visible(0) produces no excluded-uid placeholders, so five arguments cover ?1 to ?5.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM (" + visible(0) + ")", 5);
    // excludeClazz is bound as 0, so only persons active in course uid 0 are removed.
    bindVisible(_statement, time, 0, uid, 0, value);
    return new QueryCount(this, _statement).call();
  }

  /**
   * Persons the account ?3 may see at ?1: itself, and persons active at ?1 in a course where it
   * holds any grant; less those active in course ?2 at ?1 and the uids from ?6 on; searched by ?5.
   */
  private static String visible(int selected) {
    // The account's own row passes through personUid = ?3 even without an enrolment. The SQL ends
    // with the search clause and no ORDER BY, so callers can append a sort or wrap it in COUNT(*).
    return "\n        SELECT Person.*, PersonPicture.*\n          FROM Person\n               LEFT JOIN PersonPicture\n                         ON PersonPicture.personPictureUid = Person.personUid\n         WHERE (Person.personUid = ?3\n                OR Person.personUid IN\n                   (SELECT ClazzEnrolment.clazzEnrolmentPersonUid\n                      FROM ClazzEnrolment\n                     WHERE " + DaoRules.activeAt("?1") + "\n                       AND " + DaoRules.holds("?3", "0", "ClazzEnrolment.clazzEnrolmentClazzUid") + "))\n           AND Person.personUid NOT IN\n               (SELECT ClazzEnrolment.clazzEnrolmentPersonUid\n                  FROM ClazzEnrolment\n                 WHERE ClazzEnrolment.clazzEnrolmentClazzUid = ?2\n                   AND " + DaoRules.activeAt("?1") + ")\n           AND Person.personUid NOT IN (" + placeholders(6, selected) + ")\n           AND " + DaoRules.matches("?5");
  }

  private static void bindVisible(RoomSQLiteQuery _statement, long timestamp, long excludeClazz, long accountPersonUid, int sortOrder, String searchText) {
    _statement.bindLong(1, timestamp);
    _statement.bindLong(2, excludeClazz);
    _statement.bindLong(3, accountPersonUid);
    _statement.bindLong(4, sortOrder);
    bindText(_statement, 5, searchText);
  }

  /** Numbered placeholders ?from, ?from+1, ... for count values; none gives an empty string. */
  private static String placeholders(int from, int count) {
    final StringBuilder _sql = new StringBuilder();
    for (int i = 0; i < count; i++) {
      // Example: from 6 with count 2 gives "?6,?7".
      _sql.append(i == 0 ? "?" : ",?").append(from + i);
    }
    return _sql.toString();
  }

  /**
   * from must equal the from given to placeholders, or values land on the wrong parameters.
   */
  private static void bindUids(RoomSQLiteQuery _statement, int from, List<Long> uids) {
    for (int i = 0; i < uids.size(); i++) {
      _statement.bindLong(from + i, uids.get(i));
    }
  }
}
