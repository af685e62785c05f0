/*
 * Shows an animated GIF full screen. onCreate installs a black GifView that closes the page on
 * tap. A background thread then gets a local file for the URL through AsyncLoadImageService and
 * decodes it as a Movie. The result comes back on the UI thread: failure shows a toast and
 * finishes, success starts playback.
 */
package cn.garmevio.foodcamera.blog.stgif;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import cn.garmevio.foodcamera.blog.util.AsyncLoadImageService;

/**
 * 动态图：downloads the GIF at the URL of extra "gifPathTranslate" and plays it, scaled to fit the
 * screen; a tap closes the page.
 */
public class GifActivity extends Activity {

	private GifView gifView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gifView = new GifView(this);
		gifView.setBackgroundColor(Color.BLACK);
		gifView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(gifView);

		final String url = getIntent().getStringExtra("gifPathTranslate");
		new Thread() {
			@Override
			public void run() {
				Movie movie = null;
				try {
					// Fetching and decoding stay off the UI thread; any exception leaves movie
					// null, which takes the failure path.
					movie = Movie.decodeFile(new AsyncLoadImageService(GifActivity.this).getUri(url));
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Movie result = movie;
				// Views may only be touched on the UI thread, so the result is posted there.
				runOnUiThread(new Runnable() {
					public void run() {
						if (result == null) {
							Toast.makeText(GifActivity.this, "动态图加载失败", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							gifView.setMovie(result);
						}
					}
				});
			}
		}.start();
	}

	/** Draws the frame of the movie that belongs to the time since it started. */
	private static class GifView extends View {
		private Movie movie;
		private long start;

		GifView(Context context) {
			super(context);
		}

		void setMovie(Movie movie) {
			this.movie = movie;
			// Playback time starts when the movie arrives, so drawing begins at the first frame.
			start = SystemClock.uptimeMillis();
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
				return;
			}
			// A zero duration would break the modulo below, so 1000 ms is used instead. For
			// example, 2500 ms elapsed with a 1000 ms duration gives frame time 500.
			int duration = movie.duration() > 0 ? movie.duration() : 1000;
			movie.setTime((int) ((SystemClock.uptimeMillis() - start) % duration));
			// For a 200x100 GIF in a 1080x1920 view, scale is min(5.4, 19.2) = 5.4. The translate
			// then centres it at (0, 690).
			float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
			canvas.save();
			canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
			canvas.scale(scale, scale);
			movie.draw(canvas, 0, 0);
			canvas.restore();
			// Requesting another draw at once is what keeps the animation running.
			invalidate();
		}
	}
}
