/*
 * Builds a new one-element TrustManager array on each call, holding an anonymous X509TrustManager
 * whose client and server check methods have empty bodies and return without throwing, and whose
 * getAcceptedIssuers returns an empty array.
 */
package tv.belsario.sdkutils

import java.security.cert.X509Certificate

import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

object CertificateUtils {
    fun getDefaultTrustManagers(): Array<TrustManager> {
        return arrayOf<TrustManager>(
            object : X509TrustManager {
                override fun getAcceptedIssuers(): Array<X509Certificate?> {
                    return arrayOfNulls<X509Certificate>(0)
                }

                override fun checkClientTrusted(
                    certs: Array<X509Certificate>,
                    authType: String
                ) {
                }

                override fun checkServerTrusted(
                    certs: Array<X509Certificate>,
                    authType: String
                ) {
                }
            })
    }
}
