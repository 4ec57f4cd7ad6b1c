/*
 * Keeps one class in four roles, chosen by constructor, over nine untyped fields that every role
 * shares. With a Room database it is a data access object for spaces_contacts and spaces_messages:
 * adapters and statements are built once in the constructor and cast back by getters and
 * transactional helpers. With deserialization parts it is a context that makes child contexts. As
 * a settings holder it reads, parses and expiry-checks cached JSON. As an InstanceFactory it
 * resolves each field as an InstanceSource to build an UploadWorker. A method run on an instance
 * built for another role fails at its first field cast.
 */
package app.crashlytics.store

import app.backend.BackendLookup
import app.chat.ChatMessageRange
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.EntityUpsertionAdapter
import androidx.room.RoomDatabase as Database
import androidx.room.RoomSQLiteQuery as SqlQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.db.SupportSQLiteStatement
import app.descriptors.DeclarationAnnotations
import app.descriptors.getName
import app.descriptors.impl.DescriptorsChild
import app.events.EventRepository
import app.events.HealthMetricsRepository
import app.inject.InstanceFactory
import app.metadata.MetadataVersion
import app.metadata.NameResolver
import app.metadata.VersionRequirementTable
import app.parser.SettingsJsonParser
import app.provider.InstanceSource
import app.reflect.DeserializationComponents
import app.reflect.MemberDeserializer
import app.reflect.PeopleAdapter
import app.scheduling.TaskScheduler
import app.scheduling.UploadWorker
import app.settings.CachedSettings
import app.settingscache.SettingsCacheReader
import app.source.ContainerSource
import app.sync.LockGuard
import app.time.TimeSource
import app.util.Shared
import android.content.Context
import android.util.Log
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject

class SettingsStore : InstanceFactory {

    // The fields are shared by all roles of this class (deserialization context, message DAO,
    // cached settings and upload factory); each constructor fills them for its own role.
    @JvmField
    var components: Any? = null

    /**
     * In the data access role this is the contact update adapter, shared by update and upsert.
     */
    @JvmField
    var nameResolver: Any? = null

    /**
     * In the data access role this is the REPLACE message inserter; loadCachedSettings reads it as
     * the SettingsJsonParser.
     */
    @JvmField
    var containingDeclaration: Any? = null

    /**
     * In the data access role this is the ABORT message inserter used by insertMessage.
     */
    @JvmField
    var typeTable: Any? = null

    /**
     * In the data access role this is the REPLACE contact inserter; loadCachedSettings reads it as
     * the SettingsCacheReader.
     */
    @JvmField
    var versionRequirementTable: Any? = null

    /**
     * In the data access role this is the ABORT contact inserter, the insert half of upsert.
     */
    @JvmField
    var metadataVersion: Any? = null

    /**
     * In the data access role this is the contact delete statement; in the context role it is the
     * optional container source, which may be null.
     */
    @JvmField
    var containerSource: Any? = null

    /**
     * In the context role this is the PeopleAdapter; peekSettings reads the same field as an
     * AtomicReference.
     */
    @JvmField
    var typeDeserializer: Any? = null

    @JvmField
    var memberDeserializer: Any? = null

    // The DAO role: the Room adapters and statements of spaces_contacts and of the message
    // inserts, as Room would generate them.
    constructor(database: Database) {
        // Kept as Any so that the database and deserializer getters can cast it back to their
        // role's type.
        this.components = database
        nameResolver = contactUpdate(database)
        containingDeclaration = messageInsertion(database, "REPLACE")
        typeTable = messageInsertion(database, "ABORT")
        versionRequirementTable = contactInsertion(database, "REPLACE")
        metadataVersion = contactInsertion(database, "ABORT")
        // The statement binds the nid first and the mail table number second.
        containerSource = sharedStatement(database, "DELETE FROM spaces_contacts WHERE nid = ? AND table_number = ?")
        // No caller uses these two in this role.
        typeDeserializer = null
        memberDeserializer = null
    }

    /**
     * The cast throws on instances not built from a database, because the field then holds another
     * type or null.
     */
    val database: Database
        get() = components as Database

    val db: Database
        get() = database

    /** Deletes every stored contact of every mail table. */
    val containerSession: SharedSQLiteStatement by lazy {
        // Built on first use and then reused by this instance; it empties the table with no WHERE
        // clause.
        sharedStatement(database, "DELETE FROM spaces_contacts")
    }

    /** Writes a contact, replacing the row of the same contact and mail table. */
    val contactAdapter: EntityInsertionAdapter<ContactEntity>
        get() = versionRequirementTable as EntityInsertionAdapter<ContactEntity>

    val insertAdapter: EntityInsertionAdapter<ContactEntity>
        get() = contactAdapter

    /** Writes messages, replacing rows of the same nid. */
    val messageInserter: EntityInsertionAdapter<MessageEntity>
        get() = containingDeclaration as EntityInsertionAdapter<MessageEntity>

    /** Deletes a contact: 1 is its nid, 2 the mail table number. */
    val deleteStatement: SharedSQLiteStatement
        get() = containerSource as SharedSQLiteStatement

    /** The stored contact of the mail table with this nid, or null. */
    fun findContact(tableNumber: Int, id: Number): ContactEntity? {
        // The query object comes from Room's pool and is sized for two arguments; the finally
        // block releases it back to the pool.
        val statement = SqlQuery.acquire("SELECT * FROM spaces_contacts WHERE table_number = ? AND nid = ? LIMIT 1", 2)
        statement.bindLong(1, tableNumber.toLong())
        statement.bindLong(2, id.toLong())
        val database = this.database
        // Room throws here if a blocking query runs inside a suspending transaction.
        database.assertNotSuspendingTransaction()
        val cursor = database.query(statement, null)
        try {
            // When no row matches, the finally block still closes the cursor and releases the
            // query before null is returned.
            if (!cursor.moveToFirst()) {
                return null
            }
            val entity = ContactEntity()
            entity.id = cursor.getLong(getColumnIndexOrThrow(cursor, "nid"))
            entity.tableNumber = cursor.getInt(getColumnIndexOrThrow(cursor, "table_number"))
            entity.contactType = cursor.getInt(getColumnIndexOrThrow(cursor, "contact_type"))
            entity.mtime = cursor.getInt(getColumnIndexOrThrow(cursor, "mtime"))
            val column = getColumnIndexOrThrow(cursor, "data")
            // A NULL data column stays null rather than becoming an empty array.
            entity.data = if (cursor.isNull(column)) null else cursor.getBlob(column)
            return entity
        } finally {
            cursor.close()
            statement.release()
        }
    }

    fun findByOuterId(tableNumber: Int, id: Number): ContactEntity? = findContact(tableNumber, id)

    fun save(entity: ContactEntity) = write { contactAdapter.insert(entity) }

    /**
     * Room returns the count of changed rows, so this gives 0 when no row has the entity's nid and
     * mail table.
     */
    fun update(entity: ContactEntity) = write { (nameResolver as EntityDeletionOrUpdateAdapter<ContactEntity>).handle(entity) }

    /** Inserts the contact, or updates its row when one exists. */
    fun upsert(entity: ContactEntity) = write {
        // Room first tries the ABORT insert and runs the update only when that insert hits a
        // unique constraint; with the REPLACE adapter no conflict would ever reach the update.
        EntityUpsertionAdapter(
            metadataVersion as EntityInsertionAdapter<ContactEntity>,
            nameResolver as EntityDeletionOrUpdateAdapter<ContactEntity>
        ).upsert(entity)
    }

    /**
     * Marks the transaction successful only after the block returns, so an exception rolls the
     * writes back; endTransaction runs on every path.
     */
    private fun <T> write(block: () -> T): T {
        val database = this.database
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val result = block()
            database.setTransactionSuccessful()
            return result
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Uses the ABORT adapter, so a message whose nid already exists throws and nothing is written.
     */
    fun insertMessage(data: MessageEntity) {
        val database = this.components as Database
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (this.typeTable as EntityInsertionAdapter<MessageEntity>).insert(data)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Uses the REPLACE adapter, so a message with an existing nid overwrites that row.
     */
    fun saveMessage(data: MessageEntity) {
        val database = this.components as Database
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (this.containingDeclaration as EntityInsertionAdapter<MessageEntity>).insert(data)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Trashed rows are skipped and the highest nid wins: with nid 5 in the trash and nids 4 and 3
     * kept, the row with nid 4 is returned.
     */
    fun findLatestMessage(contactId: Long): MessageEntity? = run {
        val statement = SqlQuery.acquire("SELECT * FROM spaces_messages WHERE contact_id = ? AND in_garbage = 0 ORDER BY nid DESC LIMIT 1", 1)
        var argIndex = 1
        statement.bindLong(argIndex, contactId)
        val database = this.components as Database
        database.assertNotSuspendingTransaction()
        val cursor = database.query(statement, null)
        try {
            // All column indexes are resolved before moveToFirst, so a missing column throws even
            // when the result has no rows.
            val column_nid = getColumnIndexOrThrow(cursor, "nid")
            val column_table = getColumnIndexOrThrow(cursor, "table_number")
            val column_contactId = getColumnIndexOrThrow(cursor, "contact_id")
            val column_date = getColumnIndexOrThrow(cursor, "date")
            val column_received = getColumnIndexOrThrow(cursor, "received")
            val column_favourite = getColumnIndexOrThrow(cursor, "favourite")
            val column_inGarbage = getColumnIndexOrThrow(cursor, "in_garbage")
            val column_tmp = getColumnIndexOrThrow(cursor, "tmp")
            val column_notRead = getColumnIndexOrThrow(cursor, "not_read")
            val column_data = getColumnIndexOrThrow(cursor, "data")
            return@run if (cursor.moveToFirst()) {
                val item = MessageEntity().apply {
                    nid = cursor.getLong(column_nid)
                    tableNumber = cursor.getInt(column_table)
                    this.contactId = cursor.getLong(column_contactId)
                    date = cursor.getInt(column_date)
                    // Flags are stored as integers, and any nonzero value reads as true.
                    received = cursor.getInt(column_received) != 0
                    favourite = cursor.getInt(column_favourite) != 0
                    inGarbage = cursor.getInt(column_inGarbage) != 0
                    tmp = cursor.getInt(column_tmp) != 0
                    notRead = cursor.getInt(column_notRead) != 0
                    data = if (cursor.isNull(column_data)) {
                        null
                    } else {
                        cursor.getBlob(column_data)
                    }
                }
                item
            } else {
                null
            }
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Leaves every field null; each role's methods then fail at their casts unless the public
     * fields are set first.
     */
    constructor()

    /**
     * The deserialization context role: the given parts are stored, then a PeopleAdapter and a
     * MemberDeserializer are built, each around this instance.
     */
    constructor(
        components: DeserializationComponents,
        nameResolver: NameResolver,
        containingDeclaration: DeclarationAnnotations,
        typeTable: ChatMessageRange,
        versionRequirementTable: VersionRequirementTable,
        metadataVersion: MetadataVersion,
        containerSource: ContainerSource?,
        parent: PeopleAdapter?,
        typeParameterProtos: List<*>?
    ) {
        this.components = components
        this.nameResolver = nameResolver
        this.containingDeclaration = containingDeclaration
        this.typeTable = typeTable
        this.versionRequirementTable = versionRequirementTable
        this.metadataVersion = metadataVersion
        this.containerSource = containerSource
        // Both strings are handed to the PeopleAdapter; the second falls back to a fixed text when
        // there is no container source.
        val r1 = "Deserializer for \"${containingDeclaration.getName()}\""
        val r2: String = containerSource?.describe() ?: "[container not found]"
        this.typeDeserializer = PeopleAdapter(this, parent, typeParameterProtos, r1, r2)
        this.memberDeserializer = MemberDeserializer(this)
    }

    /**
     * Reads the reference without loading anything, and gives null while the reference is empty.
     */
    fun peekSettings(): CachedSettings? = (this.typeDeserializer as AtomicReference<*>).get() as CachedSettings?

    fun loadCachedSettings(behavior: Int): CachedSettings? {
        var result: CachedSettings? = null
        try {
            // When behavior matches 2, this returns null without reading the cache at all.
            if (Shared.matches(2, behavior)) {
                return null
            }
            // The reader may return null, which is logged at debug level and gives null.
            val cacheSettingsData: JSONObject? = (this.versionRequirementTable as SettingsCacheReader).readCachedSettings()
            if (cacheSettingsData == null) {
                val loggable = Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
                if (loggable) {
                    Log.d("FirebaseCrashlytics", "No cached settings data found.", null as Throwable?)
                }
                return null
            }
            val settings: CachedSettings = (this.containingDeclaration as SettingsJsonParser).parseSettings(cacheSettingsData)
            logJson("Loaded cached settings: ", cacheSettingsData)
            val ts: Long = System.currentTimeMillis()
            // The expiry check is skipped when behavior matches 3; otherwise expiresAtMillis 1000
            // with now at 1001 is expired, while 1001 against 1001 is kept.
            if (!Shared.matches(3, behavior)) {
                val expired: Boolean = if (settings.expiresAtMillis < ts) true else false
                if (expired) {
                    val loggable = Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)
                    if (loggable) {
                        Log.v("FirebaseCrashlytics", "Cached settings have expired.", null as Throwable?)
                    }
                    return null
                }
            }
            // Set before the last log call, so if logging throws, the catch still returns the
            // parsed settings; failures in earlier steps return null.
            result = settings
            val loggable = Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)
            if (loggable) {
                Log.v("FirebaseCrashlytics", "Returning cached settings.", null as Throwable?)
            }
            return settings
        } catch (e: Exception) {
            Log.e("FirebaseCrashlytics", "Failed to get cached settings", e)
            return result
        }
    }

    /**
     * Builds a child context that shares the parent's components and container source and takes
     * the parent's PeopleAdapter as its parent.
     */
    fun createChildDeserializer(descriptor: DeclarationAnnotations, typeParameterProtos: List<*>?, nameResolver: NameResolver, typeTable: ChatMessageRange, versionRequirementTable: VersionRequirementTable, metadataVersion: MetadataVersion): SettingsStore {
        val version = metadataVersion.major
        // Newer metadata versions carry their own version requirement table.
        val table: VersionRequirementTable = if ((version == 1 && metadataVersion.minor >= 4) || version > 1) {
            versionRequirementTable
        } else {
            this.versionRequirementTable as VersionRequirementTable
        }
        return SettingsStore(
            this.components as DeserializationComponents,
            nameResolver,
            descriptor,
            typeTable,
            table,
            metadataVersion,
            this.containerSource as ContainerSource?,
            this.typeDeserializer as PeopleAdapter?,
            typeParameterProtos
        )
    }

    /**
     * Every call resolves all nine sources again and builds a new UploadWorker, whose arguments
     * follow the field order; the two time sources come from containerSource and typeDeserializer.
     */
    override fun get(): Any {
        val context = (components as InstanceSource).get() as Context?
        val backendLookup = (nameResolver as InstanceSource).get() as BackendLookup?
        val eventRepository = (containingDeclaration as InstanceSource).get() as EventRepository?
        val taskScheduler = (typeTable as InstanceSource).get() as TaskScheduler?
        val executor = (versionRequirementTable as InstanceSource).get() as Executor?
        val lockGuard = (metadataVersion as InstanceSource).get() as LockGuard?
        val clock = (containerSource as InstanceSource).get() as TimeSource?
        val uptimeClock = (typeDeserializer as InstanceSource).get() as TimeSource?
        val healthMetrics = (memberDeserializer as InstanceSource).get() as HealthMetricsRepository?
        return UploadWorker(context, backendLookup, eventRepository, taskScheduler, executor, lockGuard, clock, uptimeClock, healthMetrics)
    }

    companion object {
        /**
         * The placeholder order is the order bindContact fills, from 1 to 5.
         */
        private const val CONTACT_COLUMNS = "(`nid`,`table_number`,`contact_type`,`mtime`,`data`) VALUES (?,?,?,?,?)"

        private const val MESSAGE_COLUMNS =
            "(`nid`,`table_number`,`contact_id`,`date`,`received`,`favourite`,`in_garbage`,`tmp`,`not_read`,`data`) VALUES (?,?,?,?,?,?,?,?,?,?)"

        /**
         * SQLite bind indexes start at 1, and null data is bound as SQL NULL.
         */
        private fun bindContact(statement: SupportSQLiteStatement, entity: ContactEntity) {
            statement.bindLong(1, entity.id)
            statement.bindLong(2, entity.tableNumber.toLong())
            statement.bindLong(3, entity.contactType.toLong())
            statement.bindLong(4, entity.mtime.toLong())
            val data = entity.data
            if (data == null) statement.bindNull(5) else statement.bindBlob(5, data)
        }

        /** Inserts contacts with the given conflict rule (REPLACE or ABORT). */
        private fun contactInsertion(database: Database, onConflict: String) = object : EntityInsertionAdapter<ContactEntity>(database) {
            // The conflict word is put straight into the SQL; callers here pass only REPLACE or
            // ABORT.
            override fun createQuery() = "INSERT OR $onConflict INTO `spaces_contacts` $CONTACT_COLUMNS"

            override fun bind(statement: SupportSQLiteStatement, entity: ContactEntity) = bindContact(statement, entity)
        }

        /** Updates a contact's row, found by nid and mail table. */
        private fun contactUpdate(database: Database) = object : EntityDeletionOrUpdateAdapter<ContactEntity>(database) {
            override fun createQuery() =
                "UPDATE OR ABORT `spaces_contacts` SET `nid` = ?,`table_number` = ?,`contact_type` = ?,`mtime` = ?,`data` = ? WHERE `nid` = ? AND `table_number` = ?"

            // Slots 6 and 7 fill the WHERE clause with the entity's own nid and table, so the row
            // is found by the same key that the SET writes back.
            override fun bind(statement: SupportSQLiteStatement, entity: ContactEntity) {
                bindContact(statement, entity)
                statement.bindLong(6, entity.id)
                statement.bindLong(7, entity.tableNumber.toLong())
            }
        }

        /** Inserts messages with the given conflict rule (REPLACE or ABORT). */
        private fun messageInsertion(database: Database, onConflict: String) = object : EntityInsertionAdapter<MessageEntity>(database) {
            // The column list has ten placeholders, so the binding must fill all ten in the same
            // order.
            override fun createQuery() = "INSERT OR $onConflict INTO `spaces_messages` $MESSAGE_COLUMNS"

            override fun bind(statement: SupportSQLiteStatement, entity: MessageEntity) =
                dao.MessagesDao.bindColumns(statement, entity)
        }

        /**
         * Room reuses one compiled statement for it while no other caller holds it.
         */
        private fun sharedStatement(database: Database, sql: String) = object : SharedSQLiteStatement(database) {
            override fun createQuery() = sql
        }

        /**
         * Passes the context's own resolver, tables and metadata version, so the version check
         * compares the context with itself and the child keeps the same requirement table.
         */
        @JvmStatic
        fun createChildOf(context: SettingsStore, descriptor: DescriptorsChild, typeParameterProtos: List<*>?): SettingsStore = context.createChildDeserializer(descriptor, typeParameterProtos, context.nameResolver as NameResolver, context.typeTable as ChatMessageRange, context.versionRequirementTable as VersionRequirementTable, context.metadataVersion as MetadataVersion)

        @JvmStatic
        fun logJson(message: String, json: JSONObject) {
            // The message is built even when debug logging is off, and the JSON text follows the
            // given prefix.
            val msg = Shared.startWith(message).append(json.toString()).toString()
            val loggable = Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
            if (loggable) {
                Log.d("FirebaseCrashlytics", msg, null as Throwable?)
            }
        }
    }
}
