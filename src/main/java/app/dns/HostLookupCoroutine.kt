/*
 * Resolves a host name for an ExchangeContext and reports the addresses or an error code to that
 * context, so the coroutine itself only ever completes with Unit. On API 29 and above with a known
 * network, it queries through DnsResolverCompat. The callback-based query is joined to a
 * cancellable continuation, and one CancellationSignal is shared by coroutine cancellation and the
 * exchange's cancel hook. In every other case it does a blocking InetAddress.getAllByName lookup.
 * invoke builds a fresh instance through create and starts it; label 1 marks a resume after the
 * async query.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.dns

import android.net.DnsResolver
import android.net.Network
import android.os.Build
import android.os.CancellationSignal
import android.util.Log
import app.callback.CancelCallback
import app.compat.DnsResolverCompat
import app.transport.LocalDnsTransport
import io.nekohasekai.libbox.ExchangeContext
import java.net.InetAddress
import java.net.UnknownHostException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MODE_CANCELLABLE
import kotlinx.coroutines.asExecutor
import kotlin.jvm.functions.Function2

class HostLookupCoroutine(
    val network: Network?,
    val transport: LocalDnsTransport,
    val exchangeContext: ExchangeContext,
    val networkType: String,
    val host: String,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    companion object {
        private const val TAG = "LocalDNSTransport"
    }

    var label = 0

    /**
     * The scope argument is only cast; create does not keep it.
     */
    override fun invoke(scope: Any?, completion: Any?): Any? =
        (create(scope as CoroutineScope, completion as Continuation<*>) as HostLookupCoroutine).invokeSuspend(Result.success(Unit))

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        HostLookupCoroutine(network, transport, exchangeContext, networkType, host, completion as Continuation<Any?>)

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> result.getOrThrow()
            1 -> {
                result.getOrThrow()
                // By the time of this resume, the callback has already reported the answer to the
                // exchange context, so only Unit is left to return.
                return Unit
            }
            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        if (Build.VERSION.SDK_INT >= 29 && network != null) {
            label = 1
            // The continuation wraps the intercepted continuation, so the callback's resume is
            // dispatched rather than run inline on the resolver thread.
            val continuation = CancellableContinuationImpl<Unit>(intercepted(), MODE_CANCELLABLE)
            // Cancellability must be set up before invokeOnCancellation is called, so that
            // cancelling the job reaches the registered listener.
            continuation.initCancellability()
            val cancellationSignal = CancellationSignal()
            continuation.invokeOnCancellation(CancellationListener(1, cancellationSignal))
            // Giving the exchange context a callback that holds the same signal lets a cancel from
            // either side reach the pending query.
            exchangeContext.onCancel(CancelCallback(4, cancellationSignal))
            val dnsResultCallback = DnsResultCallback(exchangeContext, continuation, 1)
            // "4" asks for A records, "6" for AAAA records; anything else queries without a record type
            val recordType: Int? = when {
                networkType.endsWith("4") -> DnsResolver.TYPE_A
                networkType.endsWith("6") -> DnsResolver.TYPE_AAAA
                else -> null
            }
            // A networkType ending in neither digit, such as "ip", leaves recordType null and
            // takes the untyped query.
            if (recordType != null) {
                // Passing the Dispatchers.IO executor makes the resolver deliver its callback on
                // IO threads.
                DnsResolverCompat.queryType(DnsResolver.getInstance(), network, host, recordType, Dispatchers.IO.asExecutor(), cancellationSignal, dnsResultCallback)
            } else {
                DnsResolverCompat.query(DnsResolver.getInstance(), network, host, Dispatchers.IO.asExecutor(), cancellationSignal, dnsResultCallback)
            }
            // If the callback already resumed the continuation, the result is ready and the call
            // returns without suspending.
            if (continuation.getResult() === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            return Unit
        }
        // Without DnsResolver (API < 29) or without a network, fall back to the system resolver
        return try {
            // mapNotNull drops addresses that have no textual form; two addresses become one
            // newline-separated string.
            val addresses = InetAddress.getAllByName(host).mapNotNull { it.hostAddress }
            exchangeContext.success(addresses.joinToString("\n"))
            Unit
        } catch (_: UnknownHostException) {
            // An unknown host is reported as code 3, which is kept apart from code 2, used for
            // every other exception.
            exchangeContext.errorCode(3)
            Unit
        } catch (error: Exception) {
            Log.w(TAG, "lookup fallback failed for $host", error)
            exchangeContext.errorCode(2)
            Unit
        }
    }
}
