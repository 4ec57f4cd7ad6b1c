// Stand-in for androidx.activity's OnBackPressedDispatcher callback deque that app.window's
// ClickDispatcher keeps: its back callbacks, oldest first.
package app.collections

import app.navigation.BackCallback

class CallbackStack : ArrayList<BackCallback>()
