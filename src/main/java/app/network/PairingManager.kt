/*
 * Pairs this device with one remote POS device, keeps that device's keys, and turns its receipt,
 * client and pairing requests into Rx streams. Requests from RequestService arrive on the main
 * thread at RequestHandler, which rejects unauthorized non-pairing requests and routes the rest to
 * pairDevice, updateReceipt, unpairDevice or updateClient. Pairing takes two steps: pairDevice
 * parks the request and emits its name, the UI answers through handlePairingConfirmation, and
 * PairingResponseCallback saves credentials once the response is delivered. The shared state is
 * the active communicationHelper, the current receipt and client, and at most one pending email
 * update. Email updates and tips go out only through the active helper, so nothing is sent before
 * one is set.
 */
package app.network

import app.data.CredentialsRepository
import receipt.ui.Credential
import receipt.ui.MoneyFormat
import receipt.ui.MoneyFormatter
import app.network.RequestService.CommunicationHelper
import app.network.RequestService.RequestHolder
import com.valsalia.cds.core.entity.Client
import com.valsalia.cds.core.entity.RequestClient
import com.valsalia.cds.core.protocol.ApplyTipsResponse
import com.valsalia.cds.core.protocol.ClientResponse
import com.valsalia.cds.core.protocol.PairingRequest
import com.valsalia.cds.core.protocol.PairingResponse
import com.valsalia.cds.core.protocol.ReceiptResponse
import com.valsalia.cds.core.protocol.ResponseResult
import com.valsalia.cds.core.protocol.StateResponse
import com.valsalia.cds.core.protocol.UnpairingRequest
import com.valsalia.cds.core.protocol.unpairingResponse
import com.valsalia.cds.core.protocol.UpdateClientRequest
import com.valsalia.cds.core.protocol.UpdateReceiptRequest
import com.valsalia.cds.entity.Receipt
import com.valsalia.cds.entity.ReceiptItem
import com.valsalia.cds.entity.RequestMoneyFormat
import com.valsalia.cds.entity.SendType
import com.valsalia.cds.entity.TipsState
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import java.math.BigInteger
import java.net.SocketException
import java.net.SocketTimeoutException
import kotlin.properties.Delegates

class PairingManager(
    service: RequestService,
    private val credentialsRepository: CredentialsRepository,
    private val deviceID: String,
    private val addon: SecureChannel,
    private val formatter: MoneyFormatter
) {
    /**
     * Active channel to the paired device. It is set only by RequestHandler, for an authorized
     * sender whose devId matches the stored one, and by PairingResponseCallback. While it is null,
     * processReceipt and email updates send nothing.
     */
    private var communicationHelper: CommunicationHelper? = null
    /**
     * Emits true when no remote key is stored (at start, or after unpairing) and false once
     * pairing completes. Being a BehaviorSubject, it replays the latest value to new subscribers.
     */
    private val pairedRelay: BehaviorSubject<Boolean> = BehaviorSubject.create()
    /**
     * A PublishSubject, so late subscribers miss earlier receipts; receiptObservable prepends the
     * current receipt to make up for that.
     */
    private val receiptRelay: PublishSubject<Receipt> = PublishSubject.create()
    private val pairingRequestRelay: PublishSubject<String> = PublishSubject.create()
    private val stateRelay: BehaviorSubject<Client> = BehaviorSubject.create()
    private val darkModeRelay: BehaviorSubject<Boolean> = BehaviorSubject.create()
    private val tipsStateRelay: BehaviorSubject<TipsState> = BehaviorSubject.create()
    /**
     * Holds only one pairing request awaiting the user's answer. A newer request arriving while
     * unpaired overwrites it.
     */
    private var pendingPairing: RequestHolder? = null
    /**
     * The only email update that is retried on new channels. It is dropped whenever the client is
     * replaced or reset.
     */
    private var clientUpdate: EmailClientUpdate? = null
    private var receipt = Receipt()

    /**
     * Every assignment, even of an equal value, pushes the new client to stateRelay, so listeners
     * see resets to Client() as well.
     */
    private var client by Delegates.observable(Client()) { _, _, newValue ->
        stateRelay.onNext(newValue)
    }

    init {
        service.requests()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RequestHandler())

        val credentials = credentialsRepository.credentials()
        val remoteKey = credentials.remotePublicKey
        // Keys are loaded into the channel only if a remote key was saved, because a zero value
        // means no pairing has happened.
        if (remoteKey != BigInteger.ZERO) {
            addon.setKeys(credentials.privateKey, credentials.remotePublicKey)
        }
        pairedRelay.onNext(credentials.remotePublicKey == BigInteger.ZERO)
    }

    private fun RequestClient.toClient(): Client = Client(
        id,
        name,
        phone,
        convertBalance(balance),
        totalVisits,
        lastVisit,
        discount,
        email,
        subscribed,
        note,
        customerCode,
        address,
        avatar = avatar
    )

    private fun RequestMoneyFormat.toMoneyFormat(): MoneyFormat = MoneyFormat(
        cashFractionDigits,
        decSeparator,
        grSeparator.symbol,
        grSeparator.first,
        grSeparator.other,
        currency.symbol,
        currency.onTheLeft,
        currency.withSpace,
        minus.onTheLeft,
        minus.beforeCurrency
    )

    /**
     * Sends one email change to the POS and resends it on each new channel until a matching ok
     * response sets confirmed. requestTime doubles as the request id that handleResponse checks.
     */
    private inner class EmailClientUpdate(private val email: String) {
        private var communicationHelper: CommunicationHelper? = null
        @Volatile
        private var pending = false
        private var confirmed = false
        private var requestTime = 0L

        // Attaching the same helper again does nothing. A new helper triggers a resend of the
        // email until the POS has confirmed it.
        fun attach(value: CommunicationHelper?) {
            val old = communicationHelper
            communicationHelper = value

            if (old != communicationHelper && !confirmed) {
                // pending stays true after a socket error or timeout, so an unanswered send's old
                // helper is closed before the email is resent on the new one.
                if (pending) {
                    old?.close()
                }
                value?.apply {
                    sendUpdate()
                }
            }
        }

        fun sendUpdate(): Unit? {
            return communicationHelper?.run {
                val clientId = client.clientId
                requestTime = System.currentTimeMillis()

                send(
                    ClientResponse(
                        "updateClient", deviceID, requestTime, mapOf(
                            "clientId" to clientId,
                            "email" to email
                        ), ResponseResult.INSTANCE.ok
                    ), true, true, object : DisposableSingleObserver<Unit>() {
                        override fun onSuccess(t: Unit) {
                            pending = false
                        }

                        override fun onError(e: Throwable) {
                            // Network failures are not logged and leave pending set, so the next
                            // attach treats the send as still in flight.
                            if (e is SocketTimeoutException || e is SocketException) {

                            } else {
                                Timber.e(e)
                                pending = false
                            }
                        }

                    })

                pending = true
            }
        }

        fun handleResponse(response: UpdateClientRequest) {
            if (response.result == null) {
                return
            }
            // Only a reply to the latest send counts: after a resend, a late reply carrying the
            // earlier timestamp is ignored.
            if (response.requestId != requestTime) {
                return
            }
            if (response.result == ResponseResult.INSTANCE.ok) {
                confirmed = true
            }
        }
    }

    inner class RequestHandler : DisposableObserver<RequestHolder>() {
        override fun onComplete() {

        }

        override fun onError(e: Throwable) {
            Timber.e(e)
        }

        override fun onNext(requestHolder: RequestHolder) {
            // Only a PairingRequest is accepted from an unauthorized sender. Anything else gets
            // unknownCommand and the helper is closed. Request types not listed in the when are
            // accepted but ignored.
            if (requestHolder.request is PairingRequest || requestHolder.isAuthorized) {
                // The helper becomes the active channel only when the sender is authorized and its
                // devId matches the stored paired devId; a pending email update goes out on it.
                // Requests from other devices are still handled but never take over the channel.
                if (requestHolder.isAuthorized && credentialsRepository.credentials().remoteDeviceID == requestHolder.request.devId) {
                    communicationHelper = requestHolder.helper
                    clientUpdate?.attach(communicationHelper)
                }
                when (val request = requestHolder.request) {
                    is PairingRequest -> {
                        pairDevice(requestHolder)
                    }
                    is UpdateReceiptRequest -> {
                        updateReceipt(requestHolder)
                    }
                    is UnpairingRequest -> {
                        unpairDevice(requestHolder)
                    }
                    is UpdateClientRequest -> {
                        updateClient(requestHolder)
                    }
                }
            } else {
                requestHolder.helper.send(
                    StateResponse(ResponseResult.INSTANCE.unknownCommand),
                    false
                )
                requestHolder.helper.close()
            }
        }


    }

    /**
     * Example with equal syncIds: local items [A(1), B(2)], incoming [B'(2), C(3)], deleted ids
     * [1]. B' replaces B, C is appended, then A is removed, giving [B', C]. With a different
     * syncId, the whole receipt is swapped and nothing is merged.
     */
    private fun Receipt.mergeReceipt(m: Receipt) {
        if (m.syncId != syncId) {
            this@PairingManager.receipt = m
            return
        }

        m.receiptItems?.forEach { item ->
            if (receiptItems != null) {
                receiptItems?.run {
                    val index = indexOfFirst { it.syncId == item.syncId }
                    if (index >= 0) {
                        set(index, item)
                    } else {
                        add(item)
                    }
                }
            } else {
                // When the local receipt has no items, it takes the incoming list as is. Later
                // iterations then match each item against itself.
                this.receiptItems = m.receiptItems
            }
        }

        m.deletedReceiptItemsIds?.forEach { itemId ->
            receiptItems?.removeAll { itemId.matchesItemId(it) }
        }

        // Scalar fields are copied as they are, including nulls, so the POS's values always win
        // over local ones.
        this.paymentState = m.paymentState
        this.payments = m.payments
        this.currentPaymentId = m.currentPaymentId
        this.amountTotal = m.amountTotal
        this.outletName = m.outletName
        this.merchName = m.merchName
        this.clientId = m.clientId
        this.diningOption = m.diningOption
        this.earnBonus = m.earnBonus
        this.amountBonus = m.amountBonus
        this.totalTaxes = m.totalTaxes
        this.openReceiptName = m.openReceiptName
        this.setSendType(m.sendType)

        this.amountTips = m.amountTips
    }

    /**
     * Receiver is a deleted id, possibly null. An item matches when its syncId equals it.
     */
    private fun Long?.matchesItemId(item: ReceiptItem): Boolean = item.syncId == this

    fun updateClientEmail(email: String) {
        // The email is applied locally at once, then sent through the current channel, if any. A
        // later channel from RequestHandler attaches it again.
        client = client.copy(email = email)
        val update = EmailClientUpdate(email)
        update.attach(communicationHelper)
        clientUpdate = update
    }

    fun processReceipt(amount: Long) {
        // The local receipt shows the processing state at once, before the tips are sent and
        // whether or not a channel exists.
        receipt.paymentState = "receiptProcessing"
        receiptRelay.onNext(receipt)
        communicationHelper?.apply {
            // Each call makes a new sender, so the sending check inside starts false.
            ApplyTipsSender(amount, this).sendTips()
        }
    }

    private fun pairDevice(requestHolder: RequestHolder) {
        val currentCred = credentialsRepository.credentials()
        when {
            // An empty stored devId means unpaired. The request is kept and its name is shown for
            // the user to confirm, and nothing is sent yet.
            currentCred.remoteDeviceID.isEmpty() -> {
                pendingPairing = requestHolder
                pairingRequestRelay.onNext((requestHolder.request as PairingRequest).name)
            }
            currentCred.remoteDeviceID == (requestHolder.request as PairingRequest).devId -> {
                requestHolder.helper.send(
                    StateResponse(ResponseResult.INSTANCE.alreadyPaired),
                    false
                )
            }
            // This is the complement of the previous branch, so every request from another device
            // is denied while paired.
            currentCred.remoteDeviceID != (requestHolder.request as PairingRequest).devId -> {
                requestHolder.helper.send(
                    StateResponse(ResponseResult.INSTANCE.pairingDenied),
                    false
                )
            }
        }
    }

    /**
     * Does nothing if no pairing request is waiting. On acceptance, this device's id and public
     * key are sent, and credentials are saved only after delivery succeeds, in
     * PairingResponseCallback. Either way the pending request is cleared.
     */
    fun handlePairingConfirmation(accepted: Boolean) {
        pendingPairing?.apply {
            if (accepted) {
                this.helper.send(
                    PairingResponse(
                        (this.request as PairingRequest).requestId,
                        ResponseResult.INSTANCE.ok,
                        deviceId = deviceID,
                        publicKey = addon.getPublicKeyHex(),
                        version = "1.0"
                    ), false,
                    listener = PairingResponseCallback(this, this@PairingManager)
                )
            } else {
                pendingPairing = null
                this.helper.send(
                    StateResponse(ResponseResult.INSTANCE.pairingDenied),
                    false
                )
            }
        }
        pendingPairing = null
    }

    /**
     * Wipes the stored credentials, client and receipt before acknowledging. The client reset
     * reaches stateRelay, but the new empty receipt is not emitted on receiptRelay.
     */
    private fun unpairDevice(requestHolder: RequestHolder) {
        credentialsRepository.clear()
        client = Client()
        receipt = Receipt()

        pairedRelay.onNext(true)
        requestHolder.helper.send(
            unpairingResponse(
                requestHolder.request as UnpairingRequest,
                ResponseResult.INSTANCE.ok,
                deviceID
            ),
            true
        )
    }

    private fun updateClient(requestHolder: RequestHolder) {
        Timber.d("Update client: $client")
        // A null result marks a request from the POS. A non-null result is the POS's reply to an
        // update sent by EmailClientUpdate.
        if ((requestHolder.request as UpdateClientRequest).result == null) {
            val clientObject = (requestHolder.request as UpdateClientRequest).client
            // A client with id 0 and a non-blank email changes only the local email. Any other
            // payload replaces the whole client, or resets it if absent.
            if (clientObject != null && clientObject.id == 0L && !clientObject.email.isNullOrBlank()) {
                client = client.copy(email = clientObject.email)
            } else {
                val newClient = (requestHolder.request as UpdateClientRequest).client?.toClient() ?: Client()
                if (client != newClient) {
                    client = newClient
                    // The new client comes from the POS, so an unconfirmed local email change no
                    // longer applies and is not retried.
                    clientUpdate = null
                }
            }
            // The acknowledgement echoes the request's cmd and requestId with an empty payload.
            requestHolder.helper.send(
                ClientResponse(
                    (requestHolder.request as UpdateClientRequest).cmd, deviceID,
                    (requestHolder.request as UpdateClientRequest).requestId,
                    emptyMap(), ResponseResult.INSTANCE.ok
                ), silent = true
            )
        } else {
            clientUpdate?.handleResponse(requestHolder.request as UpdateClientRequest)
        }
    }

    private fun updateReceipt(requestHolder: RequestHolder): Unit = with(requestHolder) {
        val updateRequest = request as UpdateReceiptRequest

        formatter.moneyFormat = updateRequest.settings.moneyFormat.toMoneyFormat()
        updateRequest.receipt.outletName =
            updateRequest.settings.outletName

        // syncId is compared before the merge, because mergeReceipt replaces receipt when it
        // differs.
        val isClientChanged = updateRequest.receipt.syncId != receipt.syncId

        receipt.mergeReceipt(updateRequest.receipt)
        receiptRelay.onNext(receipt)

        updateRequest.stateInfo?.apply {
            tipsStateRelay.onNext(this)
        }
        darkModeRelay.onNext(updateRequest.settings.theme == DisplayTheme.DARK.value)

        // Example: a receipt with clientId 0 and no email while the local client has id 42 means
        // the client was removed, so the local client is reset.
        val needClientUpdate = isClientChanged ||
                isClientMissing(receipt, client)

        // Example: receipt clientId 42 with email "a@x" and local client 42 with email "b@x" means
        // isEmailChanged is true. The flag is sent only if no local email update is already
        // pending.
        val sendEmail = !needClientUpdate &&
                isEmailChanged(receipt, client)
                && clientUpdate == null

        if (needClientUpdate) {
            clientUpdate = null
            client = Client()
        }

        helper.send(
            ReceiptResponse(
                updateRequest.requestId,
                receipt.receiptItems?.map { it.syncId } ?: listOf(),
                ResponseResult.INSTANCE.ok,
                updateRequest.cmd,
                deviceID,
                sendEmail
            ), silent = true
        )
    }

    private fun isClientMissing(receipt: Receipt, currentClient: Client): Boolean {
        return receipt.clientId == 0L &&
                receipt.sendType.emailOrNull().isNullOrEmpty() &&
                currentClient.clientId != 0L
    }

    private fun isEmailChanged(receipt: Receipt, currentClient: Client): Boolean {
        val sameClient = receipt.clientId == currentClient.clientId
        // A missing email counts as empty, so a client whose email is also empty matches.
        val sameEmail = receipt.sendType.emailOrNull().orEmpty() == currentClient.email
        return !sameClient || !sameEmail
    }

    /**
     * Only the first SendType is read. A null list, an empty list or a null first element give
     * null.
     */
    private fun List<SendType?>?.emailOrNull(): String? {
        return this?.firstOrNull()?.value
    }

    private class PairingResponseCallback(
        private val requestHolder: RequestHolder,
        private val outer: PairingManager
    ) : DisposableSingleObserver<Unit>() {
        override fun onSuccess(t: Unit) {
            with(outer) {
                // Credentials are saved only if the channel is still open after delivery.
                // Otherwise the device stays unpaired even though the POS received the response.
                if (requestHolder.helper.isConnected() && !requestHolder.helper.isClosed()) {
                    pairedRelay.onNext(false)
                    communicationHelper = requestHolder.helper

                    // The POS sends its key as hex. BigInteger throws on a malformed key before
                    // anything is saved.
                    val remotePublicKey =
                        BigInteger((requestHolder.request as PairingRequest).key, 16)
                    credentialsRepository.save(
                        Credential(
                            addon.privateKey,
                            remotePublicKey,
                            (requestHolder.request as PairingRequest).devId
                        )
                    )
                    addon.computeSharedKey(remotePublicKey)
                }
            }
        }

        override fun onError(e: Throwable) {
            if (e !is SocketException && e !is SocketTimeoutException) {
                Timber.e(e)
            }
        }
    }

    fun stateObservable(): Observable<Client> = stateRelay
    fun darkModeObservable(): Observable<Boolean> = darkModeRelay
    /**
     * The pending name is read when this is called, so a subscriber that arrives after the
     * PublishSubject emitted still sees a request awaiting confirmation.
     */
    fun pairingRequestObservable(): Observable<String> =
        Observable.merge(pairingRequestRelay, (pendingPairing?.request as PairingRequest?)
            ?.name
            ?.let { Observable.just(it) } ?: Observable.empty<String>())

    /**
     * Captures the receipt current at call time, then follows later updates. A receipt replaced in
     * between is not replayed.
     */
    fun receiptObservable(): Observable<Receipt> = Observable.just(receipt).concatWith(receiptRelay)
    fun tipsStateObservable(): Observable<TipsState> = tipsStateRelay
    fun pairedObservable(): Observable<Boolean> = pairedRelay
    /**
     * Evaluated once, at call time, from the stored private key rather than the remote key that
     * pairedRelay uses.
     */
    fun isPairedObservable(): Single<Boolean> =
        Single.just(credentialsRepository.credentials().privateKey != BigInteger("0"))

    /**
     * Sends the tip amount once over the given helper, using the send time as the request id.
     */
    private inner class ApplyTipsSender(
        private val tipAmount: Long,
        private val communicationHelper: CommunicationHelper
    ) {
        private var sending: Boolean = false
        private var requestTime: Long = 0

        private fun releaseHelper() {
            communicationHelper.close()
        }

        private fun createCallback(): DisposableSingleObserver<Unit> = object : DisposableSingleObserver<Unit>() {
            override fun onSuccess(t: Unit) {
                sending = false
            }

            override fun onError(e: Throwable) {
                if (e is SocketTimeoutException || e is SocketException) {

                } else {
                    Timber.e(e)
                }
                sending = false
            }
        }

        fun sendTips() {
            // If an earlier send is still unanswered, the helper is closed first and the tips are
            // then sent on that same helper.
            if (sending) {
                releaseHelper()
            }
            requestTime = System.currentTimeMillis()
            communicationHelper.send(
                ApplyTipsResponse(
                    "applyTips", deviceID,
                    requestTime, tipAmount, ResponseResult.INSTANCE.ok
                ),
                true, true, createCallback()
            )
            sending = true
        }
    }
}
