package my.Puzzles;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

/**
 * Detects shakes from the accelerometer using only static state, so every caller shares one
 * registration and one listener list. Each event adds the truncated change on every axis to a
 * running total. When a window longer than mInterval ends with a total above 30, all listeners are
 * called in turn and the next window is stretched to 1000 ms. The window after a shake only resets
 * the state and never fires, so it works as a cooldown.
 */
public class ShakeSensor {
	public static interface OnShakeListener {
		public void onShake();
	}
	
	private static Sensor mSensor;
	/**
	 * Duplicates are rejected by indexOf, which uses equals.
	 */
	private static ArrayList<OnShakeListener> listeners = new ArrayList<OnShakeListener>();
	private static SensorManager sensorManager = null;
	private static int mTotalShake = 0;
	private static long mLastTime = 0;
	private static long mInterval = 100;
	/**
	 * True during the cooldown window that follows a shake.
	 */
	private static boolean mTimerFlag = false;
	
	private static float mPreSensorX = 0;
	private static float mPreSensorY = 0;
	private static float mPreSensorZ = 0;
	
	public static void start(Context context) {
		// A non-null sensorManager marks the sensor as registered, so repeated start calls
		// register only once.
		if(sensorManager == null) {
			sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

			mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(sensorListener, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
		}
	}
	
	/**
	 * Only the registration is reset; the running total and the previous readings are kept.
	 */
	public static void stop() {
		if(sensorManager != null) {
			sensorManager.unregisterListener(sensorListener);
			sensorManager = null;
			mSensor = null;
		}
	}
	
	public static void addShakeListener(OnShakeListener l) {
		if(listeners.indexOf(l) == -1) {
			listeners.add(l);
		}
	}
	
	public static void removeShakeListener(OnShakeListener l) {
		int index = listeners.indexOf(l);
		if(index != -1) {
			listeners.remove(index);
		}
	}
	
	static SensorEventListener sensorListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
            float x = event.values[SensorManager.DATA_X];
            float y = event.values[SensorManager.DATA_Y];
            float z = event.values[SensorManager.DATA_Z];

            // Truncating to int drops changes below 1 on each axis, so small jitter adds nothing.
            // Changes of 12.7, 9.3 and 10.5 add 12 + 9 + 10 = 31, which is above 30.
            int ox = (int) Math.abs(x - mPreSensorX);
			int oy = (int) Math.abs(y - mPreSensorY);
			int oz = (int) Math.abs(z - mPreSensorZ);
			
			long currTime = System.currentTimeMillis();
			// After each reset the window starts at the next event rather than at the reset.
			if(mLastTime == 0) {
				mLastTime = currTime;
			}
			mTotalShake += ox;
			mTotalShake += oy;
			mTotalShake += oz;
			if(currTime - mLastTime > mInterval) {
				if(!mTimerFlag) {
					if(mTotalShake > 30) {
						mTimerFlag = true;
						mInterval = 1000;//连续检测时间
			            int len = listeners.size();
			            for(int i = 0;i < len;i++) {
			            	// Listeners run synchronously inside the sensor callback.
			            	listeners.get(i).onShake();
			            }
			            System.out.println("shake!");
					}
				} else {
					mTimerFlag = false;
		            // The total is ignored here, so no shake can fire until this cooldown window
		            // has passed.
		            mInterval = 100;//检测时间
				}
				mLastTime = 0;
				mTotalShake = 0;
			}
			
			mPreSensorX = x;
			mPreSensorY = y;
			mPreSensorZ = z;
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
    
}
