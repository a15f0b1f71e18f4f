package network

/** An HTTP answer: its status code and body text. */
class NetworkResponse(val status: Int, val body: String)
