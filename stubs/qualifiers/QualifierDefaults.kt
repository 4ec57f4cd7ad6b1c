// Stand-in for kotlin-reflect's JavaTypeQualifiersByElementType (default qualifiers of a context).
package qualifiers

class QualifierDefaults
