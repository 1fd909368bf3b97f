package harness

import androidx.test.core.app.ApplicationProvider
import api2.BarTabApi
import api3.ShopApi
import app.api.checkout.CheckoutApi
import app.api.checkout.PaymentDeviceApi
import app.user.api.UserPermissionApi
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.project_common.net.HttpClients
import kotlinx.coroutines.runBlocking

/** The seeded manager logged in with a shift open (ShopSession), and the settlement view models built as the app's component builds them. */
object SettlementSession {
    /** Logs in and starts a shift (one already open stays open); returns the shift's repository. */
    fun openShift(): ChangeScheduleRepository {
        ShopSession.login(ApplicationProvider.getApplicationContext())
        return ShopSession.changeScheduleRepository().also { runBlocking { it.startChangeSchedule(ShopSession.shopId, 0) } }
    }

    /** SettlementViewModel or DeJaVooSettlementViewModel, from the repositories they are built with. */
    fun <T> viewModel(make: (ChangeScheduleRepository, UserRepository, ShopRepository, BarTabRepository, CheckoutRepository) -> T): T {
        val app = ShopSession.app
        return make(ShopSession.changeScheduleRepository(), UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)),
            ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java)),
            BarTabRepository(app, HttpClients.retrofit.create(BarTabApi::class.java)),
            CheckoutRepository(app, HttpClients.retrofit.create(CheckoutApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java)))
    }
}
