/*
 * Holds a bitmap together with its picW and picH dimensions.
 */
package my.Puzzles;

import android.graphics.Bitmap;

public class SpliceBmp
{
	public Bitmap bmp;
	public int picW;
	public int picH;
}
