// Stand-in for kotlin-reflect's SyntheticJavaPartsProvider interface that CompositeScopeContributor implements.
package scope.contributors

interface ScopeMemberContributor
