// Stand-in for kotlin-reflect's KotlinJvmBinaryClass under the name app.chat.ui.TextareaDeferredAction uses.
package binary

interface BinaryClass
