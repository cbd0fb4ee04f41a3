/*
 * Grants fine-location permission, starts KandActivity, and feeds a GPS location through the
 * shadowed LocationManager. It then checks KandActivity's static latitude, longitude and
 * location_defined fields. Finally it calls onLocationChanged directly with null.
 */
package com.calvotor.hodoklr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A location that the device reports reaches KandActivity; a null one changes nothing. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	@Test
	public void reportedLocationReachesTheActivity() {
		EngineLog.clear();
		// These fields are static and outlive earlier tests, so the reset makes the later
		// assertTrue prove that this delivery set it.
		KandActivity.location_defined = false;
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		KandActivity activity = Robolectric.buildActivity(KandActivity.class).setup().get();
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.85);
		fix.setLongitude(2.35);
		Shadows.shadowOf(manager).simulateLocation(fix);
		// The listener is called through the main looper, so the fields change only after this
		// idle.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(KandActivity.location_defined);
		assertEquals(48.85, KandActivity.latitude, 1e-9);
		assertEquals(2.35, KandActivity.longitude, 1e-9);

		activity.onLocationChanged((Location) null);
		assertEquals(48.85, KandActivity.latitude, 1e-9);
		assertTrue(KandActivity.location_defined);
	}
}
