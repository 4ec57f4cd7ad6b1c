// Stand-in for kotlin-reflect's Java resolver context as scope.contributors passes it on.
package inference

interface InferenceContext
