// Stand-in for the API server behind /identify: an HTTP server on 127.0.0.1 that answers a request
// with a token with success true and the app settings in stubs/identify.json, any other with
// success false.
package example.studio

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class ApiServer(settingsFile: File = File("stubs/identify.json")) {

    private val settings = settingsFile.readText()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    // The token of each identify request, in the order they came.
    val tokens = CopyOnWriteArrayList<String>()

    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/identify") { exchange ->
            val params = exchange.requestURI.rawQuery.orEmpty().split('&')
                .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
            val token = params["token"].orEmpty()
            tokens.add(token)
            val reply = if (token.isNotEmpty()) JSONObject(settings).put("success", true) else JSONObject().put("success", false)
            val body = reply.toString().toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
