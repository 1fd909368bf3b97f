package com.fensaren.phone_app;

import components.ActivityRetainedComponent;

import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

/**
 * Builder of the retained component; ActivityRetainedComponentManager calls it once per retained
 * activity scope.
 */
public interface ActivityRetainedComponentBuilder extends dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
    /**
     * Nothing in this graph binds the retained SavedStateHandle, so the holder is not kept.
     */
    @Override
    default ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
        return this;
    }

    @Override
    ActivityRetainedComponent build();
}
