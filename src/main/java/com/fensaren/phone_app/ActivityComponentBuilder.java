package com.fensaren.phone_app;

import android.app.Activity;

import components.ActivityComponent;

/**
 * Builder of the activity component; ActivityComponentManager passes it the activity.
 */
public interface ActivityComponentBuilder extends dagger.hilt.android.internal.builders.ActivityComponentBuilder {
    @Override
    ActivityComponentBuilder activity(Activity activity);

    @Override
    ActivityComponent build();
}
