// Stand-in for kotlin-reflect's DeclarationDescriptor.getName() as SettingsStore's deserializer role
// names a container: the declaration's name where it has one.
package app.descriptors

fun DeclarationAnnotations.getName(): Any? = (this as? BackingFieldDescriptor)?.name ?: javaClass.simpleName
