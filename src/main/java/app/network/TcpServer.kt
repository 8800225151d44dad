package app.network

import a2.c_2
import a2.g_2
import d2.b_2
import g3.a_2
import java.net.InetSocketAddress
import java.net.ServerSocket

/** Binds a TCP server socket to [port] and emits every accepted client socket. */
class TcpServer(private val port: Int) : c_2(), b_2 {
    private val serverSocket: ServerSocket = ServerSocket()
    private val server: c_2 = createServerObservable()

    private fun createServerObservable(): c_2 = c_2.j { subscriber ->
        try {
            serverSocket.bind(InetSocketAddress(port))
        } catch (e: Throwable) {
            subscriber.onError(e)
            subscriber.a()
            return@j
        }
        a_2.a.a("Server thread: ${Thread.currentThread().name}")

        while (!subscriber.f() && !f()) {
            try {
                subscriber.c(serverSocket.accept())
            } catch (ignore: Exception) {
                a_2.a.d(ignore)
            }

        }
    }

    override fun J(subscriber: g_2) {
        server.L(subscriber)
    }

    override fun d() {
        if (!serverSocket.isClosed) {
            serverSocket.close()
        }
    }

    override fun f(): Boolean {
        return serverSocket.isClosed
    }

    protected fun finalize() {
        d()
    }
}
