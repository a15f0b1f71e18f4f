package network

/** An API answer: whether it succeeded, and its body or the error text. */
class ApiResponse(val isSuccess: Boolean, val body: String)
