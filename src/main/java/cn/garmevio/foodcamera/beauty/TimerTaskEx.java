/*
 * Timer task that, on each tick, posts a listener call onto the handler's thread.
 */
package cn.garmevio.foodcamera.beauty;

import android.os.Handler;

import java.util.TimerTask;

class TimerTaskEx extends TimerTask 
{
	public TimerTaskEx()
	{
	}
	
	@Override
	public void run() 
	{
		// A local copy, so a handler cleared by killTimer between the check and the post cannot be
		// null at the post.
		Handler h = handler;
		if(h != null)
		{
			h.post(new Runnable()
			{
				@Override
				public void run()
				{
					// listener is read when the post runs, so a kill after posting suppresses the
					// call.
					if(listener != null)
						listener.OnTimer();
				}
			});
		}
	}
	
	public Handler handler = null;
	public TimerFactory.OnTimerListener listener = null;
}
