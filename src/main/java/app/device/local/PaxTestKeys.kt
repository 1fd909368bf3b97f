/*
 * Two top-level string constants, one for an account and one for an IP.
 */
package app.device.local

/**
 * PAX 测试用的键。
 */
val accountKey: String = "key_pax_test_account"
val ipKey: String = "key_pax_test_ip"
