/*
 * Room's concrete database for four tables: the sync contacts, the contacts, the contacts garbage
 * and the messages. createOpenHelper builds the SQLite helper whose open callback later calls
 * onOpened, which stores the database and starts the invalidation tracker over the four table
 * names given in createInvalidationTracker. Each of the four DAO getters creates its DAO once and
 * caches it in a volatile field. No type converters, views, shadow tables or auto migrations are
 * supplied.
 */
package com.alladex.app.cyrinex.room

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

import android.content.Context

import db.OpenCallback

import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap

import app.crashlytics.store.ContactDao
import dao.MessagesDao
import app.crashlytics.store.SettingsStore
import dao.SyncContactsDao

@Suppress("unchecked_cast", "LocalVariableName")
public class AppDatabase_Impl : AppDatabase() {
    /**
     * Volatile so that a DAO published inside the synchronized block is seen by the unlocked first
     * check in its getter on other threads.
     */
    @Volatile
    @JvmField
    public var _messagesDao: MessagesDao? = null
    
    @Volatile
    @JvmField
    public var _contactsGarbageDao: ContactDao? = null
    
    @Volatile
    @JvmField
    public var _syncContactsDao: SyncContactsDao? = null
    
    @Volatile
    @JvmField
    public var _contactsDao: SettingsStore? = null
    
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The two hash strings are passed to RoomOpenHelper unchanged; OpenCallback gets this
        // database so it can call back into it when the file opens.
        val _openCallback = RoomOpenHelper(
            config,
            OpenCallback(this),
            "e1e19af87b241908d186e2bb11cb04a5", "07961ac5b3b6709cfc8b4c6631c70705"
        )
        val context: Context = config.context
        // A null config.name gives an in-memory database; the helper itself comes from whatever
        // factory the builder configured.
        val _sqliteConfig = SupportSQLiteOpenHelper.Configuration(context, config.name, _openCallback, false, false)
        val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
        return _helper
    }
    
    override fun createInvalidationTracker(): InvalidationTracker {
        // Both maps are empty because no table has an FTS shadow table and no view is declared;
        // observers are keyed by the four table names that follow.
        val _shadowTablesMap: MutableMap<String, String> = HashMap<String, String>(0)
        val _viewTables: MutableMap<String, Set<String>> = HashMap<String, Set<String>>(0)
        return InvalidationTracker(
            this,
            _shadowTablesMap,
            _viewTables,
            "spaces_sync_contacts",
            "spaces_contacts",
            "spaces_contacts_garbage",
            "spaces_messages"
        )
    }
    
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        // Each DAO class maps to an empty list, meaning none of them needs a type converter.
        val _typeConvertersMap: MutableMap<Class<*>, List<Class<*>>> =
            HashMap<Class<*>, List<Class<*>>>()
        _typeConvertersMap.put(SyncContactsDao::class.java, emptyList<Class<*>>())
        _typeConvertersMap.put(SettingsStore::class.java, emptyList<Class<*>>())
        _typeConvertersMap.put(ContactDao::class.java, emptyList<Class<*>>())
        _typeConvertersMap.put(MessagesDao::class.java, emptyList<Class<*>>())
        return _typeConvertersMap
    }
    
    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        val _requiredAutoMigrationSpecsSet: MutableSet<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()
        return _requiredAutoMigrationSpecsSet
    }
    
    override fun getAutoMigrations(autoMigrationSpecsMap: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = ArrayList<Migration>()
        return _autoMigrations
    }
    
    /**
     * Empties the four tables in one transaction, then checkpoints the log and compacts the file
     * outside it, as Room's generated code does.
     */
    override fun clearAllTables() {
        // Throws when called on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread()
        val _db = super.openHelper.writableDatabase
        try {
            super.beginTransaction()
            _db.execSQL("DELETE FROM `spaces_sync_contacts`")
            _db.execSQL("DELETE FROM `spaces_contacts`")
            _db.execSQL("DELETE FROM `spaces_contacts_garbage`")
            _db.execSQL("DELETE FROM `spaces_messages`")
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            // Runs after the transaction has ended; VACUUM fails inside a transaction, so it is
            // skipped when a caller still holds an outer one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM")
            }
        }
    }

    /**
     * The open callback's onOpen: keeps the opened database and starts the invalidation tracker
     * on it, which only this subclass may do.
     */
    fun onOpened(db: SupportSQLiteDatabase) {
        // Stores the handle first, then starts the tracker on it; until this runs the tracker has
        // no database to watch.
        mDatabase = db
        internalInitInvalidationTracker(db)
    }

    // DAOs are created lazily, checked again under the database lock
    override fun syncContactsDao(): SyncContactsDao {
        // The unlocked read returns the cached DAO on the common path; the second check inside
        // synchronized stops two racing threads from each creating one, so every caller gets a
        // single instance per database.
        if (_syncContactsDao != null) {
            return _syncContactsDao!!
        } else {
            synchronized(this) {
                if (_syncContactsDao == null) {
                    _syncContactsDao = SyncContactsDao(this)
                }
                return _syncContactsDao!!
            }
        }
    }
    
    /**
     * Same double-checked creation as syncContactsDao, for the contacts store.
     */
    override fun contactsDao(): SettingsStore {
        if (_contactsDao != null) {
            return _contactsDao!!
        } else {
            synchronized(this) {
                if (_contactsDao == null) {
                    _contactsDao = SettingsStore(this)
                }
                return _contactsDao!!
            }
        }
    }
    
    /**
     * Same pattern for the garbage contacts DAO.
     */
    override fun contactsGarbageDao(): ContactDao {
        if (_contactsGarbageDao != null) {
            return _contactsGarbageDao!!
        } else {
            synchronized(this) {
                if (_contactsGarbageDao == null) {
                    _contactsGarbageDao = ContactDao(this)
                }
                return _contactsGarbageDao!!
            }
        }
    }
    
    /**
     * Same pattern for the messages DAO.
     */
    override fun messagesDao(): MessagesDao {
        if (_messagesDao != null) {
            return _messagesDao!!
        } else {
            synchronized(this) {
                if (_messagesDao == null) {
                    _messagesDao = MessagesDao(this)
                }
                return _messagesDao!!
            }
        }
    }
}
