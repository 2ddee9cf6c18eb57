/*
 * Lets a fragment ask its host activity to create shared helpers on demand.
 */
package com.dordetra.ui.fragment;

/**
 * Implemented by the activity that hosts the bookshelf: asked to prepare its helper before the
 * fragment reads it.
 */
public interface FragmentCallback {
    void frameHelper();
}
