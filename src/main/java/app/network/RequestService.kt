/*
 * Serves the POS over TCP. Each accepted socket is read frame by frame on an io thread, and every
 * frame is decrypted or parsed, checked for version and command, and turned into a RequestHolder.
 * Replies go back through that connection's CommunicationHelper, and all writes and closes share
 * the single writer thread, so they keep their order across connections. Frames that fail a check
 * are answered here and never reach subscribers.
 */
package app.network

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.valsalia.cds.core.protocol.BaseRequest
import com.valsalia.cds.core.protocol.PairingRequest
import com.valsalia.cds.core.protocol.ResponseResult
import com.valsalia.cds.core.protocol.StateResponse
import com.valsalia.cds.core.protocol.UnpairingRequest
import com.valsalia.cds.core.protocol.UpdateClientRequest
import com.valsalia.cds.core.protocol.UpdateReceiptRequest
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.net.Socket
import java.security.GeneralSecurityException
import timber.log.Timber

/**
 * Accepts the POS's TCP connections and reads each frame (a 4-byte big-endian length, then the
 * payload) into the request class its `cmd` names. Pairing frames are plain JSON; the others are
 * encrypted with the shared key of [encryptionAddon].
 */
class RequestService(
    private val encryptionAddon: SecureChannel,
    private val gson: Gson,
    private val deviceId: String,
    private val appVersion: String,
    private val port: Int = PORT
) {
    /**
     * isAuthorized is true only when the frame decrypted with the shared key; a frame read as
     * plain JSON gets false.
     */
    class RequestHolder(val request: BaseRequest, val helper: CommunicationHelper, val isAuthorized: Boolean)

    inner class CommunicationHelper(private val socket: Socket) {
        private val output = DataOutputStream(socket.getOutputStream())

        /**
         * Writes the message on the one writer thread, so messages and close keep their order. [silent]
         * sends it encrypted with the shared key; otherwise it goes out as plain JSON.
         */
        fun send(
            response: Any,
            silent: Boolean,
            isRequest: Boolean = false,
            listener: DisposableSingleObserver<Unit>? = null
        ) {
            val single = Single.fromCallable {
                val json = gson.toJson(response)
                Timber.d("Sending ${if (isRequest) "request" else "reply"} $json")
                val payload = if (silent) encryptionAddon.encrypt(json) else json.toByteArray(Charsets.UTF_8)
                output.writeInt(payload.size)
                output.write(payload)
                output.flush()
            }.subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread())
            // Without a listener, a failed write is only logged.
            if (listener != null) single.subscribe(listener) else single.subscribe({}, { Timber.w(it) })
        }

        /** Closes the socket once the messages sent before have been written. */
        fun close() {
            Schedulers.single().scheduleDirect { socket.close() }
        }

        fun isConnected(): Boolean = socket.isConnected

        fun isClosed(): Boolean = socket.isClosed
    }

    private val server = TcpServer(port)

    /**
     * share() lets several subscribers use one server. flatMap merges every connection's requests
     * into one stream, and each connection is read on its own io worker.
     */
    fun requests(): Observable<RequestHolder> = server
        .subscribeOn(Schedulers.io())
        .flatMap { socket -> readRequests(socket).subscribeOn(Schedulers.io()) }
        .share()

    private fun readRequests(socket: Socket): Observable<RequestHolder> = Observable.create { emitter ->
        val helper = CommunicationHelper(socket)
        val input = DataInputStream(socket.getInputStream())
        try {
            while (!emitter.isDisposed && !socket.isClosed) {
                // readFully blocks until all the announced bytes are in; a stream that ends
                // mid-frame throws EOFException, which closes the socket.
                val frame = ByteArray(input.readInt())
                input.readFully(frame)
                val holder = read(frame, helper)
                if (holder != null) emitter.onNext(holder)
            }
        } catch (e: EOFException) {
            socket.close()
        } catch (e: Exception) {
            Timber.w(e)
            socket.close()
        }
        // The connection's stream completes after any read failure or close, so flatMap drops it
        // while other connections go on.
        emitter.onComplete()
    }

    /** Reads one frame, or answers the sender with the fitting result code and returns null. */
    private fun read(frame: ByteArray, helper: CommunicationHelper): RequestHolder? {
        // hasKey stays true when decryption fails with a GeneralSecurityException and turns false
        // on any other RuntimeException. It picks the reply when the frame is also not plain JSON.
        var hasKey = true
        val decrypted = try {
            parse(String(encryptionAddon.decrypt(frame), Charsets.UTF_8))
        } catch (e: GeneralSecurityException) {
            null
        } catch (e: RuntimeException) {
            hasKey = false
            null
        }
        val json = decrypted ?: parse(String(frame, Charsets.UTF_8))
        val result = when {
            json == null -> if (hasKey) ResponseResult.INSTANCE.decryptionError else ResponseResult.INSTANCE.accessDenied
            // Only the major part before the first dot is compared: ver "2.9" passes against
            // appVersion "2.1", "3.0" gets versionNotSupported, and a frame with no ver passes.
            json.get("ver")?.asString?.substringBefore('.')?.let { it != appVersion.substringBefore('.') } == true ->
                ResponseResult.INSTANCE.versionNotSupported
            else -> null
        }
        if (result != null) {
            // Failed checks are answered unencrypted, and the frame is dropped.
            helper.send(StateResponse(result), false)
            return null
        }
        val type = REQUESTS[json!!.get("cmd")?.asString]
        if (type == null) {
            // The unknown-command reply is encrypted only when the request itself was.
            helper.send(StateResponse(ResponseResult.INSTANCE.unknownCommand), decrypted != null)
            return null
        }
        return RequestHolder(gson.fromJson(json, type), helper, decrypted != null)
    }

    /**
     * Gives null unless the text parses as a JSON object with a cmd member; a parse error also
     * gives null.
     */
    private fun parse(text: String?): JsonObject? = try {
        text?.let { JsonParser.parseString(it) }?.takeIf { it.isJsonObject }?.asJsonObject?.takeIf { it.has("cmd") }
    } catch (e: Exception) {
        null
    }

    companion object {
        const val PORT = 11226

        private val REQUESTS: Map<String?, Class<out BaseRequest>> = mapOf(
            "pairing" to PairingRequest::class.java,
            "unpairing" to UnpairingRequest::class.java,
            "updateReceipt" to UpdateReceiptRequest::class.java,
            "updateClient" to UpdateClientRequest::class.java
        )
    }
}
