// androidx.core's cancellation signal under the name app.loader.core.BaseLoaderFactory uses.
package cancellation

typealias CancellationSignal = androidx.core.os.CancellationSignal
