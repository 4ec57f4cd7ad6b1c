// Stand-in: what SupertypeResolver gives for a class (kotlin-reflect internals).
package resolved

interface ResolvedClass
