package secret

/**
 * The signing secret of each backend service, by environment ("dev", "production"), for
 * CommonParamsInterceptor. A build for a real backend supplies its own through the
 * "service.secret.<service>.<env>" system properties; without them requests are signed with an
 * empty secret (the backend stand-in does not check signatures).
 */
object ServiceSecrets {
    private val services = listOf(
        "oms", "oms_id", "merchant", "sms", "user", "dishes", "inventory", "experience", "config",
        "delivery", "crm", "message", "distribution", "crm_marketing", "report_package"
    )

    fun getSecretMap(): Map<String, Map<String, String>> = services.associateWith { service ->
        listOf("dev", "production").associateWith { env -> System.getProperty("service.secret.$service.$env", "") }
    }
}
