// Stand-in for kotlin-reflect's ClassDescriptorFactory under a generated name: c makes the class of an id
// it knows, else null (app.cyrinex.functions.SpacesChatsLambda kind 12).
package Y8

fun interface c_2 {
    fun c(id: v9.b_2): Any?
}
