// Stand-in for the value a type registration holds (a library's per-type registry, as
// app.holder.MultiRoleHolder's kind 23 looks it up).
package handles

interface Handle
