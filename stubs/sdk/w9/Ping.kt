// Stand-in for the ICMP ping library the code imports as w9.* (not served): one echo per execute, sent through InetAddress.isReachable.
package w9

import java.io.IOException
import java.net.InetAddress
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PingRequest(val size: Int = 56, val timeoutMillis: Int = 3000)

class PingService {
    class PingReply(val address: InetAddress, val result: PingResult)

    sealed class PingResult {
        class PingSuccess(val bytes: Int, val time: Long) : PingResult()
        class PingFailure(val reason: String) : PingResult()
    }

    class Errors {
        class PingException(message: String) : Exception(message)
    }

    object PingExecutor {
        suspend fun execute(request: PingRequest, host: String): PingReply = withContext(Dispatchers.IO) {
            val address = try {
                InetAddress.getByName(host)
            } catch (e: UnknownHostException) {
                throw Errors.PingException("Unknown host $host")
            }
            val start = System.nanoTime()
            val reached = try { address.isReachable(request.timeoutMillis) } catch (e: IOException) { false }
            // Bytes echoes the requested size, which is never sent: isReachable uses ICMP only
            // when privileged, else a TCP probe to port 7.
            val result = if (reached) PingResult.PingSuccess(request.size, (System.nanoTime() - start) / 1_000_000)
            else PingResult.PingFailure("no reply within ${request.timeoutMillis} ms")
            PingReply(address, result)
        }
    }
}
