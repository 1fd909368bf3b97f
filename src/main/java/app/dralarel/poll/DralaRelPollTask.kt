/*
 * Polls one delivery platform's order endpoints for the shop in shopId, each poll on its own
 * interval in milliseconds passed to launchPoll. All polls share one repository, built lazily on
 * first access. The open-status poll writes pollingEnabled and serviceAbnormal. The ongoing and
 * awaiting-acceptance polls read pollingEnabled and make no request while it is false. Poll blocks
 * read shopId when they run, so setStatus changes the shop for later ticks.
 */
package app.dralarel.poll

import app.delivery.token.DeliveryTokenStore
import app.event.PlatformEventBus
import app.interceptor.CommonParamsInterceptor
import app.interceptor.DynamicUrlInterceptor
import app.log.TidInterceptor
import app.network.ApiClientFactory
import app.polling.PollTask
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.go_food.DralaRelRepository
import com.fensaren.data.delivery.go_food.DralaRelService
import com.fensaren.data.delivery.go_food.DralaRelUserManager
import com.fensaren.data.delivery.go_food.model.OrderType
import com.fensaren.project_common.net.HttpClients
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor

/**
 * shopId is a var so that setStatus can replace it, and the default scope runs poll coroutines on
 * Dispatchers.Default.
 */
class DralaRelPollTask(
    private var shopId: String, override val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)
) : PollTask {

    private val polls = mutableListOf<Job>()

    override val tasksName: String
        get() = Platform.dralarel.name

    /**
     * This is true only while both the shared token and this platform's delivery token are valid,
     * whether or not any poll job exists.
     */
    override val isRunning: Boolean
        get() = TokenManager.isTokenValid() && DeliveryTokenStore.isValid(Platform.dralarel)

    override val jobs: MutableList<Job>
        get() = polls

    override val isCanceled: Boolean
        get() = super.isCanceled

    /**
     * This cancels the whole scope rather than only the listed jobs, so every coroutine launched
     * in it stops, and later launches in the same scope start already cancelled.
     */
    override fun clearJobs() {
        scope.cancel()
    }

    override fun cancel() {
        startOpenStatusPoll()
        startToAcceptListPoll()
        startOnGoingListPoll()
        startUnFulfilledListPoll()
        startHistoryListPoll()
        startDetailPoll()
    }

    override fun setStatus(s: String) {
        shopId = s
    }

    /**
     * It starts false, so the gated polls make no request until an open-status tick sees the
     * status "OPEN".
     */
    private var pollingEnabled = false
    private var serviceAbnormal = false
    /**
     * Because it starts at 0, the first open-status tick runs the platform status check, since now
     * minus 0 is more than 300000 ms.
     */
    private var lastStatusCheck = 0L

    // region 数据源仓库
    private val repository : DralaRelRepository by lazy {
        val interceptors = listOf<Interceptor>(
            DynamicUrlInterceptor(),
            CommonParamsInterceptor(),
            TidInterceptor(Platform.dralarel.name),
            // The setting "delivery.base.url" points the delivery platform's own hosts at another server (e.g. this machine).
            Interceptor { chain ->
                val to = System.getProperty("delivery.base.url")?.toHttpUrlOrNull()
                val url = chain.request().url
                // The request goes on unchanged when the property is unset or cannot be parsed, or
                // when the host matches neither suffix. Otherwise it keeps its path and query and
                // takes the property's scheme, host and port.
                chain.proceed(if (to == null || !(url.host.endsWith("gojekapi.com") || url.host.endsWith("gobiz.co.id"))) chain.request()
                else chain.request().newBuilder().url(url.newBuilder().scheme(to.scheme).host(to.host).port(to.port).build()).build())
            }
        )
        DralaRelRepository(
            ApiClientFactory(HttpClients.getApiBaseUrl(), interceptors).retrofit.create(DralaRelService::class.java)
        )
    }

    // 详情同步 - 60s
    fun startDetailPoll() {
        launchPoll(60000){
            repository.querySyncOrderList(shopId = shopId)
            true
        }
    }

    // 历史订单 - 60s
    fun startHistoryListPoll() {
        launchPoll(60000) {
            repository.requestAndPushOrderList(shopId = shopId, orderType = OrderType.COMPLETED)
            true
        }
    }

    // 正在进行中订单 - 40s
    fun startOnGoingListPoll(){
        launchPoll(40000) {
            if (pollingEnabled){
                repository.requestAndPushOrderList(shopId = shopId, orderType = OrderType.ONGOING)
                true
            }else{
                false
            }

        }
    }

    // 平台状态 - 60s
    fun startOpenStatusPoll(){
        launchPoll(60000) {
            val now = System.currentTimeMillis()
            // 5 * 60 * 1000 = 300000 ms, so the check is due once more than five minutes have
            // passed since lastStatusCheck.
            val isServiceCheckDue = now - lastStatusCheck > 5 * 60 * 1000
            if (isServiceCheckDue) {
                val serviceRes = repository.getDeliveryPlatformStatus()
                // A failed call changes nothing. For each item of this platform, "close" marks the
                // service abnormal and any other status marks it normal, so when several items
                // match, the last one decides.
                serviceRes.onSuccess { result ->
                    val data = result.data
                     data?.items?.filter {
                        it.platform == Platform.dralarel.name
                    }?.forEach{
                        if(it.status == "close"){
                            serviceAbnormal = true
                            PlatformEventBus.events().emit("event_platform_service_status_abnormal")
                        }else{
                            serviceAbnormal = false
                            PlatformEventBus.events().emit("event_platform_service_status_normal")
                        }
                    }

                }
            }
            // Returning here leaves lastStatusCheck unchanged, so the platform status is queried
            // again on every tick until it reports normal.
            if (serviceAbnormal){
                pollingEnabled = false
                return@launchPoll true
            }

            lastStatusCheck = System.currentTimeMillis()
            val res = repository.openStatus()
            // A null open_status, or any status other than "OPEN", turns pollingEnabled off, and a
            // failed call keeps the earlier value.
            res.onSuccess { data ->
                pollingEnabled = data.open_status?.status == "OPEN"
            }
            true
        }
    }

    fun startToAcceptListPoll() {
        // This is checked only once, when the poll is started, and if acceptance is not allowed
        // then, this call launches no poll.
        val canAccept = DralaRelUserManager.canAcceptOrder()
        if (!canAccept) return
        launchPoll(30_000) {
            if (pollingEnabled) {
                repository.requestAndPushOrderList(shopId = shopId, orderType = OrderType.AWAITING_ACCEPTANCE)
                true
            } else {
                false
            }
        }
    }

    fun startUnFulfilledListPoll() {
        launchPoll(30_000){
            repository.requestAndPushOrderList(shopId = shopId, orderType = OrderType.UNFULFILLED)
            true
        }
    }

}
