// Firebase's executor qualifiers (com.google.firebase.annotations.concurrent) under the names
// app.concurrency.ExecutorFactory uses: blocking, lightweight, background (its "network") and UI thread.
package qualifiers

typealias BlockingQualifier = com.google.firebase.annotations.concurrent.Blocking
typealias LightweightQualifier = com.google.firebase.annotations.concurrent.Lightweight
typealias NetworkQualifier = com.google.firebase.annotations.concurrent.Background
typealias MainQualifier = com.google.firebase.annotations.concurrent.UiThread
