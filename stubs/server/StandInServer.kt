// Stand-in for the site's server, which cannot be had here (see README, "Stand-ins"). It is not the
// real server: an HTTPS server on 127.0.0.1 (JDK's com.sun.net.httpserver, with the certificate that
// the build makes in target/standin), reached as https://site.example.com/, that answers the calls the app makes: form POSTs to
// /api/<group>/<action>/ answered with the JSON envelope (`code`, 0 = success), the `sid` session
// cookie, the long poll GET /lp/<channel_id> and the upload URL that api/files getUploadInfo hands
// out. What it answers comes from the state in Site, which the app's own requests change; tests add
// users and rooms through Site. The app is pointed at it by its `Domain` preference (see [domain]).
//
// The app needs a domain name under a public suffix (it reduces the domain to the name under its
// suffix to set its cookies) and no port (the domain is put into URLs as it is), so the server listens
// on port 443 of a loopback address (127.0.x.y, one per run so that runs side by side do not meet) and
// writes that address for HOST_NAME into the hosts file that the JVM's `jdk.net.hosts.file` names; the
// tests' JVM resolves names from that file only, so nothing outside this machine is reached.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONObject

class StandInServer(@JvmField var site: Site = Site()) {
    private var server: HttpsServer? = null

    // The value the app's `Domain` preference takes.
    val domain: String
        get() = HOST_NAME

    fun start(): StandInServer {
        val keys = KeyStore.getInstance("PKCS12")
        FileInputStream(keyStoreFile()).use { keys.load(it, PASSWORD.toCharArray()) }
        val factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        factory.init(keys, PASSWORD.toCharArray())
        val tls = SSLContext.getInstance("TLS")
        tls.init(factory.keyManagers, null, null)
        val https = bind()
        https.httpsConfigurator = HttpsConfigurator(tls)
        https.executor = Executors.newCachedThreadPool()
        https.createContext("/") { exchange ->
            try {
                serve(exchange)
            } catch (e: Exception) {
                e.printStackTrace()
                exchange.sendResponseHeaders(500, -1)
            } finally {
                exchange.close()
            }
        }
        https.start()
        server = https
        site.host = domain
        return this
    }

    // Binds port 443 on a free loopback address and names it for HOST_NAME in the JVM's hosts file.
    private fun bind(): HttpsServer {
        var failure: Exception? = null
        repeat(20) {
            val address = "127.0." + (1..254).random() + "." + (1..254).random()
            try {
                val https = HttpsServer.create(InetSocketAddress(address, 443), 0)
                System.getProperty("jdk.net.hosts.file")?.let { File(it).writeText("$address $HOST_NAME\n") }
                return https
            } catch (e: java.io.IOException) {
                failure = e
            }
        }
        throw IllegalStateException("no loopback address to listen on", failure)
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun serve(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/')
        val sid = cookie(exchange, "sid")
        when {
            path.startsWith("lp/") -> {
                val seen = exchange.requestHeaders.getFirst("If-None-Match")?.trim('"')?.toIntOrNull() ?: 0
                val (events, serial) = site.poll(path.removePrefix("lp/"), site.pollMillis, seen)
                exchange.responseHeaders.add("Last-Modified", java.util.Date().toGMTString())
                exchange.responseHeaders.add("Etag", "\"" + serial + "\"")
                reply(exchange, JSONObject().put("events", events))
            }
            // The app's own requests (the x-proxy header) for a file's address ask for its page.
            path.startsWith("files/") && exchange.requestHeaders.getFirst("x-proxy") != null -> reply(exchange, site.filePage(path, sid))
            path.startsWith("files/") || path.startsWith("previews/") -> {
                // A stored file's bytes or preview, as the site's file host serves them (a HEAD asks for the type alone).
                val file = site.download(path)
                if (file == null) exchange.sendResponseHeaders(404, -1) else {
                    exchange.responseHeaders.set("Content-Type", file.second)
                    // A file's own address is its download, as a file host serves it: a browser saves it, showing nothing.
                    if (path.startsWith("files/")) exchange.responseHeaders.set("Content-Disposition", "attachment; filename=\"" + path.substringAfterLast("/") + "\"")
                    if (exchange.requestMethod == "HEAD") exchange.sendResponseHeaders(200, -1) else {
                        exchange.sendResponseHeaders(200, file.first.size.toLong())
                        exchange.responseBody.write(file.first)
                    }
                }
            }
            // The site's default user picture, which users without a photo of their own show (a grey-blue square).
            path == "i/avatar.png" -> {
                val png = Attachments.plain(96, 96, 0x7A8FA6)
                exchange.responseHeaders.set("Content-Type", "image/png")
                exchange.sendResponseHeaders(200, png.size.toLong())
                exchange.responseBody.write(png)
            }
            path.startsWith("upload") -> {
                val call = Call(path, read(exchange), sid, query(exchange.requestURI.rawQuery))
                reply(exchange, site.upload(call))
            }
            else -> {
                val call = Call(path, read(exchange), sid)
                val answer = site.answer(call)
                call.newSid?.let { exchange.responseHeaders.add("Set-Cookie", "sid=$it; Path=/") }
                reply(exchange, answer)
            }
        }
    }

    // The form of a POST: url-encoded, or multipart (text parts as fields, file parts as files).
    private fun read(exchange: HttpExchange): Form {
        val body = exchange.requestBody.readBytes()
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        if (type.startsWith("multipart/")) return multipart(body, type.substringAfter("boundary=").trim('"'))
        return query(String(body, Charsets.UTF_8))
    }

    private fun reply(exchange: HttpExchange, json: JSONObject) {
        val bytes = json.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun cookie(exchange: HttpExchange, name: String): String? =
        exchange.requestHeaders["Cookie"].orEmpty().flatMap { it.split(";") }.map { it.trim() }
            .firstOrNull { it.startsWith("$name=") }?.substringAfter("=")

    companion object {
        const val PASSWORD = "standin"
        const val HOST_NAME = "site.example.com"

        // The key store that the build makes (build/prepare.py); tests run from the project folder.
        @JvmStatic
        fun keyStoreFile(): File = File(System.getProperty("standin.keystore", "target/standin/server.p12"))

        @JvmStatic
        fun query(text: String?): Form {
            val form = Form()
            if (text.isNullOrEmpty()) return form
            for (pair in text.split("&")) {
                if (pair.isEmpty()) continue
                val name = URLDecoder.decode(pair.substringBefore("="), "UTF-8")
                form.add(name, URLDecoder.decode(pair.substringAfter("=", ""), "UTF-8"))
            }
            return form
        }

        @JvmStatic
        fun multipart(body: ByteArray, boundary: String): Form {
            val form = Form()
            val text = String(body, Charsets.ISO_8859_1)
            for (part in text.split("--$boundary")) {
                val head = part.substringBefore("\r\n\r\n", "")
                if (head.isEmpty()) continue
                val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
                val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
                if (head.contains("filename=")) {
                    form.files[name] = content.toByteArray(Charsets.ISO_8859_1)
                    // The app sends the file name URL-encoded.
                    Regex("filename=\"([^\"]*)\"").find(head)?.let { form.names[name] = URLDecoder.decode(it.groupValues[1], "UTF-8") }
                } else {
                    form.add(name, String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8))
                }
            }
            return form
        }
    }
}

// The fields of a request (names kept as sent: the app mixes cases such as "reCeivers"), and its files.
class Form {
    @JvmField
    val fields = LinkedHashMap<String, MutableList<String>>()
    @JvmField
    val files = LinkedHashMap<String, ByteArray>()
    @JvmField
    val names = LinkedHashMap<String, String>() // the file parts' file names

    fun add(name: String, value: String) {
        fields.getOrPut(name) { ArrayList() }.add(value)
    }
}

// One API call: "api/<group>/<action>", its form and the caller's session id. A login sets newSid.
class Call(path: String, @JvmField val form: Form, @JvmField val sid: String?, @JvmField val query: Form = Form()) {
    @JvmField
    val group: String = path.substringBeforeLast("/")
    @JvmField
    val action: String = path.substringAfterLast("/")
    @JvmField
    var newSid: String? = null

    // A field by name, ignoring case (the app writes "CK" and "Ck"); a value of the query string too.
    fun p(name: String): String? =
        (form.fields.entries.firstOrNull { it.key.equals(name, true) }
            ?: query.fields.entries.firstOrNull { it.key.equals(name, true) })?.value?.firstOrNull()

    fun all(name: String): List<String> = form.fields.entries.filter { it.key.equals(name, true) }.flatMap { it.value }

    fun int(name: String, default: Int = 0): Int = p(name)?.toIntOrNull() ?: default
}
