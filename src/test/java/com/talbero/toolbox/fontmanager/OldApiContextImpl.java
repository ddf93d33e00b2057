/*
 * A Robolectric shadow of the context implementation that turns off its service-intent check.
 */
package com.talbero.toolbox.fontmanager;

import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The app targets API 8, where a service may be stopped through an implicit intent
 * (FontManagerService.exitApp); Robolectric refuses those for every target.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class OldApiContextImpl extends ShadowContextImpl {

	/**
	 * An empty body accepts every intent, implicit ones included.
	 */
	@Override
	protected void validateServiceIntent(Intent service) {
	}
}
