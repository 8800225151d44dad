package app.network

import com.google.gson.Gson
import com.valsalia.cds.core.protocol.ScanRequest
import java.net.SocketException
import java.net.SocketTimeoutException
import s2.e
import t2.a_2

/** Answers customer display scan broadcasts with this device's [ScanRequest]. */
class CustomerDisplayScanHandler(private val gson: Gson, private val deviceId: String, private val deviceName: String, protocolVersion: String) {
    private val server = BroadcastServer(11225)

    init {
        server.K(a_2.a())
                .B(a_2.c())
                .q { it.request.toString(Charsets.UTF_8) == "LV_CUSTOMER_DISPLAY_SCAN" }
                .e(onError = { g3.a_2.a.d(it) }, onNext = { request ->
                    val replyHelper = request.helper
                    val data = gson.toJson(ScanRequest("scan", deviceId, deviceName, "lv_customer_display", protocolVersion))
                    replyHelper.sendReply(data.toByteArray(Charsets.UTF_8))
                })
    }

    private companion object

    internal class ResponseSubscriber : q2.b_2<Unit>() {
        override fun onError(e: Throwable) {
            if (e !is SocketTimeoutException && e !is SocketException) {
                g3.a_2.a.d(e)
            }
        }

        override fun a(t: Unit) {
            //do nothing
        }

    }
}
