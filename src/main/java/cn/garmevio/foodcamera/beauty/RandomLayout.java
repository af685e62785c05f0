/*
 * Splits a mWidth by mHeight area into randomly sized, roughly square rectangles separated by
 * mSpace-pixel gaps. Each call picks either rows cut into cells or columns cut into cells. It
 * computes cumulative edge positions with getRandomRowPoints or getRandomColPoints and turns each
 * pair of edges into a Rect. Width and height must be set before a layout is made, and getStyle
 * reports which orientation the last layout used.
 */
package cn.garmevio.foodcamera.beauty;

import android.graphics.Rect;

import java.util.ArrayList;

public class RandomLayout 
{
	/**
	 * Bounds on a random cell side, before gaps; the count overload of createRandomLayout
	 * overwrites both.
	 */
	private int mMaxSize = 300;
	private int mMinSize = 100;

	private int mWidth = 0;
	private int mHeight = 0;

	private int mSpace = 3;
	/**
	 * Ratio limiting how far a cell's side may differ from its row height or column width, which
	 * keeps cells near square.
	 */
	private float mMinScale = 0.75f;

	private String mLayoutStyle;

	/**
	 * Derives a target side from the area per cell: with 600x800 and count 4, 480000/4 = 120000
	 * and the side is 346, so sizes range from 230 to 519. count must be above zero. It tries up
	 * to 100 random layouts and returns the first with exactly count rects, or the last attempt if
	 * none matches.
	 */
	public ArrayList<Rect> createRandomLayout(int count)
	{
		ArrayList<Rect> rectArray = null;

		int totalArea = mWidth * mHeight;
		int preArea = totalArea / count;
		int size = (int) Math.sqrt(preArea);

		mMaxSize = (int) (size * 1.5);
		mMinSize = (int) (size / 1.5);

		// Only the width caps mMaxSize; the height does not.
		if(mMaxSize > mWidth)
			mMaxSize = mWidth;
		for(int i = 0; i < 100; i++)
		{
			rectArray = this.createRandomLayout();

			if(rectArray.size() == count)
				break;
		}

		return rectArray;
	}

	/**
	 * Style 0 cuts the height into rows and each row into cells; style 1 cuts the width into
	 * columns and each column into cells.
	 */
	public ArrayList<Rect> createRandomLayout()
	{
		ArrayList<Rect> rectArray = new ArrayList<Rect>();

		int sx = mSpace;
		int sy = mSpace;

		int ex = 0;
		int ey = 0;

		int rectId = 0;

		int randStyle = getLayoutStyle();

		mLayoutStyle = randStyle == 1 ? "v" : "h";

		// 水平布局
		if(randStyle == 0)
		{
			ArrayList<Integer> rnArray = getRandomRowPoints(mMinSize, mMaxSize);

			int rowlen = rnArray.size();

			for(int i = 0; i < rowlen; i++)
			{
				// Each cell spans from the previous edge to the next edge minus mSpace, which
				// leaves the gap after it; the first cell starts at mSpace.
				int startY = sy;
				sy = (int)(rnArray.get(i));
				ey = sy - mSpace;
				sx = mSpace;

				int gH = (ey - startY);
				// For a 300-pixel row, cells may be 225 to 400 wide, then clamped into the global
				// min and max.
				int minSize = (int)(gH * mMinScale);
				if(minSize < mMinSize)
					minSize = mMinSize;
				int maxSize = (int)(gH / mMinScale);

				if(maxSize > mMaxSize)
					maxSize = mMaxSize;

				ArrayList<Integer> cnArray = getRandomColPoints(minSize, maxSize);

				int collen = cnArray.size();

				for(int j = 0; j < collen; j++)
				{
					Rect rt = new Rect();
					rt.top = startY;
					rt.bottom = ey;
					rt.left = sx;
					sx = (int)(cnArray.get(j));
					rt.right = sx - mSpace;

					rectArray.add(rt);

					rectId += 1;
				}
			}
		}
		else if(randStyle == 1)
		{
			// Mirror of the row branch with the axes swapped.
			ArrayList<Integer> cnArray = getRandomColPoints(mMinSize, mMaxSize);

			int collen = cnArray.size();
			for(int i = 0; i < collen; i++)
			{
				int startX = sx;
				sx = (int)(cnArray.get(i));
				ex = sx - mSpace;
				sy = mSpace;

				int gW = (ex - startX);
				int minSize = (int)(gW * mMinScale);
				if(minSize < mMinSize)
					minSize = mMinSize;
				int maxSize = (int)(gW / mMinScale);

				if(maxSize > mMaxSize)
					maxSize = mMaxSize;

				ArrayList<Integer> rnArray = getRandomRowPoints(minSize, maxSize);

				int rowlen = rnArray.size();

				for(int j = 0; j < rowlen; j++)
				{
					Rect rt = new Rect();
					rt.left = startX;
					rt.right = ex;
					rt.top = sy;
					sy = (int)(rnArray.get(j));
					rt.bottom = sy - mSpace;

					rectArray.add(rt);

					rectId += 1;

				}

			}
		}


		return rectArray;
	}

	/**
	 * Returns cumulative bottom edges, each a random size plus mSpace past the previous one, with
	 * the last equal to mHeight.
	 */
	private ArrayList<Integer> getRandomRowPoints(int minSize, int maxSize)
	{
		ArrayList<Integer> array = new ArrayList<Integer>();

		int sumSize = 0;

		while(sumSize < mHeight)
		{
			sumSize += random(minSize, maxSize) + mSpace;
			
			// On overshoot the final edge snaps to mHeight. If the strip left after the last edge
			// is under mMinSize, it is spread over the existing edges instead of making a thin
			// row. With edges 300 and 600, height 800 and mMinSize 230, the 200 left gives 100
			// each, so the edges become 400 and 800.
			if(sumSize > mHeight)
			{
				sumSize = mHeight;
				if(array.size() > 0)
				{
					int diffSize = mHeight - array.get(array.size() - 1);

					if(diffSize < mMinSize)
					{
						int averSize = diffSize / array.size();

						int len = array.size();

						for(int i = 0; i < len; i++)
						{
							if(i == (len - 1))
								array.set(i, mHeight);
							else
								array.set(i, array.get(i) + (i+1) * averSize);
						}
						break;
					}
				}
			}
			array.add(sumSize);
		}

		return array;
	}

	/**
	 * Same algorithm as getRandomRowPoints, along the width.
	 */
	private ArrayList<Integer> getRandomColPoints(int minSize, int maxSize)
	{
		ArrayList<Integer> array = new ArrayList<Integer>();
		int sumSize = 0;

		while(sumSize < mWidth)
		{
			sumSize += random(minSize, maxSize) + mSpace;

			if(sumSize > mWidth)
			{
				sumSize = mWidth;
				if(array.size() > 0)
				{
					int diffSize = mWidth - array.get(array.size() - 1);

					if(diffSize < mMinSize)
					{
						int averSize = diffSize / array.size();

						for(int i = 0; i < array.size(); i++)
						{
							if(i == (array.size() - 1))
								array.set(i, mWidth);
							else
								array.set(i, array.get(i) + (i+1) * averSize);
						}
						break;
					}
				}
			}
			array.add(sumSize);

		}

		return array;
	}

	private int getLayoutStyle()
	{
		return random(0, 1);
	}

	/**
	 * Scales Math.random by ten times the span and wraps it modulo span+1, giving an integer from
	 * minRate to maxRate; equal bounds always return minRate.
	 */
	public int random(int minRate, int maxRate)
	{
		double randomRate = Math.random();

		randomRate *= (maxRate - minRate);
		randomRate *= 10;

		randomRate = randomRate % (maxRate - minRate + 1);
		randomRate += minRate;

		return (int) randomRate;
	}

	public String getStyle()
	{
		return mLayoutStyle;
	}

	public void setWidth(int w)
	{
		mWidth = w;
	}

	public int getWidth()
	{
		return mWidth;
	}

	public void setHeight(int h)
	{
		mHeight = h;
	}

	public int getHeight()
	{
		return mHeight;
	}

	public void setMaxSize(int maxSize)
	{
		mMaxSize = maxSize;
	}

	public void setMinSize(int minSize)
	{
		mMinSize = minSize;
	}
}
