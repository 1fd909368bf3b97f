package com.fensaren.phone_app;

import android.app.Service;

import components.ServiceComponent;

/**
 * Builder of the service component; ServiceComponentManager passes it the service.
 */
public interface ServiceComponentBuilder extends dagger.hilt.android.internal.builders.ServiceComponentBuilder {
    @Override
    ServiceComponentBuilder service(Service service);

    @Override
    ServiceComponent build();
}
