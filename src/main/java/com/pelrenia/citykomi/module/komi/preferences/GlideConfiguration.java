/*
 * Registers as a Glide module that changes nothing: both hooks are empty, so Glide keeps its
 * default builder options and its default component registry.
 */
package com.pelrenia.citykomi.module.komi.preferences;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;

/**
 * Glide configuration class
 */
public class GlideConfiguration implements GlideModule {
	@Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    	// nothing to do
    }
}
