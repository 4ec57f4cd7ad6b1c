// WorkManager's network state under the name app.work.constraints' controllers use.
package app.netstate

typealias NetworkState = androidx.work.impl.constraints.NetworkState
