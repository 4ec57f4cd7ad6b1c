// Stand-in for kotlin-reflect's TypeTable as app.crashlytics.store.SettingsStore's deserialization-context
// role names it.
package app.chat

class ChatMessageRange
