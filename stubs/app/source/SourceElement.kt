// kotlin-reflect's SourceElement under the package app.multi.DelegatingHelper names it in.
package app.source

typealias SourceElement = app.descriptors.SourceElement
