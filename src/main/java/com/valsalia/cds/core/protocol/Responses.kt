/*
 * Holds the reply and request shapes sent to the POS, plus a helper that builds the unpairing
 * reply.
 */
package com.valsalia.cds.core.protocol

/** The display's messages to the POS; Gson writes each as a JSON object with these field names. */
data class StateResponse(val result: String)

data class ScanRequest(val cmd: String, val devId: String, val name: String, val type: String, val ver: String)

/**
 * cmd defaults to "pairing", so callers pass only the pairing fields.
 */
data class PairingResponse(
    val requestId: Long,
    val result: String,
    val deviceId: String,
    val publicKey: String,
    val version: String,
    val cmd: String = "pairing"
)

data class ReceiptResponse(
    val requestId: Long,
    val itemIds: List<Long>,
    val result: String,
    val cmd: String,
    val devId: String,
    val sendEmail: Boolean
)

data class ClientResponse(val cmd: String, val devId: String, val requestId: Long, val client: Map<String, Any?>, val result: String)

data class ApplyTipsResponse(val cmd: String, val devId: String, val requestId: Long, val amount: Long, val result: String)

/**
 * Echoes the request's cmd and requestId with an empty client map, so the unpairing reply shares
 * ClientResponse's shape.
 */
fun unpairingResponse(request: UnpairingRequest, result: String, devId: String) =
    ClientResponse(request.cmd, devId, request.requestId, emptyMap(), result)
