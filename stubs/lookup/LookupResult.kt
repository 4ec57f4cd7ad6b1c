// Stand-in for kotlin-reflect's KotlinClassLookupResult under an invented name
// (app.chats.async.DispatchLambda kind 21).
package lookup

interface LookupResult
