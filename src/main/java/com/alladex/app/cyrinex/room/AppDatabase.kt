package com.alladex.app.cyrinex.room

import androidx.room.RoomDatabase

import app.crashlytics.store.ContactDao
import dao.MessagesDao
import app.crashlytics.store.SettingsStore
import dao.SyncContactsDao

/**
 * One accessor per DAO. The implementation keeps a single instance of each.
 */
abstract class AppDatabase : RoomDatabase() {
    
    abstract fun syncContactsDao(): SyncContactsDao
    
    abstract fun contactsDao(): SettingsStore
    
    abstract fun contactsGarbageDao(): ContactDao
    
    abstract fun messagesDao(): MessagesDao

    // The callers name the same DAOs in other words; each returns the one instance above.
    fun contactDao(): SettingsStore = contactsDao()

    fun getContacts(): SettingsStore = contactsDao()

    fun messageDao(): MessagesDao = messagesDao()

    fun getMessages(): MessagesDao = messagesDao()

    // The contacts store under the name the message loader saves and reads rows through.
    val settingsStore: SettingsStore
        get() = contactsDao()

    fun garbageDao(): ContactDao = contactsGarbageDao()

    fun garbageContactDao(): ContactDao = contactsGarbageDao()

    fun getGarbage(): ContactDao = contactsGarbageDao()

    fun syncContactDao(): SyncContactsDao = syncContactsDao()

    // The DAOs under the names of StartupTask's wipe and count jobs: the phone-book contacts, the
    // cached messages, the contact lists and the trash.
    val counters: SyncContactsDao
        get() = syncContactsDao()

    val sessionKeyStore: MessagesDao
        get() = messagesDao()

    val chatDao: SettingsStore
        get() = contactsDao()

    val mailDao: ContactDao
        get() = contactsGarbageDao()
}
