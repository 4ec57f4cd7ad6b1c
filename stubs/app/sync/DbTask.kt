// Stand-in for library internals (generated names) that app.core.DispatchAdapter's library kinds name; no app code constructs those kinds: a task run inside the event store's database.
package app.sync

interface DbTask { fun runDbTask(): Any? }
