// Stand-in for the crypto engine factory interface that MediaServiceHub implements.
package f2

import java.security.Provider

interface CryptoFactory {
    fun createInstance(algorithm: String, provider: Provider?): Any
}
