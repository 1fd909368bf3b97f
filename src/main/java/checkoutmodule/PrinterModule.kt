package checkoutmodule

import app.api.checkout.CheckoutApi
import app.api.checkout.PaymentDeviceApi
import com.fensaren.project_common.net.HttpClients

class PrinterModule {

    /**
     * Each call creates a new CheckoutApi proxy from the HttpClients Retrofit.
     */
    fun provideCheckoutApi(): CheckoutApi {
        return HttpClients.retrofit.create(CheckoutApi::class.java)
    }

    /**
     * The payment-device endpoints live on the Pay domain, so this proxy comes from ghlPayRetrofit.
     */
    fun provideCheckoutCommonApi(): PaymentDeviceApi {
        return HttpClients.ghlPayRetrofit.create(PaymentDeviceApi::class.java)
    }
}
