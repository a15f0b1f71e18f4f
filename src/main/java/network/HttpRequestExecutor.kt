package network

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * Runs SDK requests over HttpURLConnection on the IO dispatcher: a POST when there is a body,
 * otherwise a GET.
 */
object HttpRequestExecutor {

    suspend fun execute(
        client: NetworkClient,
        url: String,
        body: String? = null,
        headers: Map<String, String> = emptyMap()
    ): NetworkResponse = withContext(Dispatchers.IO) {
        val connection = URL(url).openConnection() as HttpURLConnection
        // The request runs apart from this call, so a cancelled call (a timeout) stops waiting at once:
        // the connection is then closed, and what the abandoned request throws goes nowhere.
        val request = CoroutineScope(Dispatchers.IO).async {
            // Timeouts come from the client; per-call headers are applied over the client's, so
            // same-named ones win.
            connection.connectTimeout = client.timeoutMs
            connection.readTimeout = client.timeoutMs
            (client.headers + headers).forEach { (name, value) -> connection.setRequestProperty(name, value) }
            // Without a body no method is set, so HttpURLConnection's default GET applies.
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            val status = connection.responseCode
            // Status 400 and above reads the error stream, which may be null; a missing body
            // becomes an empty string.
            val stream = if (status < 400) connection.inputStream else connection.errorStream
            NetworkResponse(status, stream?.bufferedReader()?.use { it.readText() } ?: "")
        }
        try {
            request.await()
        } finally {
            connection.disconnect()
        }
    }

    /** A failed connection is an unsuccessful answer carrying the error text. */
    suspend fun execute(timeoutSeconds: Int, client: NetworkClient, url: String, body: String?): ApiResponse =
        try {
            // Seconds become milliseconds: 15 gives a 15000 ms timeout.
            val response = execute(NetworkClient(client.headers, timeoutSeconds * 1000), url, body)
            // Only 2xx counts as success; redirects and errors do not.
            ApiResponse(response.status in 200..299, response.body)
        } catch (e: IOException) {
            // Only IOException becomes a failed answer; other exceptions propagate.
            ApiResponse(false, e.toString())
        }
}
