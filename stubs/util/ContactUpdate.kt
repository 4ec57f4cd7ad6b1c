// Stand-in for OkHttp's Platform helpers (Platform.isAndroid, alpnProtocolNames) under the name the
// tls.socket adapters call.
package util

import okhttp3.Protocol

object ContactUpdate {
    @JvmStatic fun isAndroid() = "Dalvik" == System.getProperty("java.vm.name")

    // The ALPN names of the protocols, HTTP/1.0 left out (it has no ALPN name)
    @JvmStatic fun alpnProtocols(protocols: List<Protocol>) =
        protocols.filter { it != Protocol.HTTP_1_0 }.map { it.toString() }
}
