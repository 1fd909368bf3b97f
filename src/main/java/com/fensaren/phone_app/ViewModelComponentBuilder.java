package com.fensaren.phone_app;

import androidx.lifecycle.SavedStateHandle;

import components.ViewModelComponent;

import dagger.hilt.android.ViewModelLifecycle;

/**
 * Builder of the view model component; HiltViewModelFactory passes it the view model's
 * SavedStateHandle and lifecycle.
 */
public interface ViewModelComponentBuilder extends dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
    @Override
    ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle);

    /**
     * No binding in this graph is view-model scoped, so the lifecycle is not kept.
     */
    @Override
    default ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
        return this;
    }

    @Override
    ViewModelComponent build();
}
