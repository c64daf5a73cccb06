/*
 * Carries the purchase signature check: Enable with an RSA key, or Disable.
 */
package ir.bridavio.poolakey.config

class PaymentConfiguration(val localSecurityCheck: SecurityCheck)
