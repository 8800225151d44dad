/*
 * Listens for UDP broadcasts on port 11225 and answers each exact scan payload with a JSON
 * ScanRequest describing this device, sent back to the sender's address. Listening starts as soon
 * as the object is constructed.
 */
package app.network

import com.google.gson.Gson
import com.valsalia.cds.core.protocol.ScanRequest
import java.net.SocketException
import java.net.SocketTimeoutException
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/** Answers customer display scan broadcasts with this device's [ScanRequest]. */
class CustomerDisplayScanHandler(private val gson: Gson, private val deviceId: String, private val deviceName: String, protocolVersion: String) {
    private val server = BroadcastServer(11225)

    init {
        // The blocking receive loop runs on a computation thread, while replies are built and sent
        // on io threads. The filter needs the whole payload to equal the text exactly, so trailing
        // bytes or whitespace make the request be dropped.
        server.subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io())
                .filter { it.request.toString(Charsets.UTF_8) == "LV_CUSTOMER_DISPLAY_SCAN" }
                .subscribeBy(onError = { Timber.e(it) }, onNext = { request ->
                    val replyHelper = request.helper
                    val data = gson.toJson(ScanRequest("scan", deviceId, deviceName, "lv_customer_display", protocolVersion))
                    replyHelper.sendReply(data.toByteArray(Charsets.UTF_8))
                })
    }

    /**
     * Logs any error other than a socket timeout or socket exception, which it drops silently;
     * success needs no action.
     */
    internal class ResponseSubscriber : DisposableSingleObserver<Unit>() {
        override fun onError(e: Throwable) {
            if (e !is SocketTimeoutException && e !is SocketException) {
                Timber.e(e)
            }
        }

        override fun onSuccess(t: Unit) {
            //do nothing
        }

    }
}
