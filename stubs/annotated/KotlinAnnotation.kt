// Stand-in for kotlin-reflect's annotation descriptor under an invented name
// (app.chats.async.DispatchLambda kind 23).
package annotated

interface KotlinAnnotation
