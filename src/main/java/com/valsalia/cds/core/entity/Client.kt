package com.valsalia.cds.core.entity

/** The client shown on the send-receipt screen; points are in minor units. */
data class Client(
    val clientId: Long = 0,
    val name: String? = null,
    val phone: String? = null,
    val points: Long = 0,
    val totalVisits: Int = 0,
    val lastVisit: Long = 0,
    val discount: Long = 0,
    val email: String? = "",
    val subscribed: Boolean = false,
    val note: String? = null,
    val customerCode: String? = null,
    val address: String? = null,
    val avatar: String? = null
)

/** A client as the POS sends it; balance is in major units, avatar is Base64 image bytes. */
data class RequestClient(
    val id: Long = 0,
    val name: String? = null,
    val phone: String? = null,
    val balance: Double = 0.0,
    val totalVisits: Int = 0,
    val lastVisit: Long = 0,
    val discount: Long = 0,
    val email: String? = "",
    val subscribed: Boolean = false,
    val note: String? = null,
    val customerCode: String? = null,
    val address: String? = null,
    val avatar: String? = null
)
