// Stand-in for kotlin-reflect's lazy Java annotation descriptor under an invented name
// (app.chats.async.DispatchLambda kind 23).
package annotations

interface ProcessedValue : annotated.KotlinAnnotation
