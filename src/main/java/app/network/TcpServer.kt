/*
 * Wraps a TCP server socket as an RxJava source: subscribing binds to the port, then a loop blocks
 * on accept and emits each client socket. dispose closes the server socket, which makes a pending
 * accept throw and the loop stop at its next check. Accepted sockets are handed to the subscriber
 * and are not closed here.
 */
package app.network

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import timber.log.Timber
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket

/** Binds a TCP server socket to [port] and emits every accepted client socket. */
class TcpServer(private val port: Int) : Observable<Socket>(), Disposable {
    /**
     * The socket is created unbound. The bind happens in the create block when something
     * subscribes, so the port is claimed only then.
     */
    private val serverSocket: ServerSocket = ServerSocket()
    private val server: Observable<Socket> = createServerObservable()

    private fun createServerObservable(): Observable<Socket> = Observable.create { subscriber ->
        try {
            serverSocket.bind(InetSocketAddress(port))
        } catch (e: Throwable) {
            subscriber.onError(e)
            subscriber.onComplete()
            return@create
        }
        Timber.d("Server thread: ${Thread.currentThread().name}")

        while (!subscriber.isDisposed && !isDisposed()) {
            try {
                subscriber.onNext(serverSocket.accept())
            } catch (ignore: Exception) {
                Timber.e(ignore)
            }

        }
    }

    override fun subscribeActual(subscriber: Observer<in Socket>) {
        server.subscribe(subscriber)
    }

    override fun dispose() {
        if (!serverSocket.isClosed) {
            serverSocket.close()
        }
    }

    override fun isDisposed(): Boolean {
        return serverSocket.isClosed
    }

    protected fun finalize() {
        dispose()
    }
}
