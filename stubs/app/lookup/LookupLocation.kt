// Stand-in for kotlin-reflect's NoLookupLocation: where a name lookup comes from.
package app.lookup

enum class LookupLocation { FROM_JAVA_LOADER, FROM_REFLECTION, WHEN_FIND_BY_FQNAME }
