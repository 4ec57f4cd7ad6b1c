// Stand-in for kotlin-reflect's names (FqName, Name) under the names type.annotations and
// scope.contributors use.
package names

class QualifiedName(private val text: String) {
    override fun toString() = text
}

class Name(private val text: String) {
    override fun toString() = text
}
