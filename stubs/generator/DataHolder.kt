// Stand-in for WorkManager's IdGenerator (a library internal): the work database that
// app.work.WorkTask's alarm-id kind reads the next alarm manager id from.
package generator

import androidx.work.impl.WorkDatabase

class DataHolder(@JvmField val workDatabase: WorkDatabase)
