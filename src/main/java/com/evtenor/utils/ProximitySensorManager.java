/*
 * Changes audio routing based on the proximity sensor. When something is near, the audio manager
 * goes into communication mode with the speakerphone off; when it is far, normal mode returns with
 * the speakerphone on. enable registers this object as the listener. disable either unregisters at
 * once or, when asked to wait while the last reading was near, sets a flag so that the next far
 * reading unregisters. Unregistering always resets routing to the far state.
 */
package com.evtenor.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;

import com.evtenor.HFApplication;

/**
 * 语音播放时的距离感应：贴近耳朵改用听筒，离开改回扬声器
 */
public class ProximitySensorManager implements SensorEventListener {

	private final SensorManager sensorManager = (SensorManager) HFApplication.getContext()
			.getSystemService(Context.SENSOR_SERVICE);
	private final AudioManager audioManager = (AudioManager) HFApplication.getContext()
			.getSystemService(Context.AUDIO_SERVICE);
	private boolean near;
	private boolean disableWhenFar;

	/**
	 * 打开距离感应器
	 */
	public void enable() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if (sensor != null) {
			// The flag is cleared so that a deferred disable left over from an earlier session
			// cannot end this one on its first far reading.
			disableWhenFar = false;
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * 关闭距离感应器；waitForFarState 为 true 且正贴近时，等离开后再关
	 */
	public void disable(boolean waitForFarState) {
		if (waitForFarState && near) {
			disableWhenFar = true;
		} else {
			unregister();
		}
	}

	private void unregister() {
		sensorManager.unregisterListener(this);
		setNear(false);
	}

	private void setNear(boolean isNear) {
		near = isNear;
		audioManager.setMode(isNear ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(!isNear);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// A reading below the sensor's maximum range counts as near; a reading equal to the
		// maximum counts as far.
		boolean isNear = event.values[0] < event.sensor.getMaximumRange();
		// With a deferred disable pending, a far reading unregisters, and unregister itself
		// restores the far routing.
		if (!isNear && disableWhenFar) {
			unregister();
		} else {
			setNear(isNear);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
