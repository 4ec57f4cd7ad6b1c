// Stand-in for a lazily made holder of a saved-state holder, as app.chat.ui.TextareaDeferredAction
// (kind 14) builds one.
package storage

import datastore.SavedStateHolder

class InterfaceUtils(@JvmField val holder: SavedStateHolder)
