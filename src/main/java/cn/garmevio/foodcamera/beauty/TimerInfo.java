/*
 * Holds one timer's listener, id, interval, Timer, Handler and task for TimerFactory's list.
 */
package cn.garmevio.foodcamera.beauty;

import android.os.Handler;

import java.util.Timer;

class TimerInfo 
{
	public TimerInfo()
	{
	}
	
	public TimerFactory.OnTimerListener listener = null;
	public int interval = 0;
	public int id = 0;
	public Timer timer = null;
	public Handler handler = null;
	public TimerTaskEx timerTask = null;
}
