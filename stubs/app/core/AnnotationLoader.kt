// Firebase's component container under the name app.core.DispatchAdapter's report kinds (0 and default) cast to.
package app.core

typealias AnnotationLoader = com.google.firebase.components.ComponentContainer
