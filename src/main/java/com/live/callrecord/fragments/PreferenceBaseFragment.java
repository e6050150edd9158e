package com.live.callrecord.fragments;

import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * Base of the app's preference screens, on the support library's preference fragment.
 */
public abstract class PreferenceBaseFragment extends PreferenceFragmentCompat {
}
