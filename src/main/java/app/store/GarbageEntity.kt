package app.store

import app.crashlytics.store.ContactEntity

/** A row of spaces_contacts_garbage: a contact moved to the trash; same columns as spaces_contacts. */
class GarbageEntity : ContactEntity()
