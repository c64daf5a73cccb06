package ir.bridavio.poolakey.config

// Enable: check each purchase's signature with this base64 X.509 RSA key.
sealed class SecurityCheck {
    class Enable(val rsaPublicKey: String) : SecurityCheck()

    object Disable : SecurityCheck()
}
