// Stand-in for kotlin-reflect's DeserializationComponents under an invented name: its storage manager
// (app.chats.async.DispatchLambda kind 8).
package deserialization

class DeserializationParts(@JvmField val storage: Any?)
