// Stand-in for the checkout backend's boot settings endpoint (a server that can't be had): a small
// HTTP server on 127.0.0.1, on a port chosen when it starts, that serves the settings JSON it was
// started with.
package standin

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class BootSettingsServer(settingsJson: String) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url: String
        get() = "http://127.0.0.1:${server.address.port}/boot"

    init {
        val body = settingsJson.toByteArray()
        server.createContext("/boot") { exchange ->
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    fun stop() {
        server.stop(0)
    }
}
