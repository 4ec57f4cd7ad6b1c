// Stand-ins for kotlin-reflect's deserialization parts that app.crashlytics.store.SettingsStore's
// deserialization-context role builds: the components, the member deserializer and the type
// deserializer (PeopleAdapter) with its parent, type parameters and names. The context (c) is that
// SettingsStore.
package app.reflect

class DeserializationComponents

class MemberDeserializer(@JvmField val c: Any)

class PeopleAdapter(
    @JvmField val c: Any,
    @JvmField val parent: PeopleAdapter?,
    @JvmField val typeParameterProtos: List<*>?,
    @JvmField val debugName: String,
    @JvmField val containerPresentableName: String
)
