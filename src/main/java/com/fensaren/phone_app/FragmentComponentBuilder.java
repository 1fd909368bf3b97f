package com.fensaren.phone_app;

import androidx.fragment.app.Fragment;

import components.FragmentComponent;

/**
 * Builder of the fragment component; FragmentComponentManager passes it the fragment.
 */
public interface FragmentComponentBuilder extends dagger.hilt.android.internal.builders.FragmentComponentBuilder {
    @Override
    FragmentComponentBuilder fragment(Fragment fragment);

    @Override
    FragmentComponent build();
}
