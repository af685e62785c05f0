/*
 * Renders a collage synchronously on the calling thread. The three public methods differ only in
 * the column and row counts they pass to makePicture. Each picture is decoded at a reduced size,
 * fitted to its cell by MakeBmp.CreateFixBitmap, optionally processed, drawn, then recycled.
 */
package tian.PhotoFactory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import cn.garmevio.foodcamera.beauty.RotationImg;
import cn.garmevio.foodcamera.beauty.Utils;

import tian.utils.MakeBmp;

/**
 * 多图拼版：把几张照片拼成一张outW x outH的图。
 * 4G为2x2格，H为左右两格，V为上下两格；k为格间距；每格照片按rotation旋转、铺满裁剪后交给OnImageProcess处理。
 */
public class ImageLayout
{
	public static interface OnImageProcess
	{
		public Bitmap onProcess(Bitmap bmp);
	}

	public static Bitmap makePicture4G(RotationImg[] pics, int outW, int outH, int k, OnImageProcess p)
	{
		return makePicture(pics, outW, outH, k, p, 2, 2);
	}

	public static Bitmap makePictureH(RotationImg[] pics, int outW, int outH, int k, OnImageProcess p)
	{
		return makePicture(pics, outW, outH, k, p, 2, 1);
	}

	public static Bitmap makePictureV(RotationImg[] pics, int outW, int outH, int k, OnImageProcess p)
	{
		return makePicture(pics, outW, outH, k, p, 1, 2);
	}

	private static Bitmap makePicture(RotationImg[] pics, int outW, int outH, int k, OnImageProcess p, int cols, int rows)
	{
		Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawColor(Color.WHITE);
		// Cell size after the gaps: outW 640, k 10 and 2 columns give (640 - 10) / 2 = 315; a
		// leftover pixel stays white at the edge.
		int cellW = (outW - k * (cols - 1)) / cols;
		int cellH = (outH - k * (rows - 1)) / rows;
		// Pictures beyond the cell count are ignored; fewer pictures leave white cells.
		int count = Math.min(pics.length, cols * rows);
		for(int i = 0; i < count; i++)
		{
			Bitmap cell = makeCell(pics[i], cellW, cellH);
			if(cell == null)
			{
				continue;
			}
			if(p != null)
			{
				cell = p.onProcess(cell);
			}
			// Cells fill left to right, then top to bottom: in 2x2, i = 3 is column 1, row 1, at
			// (cellW + k, cellH + k).
			canvas.drawBitmap(cell, (i % cols) * (cellW + k), (i / cols) * (cellH + k), null);
			// The bitmap returned by OnImageProcess is recycled here too, so a processor must
			// return a bitmap the caller may recycle.
			cell.recycle();
		}
		return out;
	}

	private static Bitmap makeCell(RotationImg pic, int w, int h)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pic.pic, opts);
		int srcW = opts.outWidth;
		int srcH = opts.outHeight;
		// Swaps the sides for 90 or 270 degrees, so the comparison with the cell uses the turned
		// orientation.
		if(pic.rotation % 180 != 0)
		{
			srcW = opts.outHeight;
			srcH = opts.outWidth;
		}
		// 取较小的缩小倍数，解码后两边都不小于格子
		int sample = Math.min(srcW / w, srcH / h);
		Bitmap src = Utils.decodeAlphaBitmap(pic.pic, sample);
		if(src == null)
		{
			return null;
		}
		Bitmap cell = MakeBmp.CreateFixBitmap(src, w, h, 2, pic.rotation, Bitmap.Config.ARGB_8888);
		if(cell != src)
		{
			src.recycle();
		}
		return cell;
	}
}
