package app.network

import a2.c_2
import a2.g_2
import d2.b_2
import g3.a_2
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress

/** Receives UDP broadcasts on [port] and emits each one together with a way to reply to its sender. */
class BroadcastServer(private val port: Int) : c_2(), b_2 {

    class BroadcastRequest(val helper: ReplyHelper, val request: ByteArray) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BroadcastRequest) return false

            if (helper != other.helper) return false
            if (request != other.request) return false

            return true
        }
    
        override fun hashCode(): Int {
            var result = helper.hashCode()
            result = 31 * result + request.contentHashCode()
            return result
        }
    
        override fun toString(): String {
            return "BroadcastRequest(helper=$helper, request=${request.contentToString()})"
        }
    }

    class ReplyHelper(private val serverSocket: DatagramSocket, private val packet: DatagramPacket) {
        fun sendReply(data: ByteArray) {
            serverSocket.send(DatagramPacket(data, data.size, packet.address, packet.port))
        }
    }

    private val socket: DatagramSocket = DatagramSocket(null).apply { broadcast = true }
    private val server: c_2 = createServerObservable()

    private fun createServerObservable(): c_2 = c_2.j { subscriber ->
        a_2.a.a("Server thread: ${Thread.currentThread().name}")
        try {
            socket.bind(InetSocketAddress(port))
        } catch (e: Throwable) {
            subscriber.onError(e)
            subscriber.a()
            return@j
        }

        val buf = ByteArray(1000)
        val data = DatagramPacket(buf, buf.size)
        while (!subscriber.f() && !f()) {
            try {
                socket.receive(data)
                subscriber.c(BroadcastRequest(ReplyHelper(socket, data), buf.copyOfRange(0, data.length)))
            } catch (ignore: Exception) {
                a_2.a.d(ignore)
            }

        }
    }

    override fun J(subscriber: g_2) {
        server.L(subscriber)
    }

    override fun d() {
        if (!socket.isClosed) {
            socket.close()
        }
    }

    override fun f(): Boolean {
        return socket.isClosed
    }

    protected fun finalize() {
        d()
    }
}
