// Stand-in for kotlin-reflect's KotlinClassHeader.Kind under an invented name: CLASS for a class's
// metadata, OTHER for file facades and synthetic classes (app.chats.async.DispatchLambda kind 21).
package headers

enum class ClassKind { CLASS, OTHER }
