package components;

import com.fensaren.data.delivery.common.service.PollService;
import com.fensaren.data.delivery.common.service.PollServiceInjector;
import com.fensaren.phone_app.FireMessageService;
import dagger.hilt.internal.GeneratedComponent;
import injection.FireMessageServiceInjector;

/**
 * Base of the service component. It implements each service's injector interface, so the cast in
 * each Hilt_X.inject succeeds.
 */
public abstract class ServiceComponent implements FireMessageServiceInjector, PollServiceInjector,
    dagger.hilt.android.components.ServiceComponent, GeneratedComponent {
}
