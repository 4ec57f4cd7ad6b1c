// Stand-in for kotlin-reflect's serialized enum entry (ProtoBuf.EnumEntry) under an invented name
// (app.chats.async.DispatchLambda kind 8).
package protos

class ValueDescriptor(@JvmField val name: Int = 0)
