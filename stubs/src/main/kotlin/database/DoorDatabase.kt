// Stand-in for the replication runtime's database type: a small working replacement.
package database

typealias DoorDatabase = androidx.room.RoomDatabase
