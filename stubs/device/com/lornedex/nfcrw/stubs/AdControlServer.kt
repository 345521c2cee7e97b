/*
 * Stand-in for the ad-control server (not to be had here): on this machine, at the address of
 * R.string.ad_control_url, it answers every "?id=..." question with {"visible": answer}.
 */
package com.lornedex.nfcrw.stubs

import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetSocketAddress
import java.net.URL

class AdControlServer(url: String, answer: Boolean) : Closeable {
    /** The ad ids asked, in order. */
    val asked = mutableListOf<String>()
    private val address = URL(url)
    private val server = HttpServer.create(InetSocketAddress(address.host, address.port), 0)

    init {
        server.createContext(address.path) { exchange ->
            synchronized(asked) { asked += exchange.requestURI.query.removePrefix("id=") }
            val body = "{\"visible\":$answer}".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
