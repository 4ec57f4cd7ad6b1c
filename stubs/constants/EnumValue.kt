// Stand-in for kotlin-reflect's enum constant value (EnumValue) under the name
// app.chat.ui.TextareaDeferredAction uses.
package constants

import naming.ClassId
import naming.Name

class EnumValue(@JvmField val enumClassId: ClassId, @JvmField val enumEntryName: Name)
