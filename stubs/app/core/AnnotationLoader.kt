// Firebase's component container under the name app.concurrency.ExecutorFactory's factories read from.
package app.core

typealias AnnotationLoader = com.google.firebase.components.ComponentContainer
