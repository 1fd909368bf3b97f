package injection;

import com.fensaren.phone_app.FireMessageService;

/**
 * Cast target for the service component; Hilt_FireMessageService.inject calls this with the
 * service.
 */
public interface FireMessageServiceInjector {
    void injectFireMessageService(FireMessageService service);
}
