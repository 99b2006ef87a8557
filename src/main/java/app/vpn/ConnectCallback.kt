package app.vpn

/**
 * Receives the server that the quality check picked for the OpenVPN engine.
 */
interface ConnectCallback {
    fun onServerReady(isUdp: Boolean, city: String, user: String, pwd: String, ip: String, port: String)
}
