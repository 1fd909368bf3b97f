/*
 * Lets the fragment component inject a TableFragment instance's dependencies.
 */
package com.fensaren.phone_table.table.fragment;

public interface TableFragmentInjector {
    void injectTableFragment(TableFragment fragment);
}
