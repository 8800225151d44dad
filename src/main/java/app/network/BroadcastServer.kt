/*
 * Turns a UDP socket into an RxJava source: subscribing binds the socket to the port, then a loop
 * blocks on receive and emits each datagram's bytes paired with a ReplyHelper aimed at its sender.
 * The one socket is shared by the receive loop, every ReplyHelper and dispose. Closing it ends the
 * loop, because a blocked receive then throws, the error is logged, and the loop condition sees
 * isDisposed.
 */
package app.network

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import timber.log.Timber
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress

/** Receives UDP broadcasts on [port] and emits each one together with a way to reply to its sender. */
class BroadcastServer(private val port: Int) : Observable<BroadcastServer.BroadcastRequest>(), Disposable {

    class BroadcastRequest(val helper: ReplyHelper, val request: ByteArray) {
        /**
         * Arrays compare by identity, so the bytes are compared by content. ReplyHelper does not
         * override equals, so two requests are equal only if they share one helper instance.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BroadcastRequest) return false

            if (helper != other.helper) return false
            if (!request.contentEquals(other.request)) return false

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

    class ReplyHelper(private val serverSocket: DatagramSocket, packet: DatagramPacket) {
        // The sender is taken now: the server reuses the packet for the next datagram.
        private val sender = packet.socketAddress

        fun sendReply(data: ByteArray) {
            serverSocket.send(DatagramPacket(data, data.size, sender))
        }
    }

    /**
     * The socket is created unbound (null address) so that the broadcast flag is set before the
     * bind in the create block.
     */
    private val socket: DatagramSocket = DatagramSocket(null).apply { broadcast = true }
    private val server: Observable<BroadcastRequest> = createServerObservable()

    private fun createServerObservable(): Observable<BroadcastRequest> = Observable.create { subscriber ->
        Timber.d("Server thread: ${Thread.currentThread().name}")
        try {
            socket.bind(InetSocketAddress(port))
        } catch (e: Throwable) {
            subscriber.onError(e)
            subscriber.onComplete()
            return@create
        }

        // Datagrams longer than 1000 bytes are cut to the buffer. Only the received length is
        // copied out, so each emitted request owns its own array while the buffer is reused.
        val buf = ByteArray(1000)
        val data = DatagramPacket(buf, buf.size)
        while (!subscriber.isDisposed && !isDisposed()) {
            try {
                socket.receive(data)
                subscriber.onNext(BroadcastRequest(ReplyHelper(socket, data), buf.copyOfRange(0, data.length)))
            } catch (ignore: Exception) {
                Timber.e(ignore)
            }

        }
    }

    override fun subscribeActual(subscriber: Observer<in BroadcastRequest>) {
        server.subscribe(subscriber)
    }

    override fun dispose() {
        if (!socket.isClosed) {
            socket.close()
        }
    }

    override fun isDisposed(): Boolean {
        return socket.isClosed
    }

    protected fun finalize() {
        dispose()
    }
}
