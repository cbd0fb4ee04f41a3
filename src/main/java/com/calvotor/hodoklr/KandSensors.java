/*
 * Feeds accelerometer readings to the kernel at a fixed rate. Sensor callbacks store the latest
 * scaled values, and one scheduled thread passes them to GyroUpdateHandler. setContext must run
 * before construction because the manager field reads appContext, and setKernel must run before
 * the first tick.
 */
package com.calvotor.hodoklr;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class KandSensors implements SensorEventListener, Runnable
{
	private static Context appContext = null;
	private static Kernel ker = null;
	private static int anti_spam = 0;
	private ScheduledExecutorService scheduler = null;
	private SensorManager manager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
	private float dx, dy, dz;

	public KandSensors(int freq)
	{
		manager.registerListener(this,
							manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
							SensorManager.SENSOR_DELAY_GAME);
		scheduler = Executors.newScheduledThreadPool(1);
		// The period is in microseconds, so freq 50 gives 20000, and freq must not be zero.
		scheduler.scheduleAtFixedRate( this, 1000000 / freq , 1000000 / freq , TimeUnit.MICROSECONDS );
		dx = 1.0f;
		dy = 1.0f;
		dz = 1.0f;
	}

	public static void setContext(Context context)
	{
		appContext = context;
	}
	
	public static void setKernel(Kernel kernel)
	{
		ker = kernel;
	}
	
	public void onSensorChanged(SensorEvent event)
	{
		// Dividing by standard gravity and negating turns a resting reading of 9.8 into about -1.
		dx = - event.values[0] / SensorManager.GRAVITY_EARTH;
		dy = - event.values[1] / SensorManager.GRAVITY_EARTH;
		dz = - event.values[2] / SensorManager.GRAVITY_EARTH;
	}

	public void run()
	{
		if ( ker.GyroUpdateHandler(dx, dy, dz) )
		{
			try
			{
				// A true result stalls the single scheduler thread for a second. Fixed-rate runs
				// never overlap, so later ticks start late.
				Thread.sleep(1000L);
			}
			catch (Exception e)
			{
				Log.e("KERNEL", "Sensors Thead.sleep Exception: "+e.getMessage() );
			}
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
