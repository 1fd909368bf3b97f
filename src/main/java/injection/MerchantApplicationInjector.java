package injection;

import com.fensaren.phone_app.MerchantApplication;

/**
 * Cast target for the application component; Hilt_MerchantApplication.inject calls this with the
 * application.
 */
public interface MerchantApplicationInjector {
    void injectMerchantApplication(MerchantApplication application);
}
