// Firebase's component factory and qualified key (com.google.firebase.components) under the names
// app.concurrency.ExecutorFactory uses.
package components

typealias ComponentFactory = com.google.firebase.components.ComponentFactory<Any>
typealias Qualified<T> = com.google.firebase.components.Qualified<T>
