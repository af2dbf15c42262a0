/*
 * Stand-in for the jobs feed behind Jobs.FEED_URL, whose host never resolves: a loopback HTTP
 * server (the JDK's com.sun.net.httpserver) that answers with the JSON file named by the system
 * property "feed.file" (500 when that file can't be read), and a URL stream handler factory that
 * sends FEED_URL's host to it. The URL factory can be set once per JVM while Robolectric loads
 * this class again in each sandbox, so the file and port live in system properties and only the
 * first call starts the server and sets the factory.
 */
package com.garsarex.app

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler

object FeedStub {
    fun serve(file: File) {
        System.setProperty("feed.file", file.absolutePath)
        if (System.getProperty("feed.port") != null) return
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            val body = try { File(System.getProperty("feed.file")).readBytes() } catch (e: Exception) { null }
            ex.sendResponseHeaders(if (body == null) 500 else 200, body?.size?.toLong() ?: -1)
            body?.let { ex.responseBody.write(it) }
            ex.close()
        }
        server.start()
        System.setProperty("feed.port", server.address.port.toString())
        val feedHost = URL(Jobs.FEED_URL).host
        val jdkHttps = URL("https://localhost/") // made before the factory, so it keeps the JDK's handler for other hosts
        URL.setURLStreamHandlerFactory { protocol ->
            if (protocol != "https") null else object : URLStreamHandler() {
                override fun openConnection(u: URL): URLConnection =
                    if (u.host != feedHost) URL(jdkHttps, u.toExternalForm()).openConnection()
                    else URL("http", "localhost", System.getProperty("feed.port").toInt(), u.file).openConnection()
            }
        }
    }
}
