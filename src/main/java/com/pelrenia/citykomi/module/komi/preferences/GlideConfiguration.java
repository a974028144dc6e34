package com.pelrenia.citykomi.module.komi.preferences;

import android.content.Context;

import unnamed.f;
import unnamed.g;
import unnamed.gg;
import unnamed.k;

/**
 * Glide configuration class
 */
public class GlideConfiguration implements gg {
	/**
	 * Both hooks are empty, so this class changes nothing in the builder or registry.
	 */
	@Override
    public void a(Context context, g builder) {
    }

    @Override
    public void a(Context context, f glide, k registry) {
    	// nothing to do
    }
}
