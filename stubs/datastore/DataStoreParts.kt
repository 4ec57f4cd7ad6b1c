// Stand-in for DataStore's single-process file guard (the set of files that have an active store)
// and a saved-state holder, under the names app.chat.ui.TextareaDeferredAction (kinds 14, 17) uses.
package datastore

import java.io.File

class FileCache(@JvmField val fileProducer: () -> File) {
    companion object {
        @JvmField val lock = Any()
        @JvmField val activePaths: MutableSet<String> = LinkedHashSet()
    }
}

class SavedStateHolder
