/*
 * Runs repeating callbacks by pairing a java.util.Timer with an Android Handler, so each tick is
 * posted back to the thread that called setTimer. setTimer returns an id kept in a shared static
 * list, and killTimer with that id stops the timer and drops its entry.
 */
package cn.garmevio.foodcamera.beauty;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Timer;

public class TimerFactory 
{
	static public int setTimer(OnTimerListener listener, int ms)
	{
		int id = -1;

		// Returns -1 without scheduling for a null listener or a non-positive interval.
		if(listener != null && ms > 0)
		{
			TimerInfo info = new TimerInfo();
			info.listener = listener;
			info.interval = ms;
			info.id = mIdCount;

			// Handler binds to the calling thread's Looper, so setTimer must run on a thread that
			// has one.
			info.handler = new Handler();
			info.timer = new Timer();
			info.timerTask = new TimerTaskEx();
			info.timerTask.handler = info.handler;
			info.timerTask.listener = info.listener;

			info.timer.schedule(info.timerTask, ms, ms);
			mIdCount = (mIdCount + 1) % Integer.MAX_VALUE;

			mTimers.add(info);

			id = info.id;
		}

		return id;
	}

	static public void killTimer(int id)
	{
		if(id >= 0)
		{
			for(int i = 0, len = mTimers.size(); i < len; i++)
			{
				TimerInfo info = mTimers.get(i);

				if(info.id == id)
				{
					if(info.timer != null)
					{
						info.timer.cancel();

						info.timerTask.cancel();

						// With these cleared, a tick already posted to the handler finds a null
						// listener and does nothing.
						info.timerTask.listener = null;
						info.timerTask.handler = null;

						info.timer = null;

						info.listener = null;
						info.id = -1;
					}
					mTimers.remove(i);

					break;
				}
			}
		}
	}

	static private int mIdCount = 1;
	static private ArrayList<TimerInfo> mTimers = new ArrayList<TimerInfo>();

	public interface OnTimerListener
	{
		public void OnTimer();
	}
}
