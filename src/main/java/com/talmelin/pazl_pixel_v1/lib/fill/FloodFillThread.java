/*
 * Builds a layered image on a worker thread from a source bitmap and a square grid of 3 or 4 cells
 * per side. run fills the mask-asset regions under grid cells set to 1 with color 0, stacks that
 * mask over the source, then a second asset and drawChar's per-cell icons. Success sends message 0
 * and any exception sends message 1, which selects the callback the handler runs; getResultImg
 * exposes the image.
 */
package com.talmelin.pazl_pixel_v1.lib.fill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;

import com.talmelin.pazl_pixel_v1.lib.Ff;

import java.io.IOException;

public class FloodFillThread extends Thread {

	private Context context;
	private Bitmap mBitmap;
	private int[][] matrix;
	private Runnable mCallback;
	private Runnable mCallbackError;
	private Bitmap resultImg;

	public FloodFillThread(Context context, Runnable callback, Runnable callbackError, Bitmap bitmap, int[][] matrix) {
		super();

		this.context = context;
		mBitmap = bitmap;
		mCallback = callback;
		mCallbackError = callbackError;
		this.matrix = matrix;
	}

	@Override
	public void run() {
		try {


            Bitmap mask;
            String nm = "3x3";
            // Only 3 or 4 rows are accepted; any other length throws, and the catch turns that
            // into the error callback.
            switch (matrix.length) {
                case 3:
                    nm = "3x3";
                    break;
                case 4:
                    nm = "4x4";
                    break;
                default:
                    throw new Exception("No");
            }

            // A 4-row grid loads 4x4m.png here and 4x4t.png below.
            byte[] out2 = Ff.getBytesAssets(context, nm + "m.png");
                mask = BitmapFactory.decodeByteArray(out2, 0, out2.length);
                mask = drawMask(mask);

			Bitmap mBitmapResult = Bitmap.createBitmap(mBitmap);
			resultImg = overlay(mBitmapResult, mask);


            byte[] out3 = Ff.getBytesAssets(context, nm + "t.png");

            Bitmap img = BitmapFactory.decodeByteArray(out3, 0, out3.length);

			resultImg = overlay(resultImg, img);
			resultImg = overlay(resultImg, drawChar(resultImg.getWidth()));


			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			handler.sendEmptyMessage(1);
		}

	}

	/**
	 * The field initializer binds this to the Looper of the thread constructing the object, so
	 * both callbacks run there, not on the worker.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mCallbackError.run();
			} else {
				mCallback.run();
			}
		}
	};

	private Bitmap drawMask(Bitmap mask) {
		QueueLinearFloodFiller ff = new QueueLinearFloodFiller(mask);
		ff.setTolerance(new int[] { 10, 10, 10, 250 });
		ff.setFillColor(0);

		int matrixLength = matrix.length * matrix.length;

		// Cells are square, sized from the mask width, and matrix[x][y] puts the column first:
		// width 300 with 3 rows gives 100-pixel cells, and x=1, y=2 fills from (150, 250).
		int cellWidth = mask.getWidth() / matrix.length;
		int cellHeight = cellWidth;

		for (int i = 0; i < matrixLength; i++) {

			int x = (i % matrix.length);
			int y = (i / (matrix.length));

			int x2 = (x * cellWidth) + (cellWidth / 2);
			int y2 = (y * cellHeight) + (cellHeight / 2);

			if (matrix[x][y] == 1) {
				ff.setTargetColor(mask.getPixel(x2, y2));
				ff.floodFill(x2, y2);
			}
		}

		return ff.getImage();
	}

	private Bitmap drawChar(int size) throws IOException {
		Bitmap bitmapResult = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvasResult = new Canvas(bitmapResult);

		int matrixLength = matrix.length * matrix.length;

		int cellWidth = bitmapResult.getWidth() / matrix.length;
		int cellHeight = cellWidth;

		byte[] out2 = Ff.getBytesAssets(context, "qu.png");
		Bitmap unknown = BitmapFactory.decodeByteArray(out2, 0, out2.length);

		byte[] out3 = Ff.getBytesAssets(context, "vip.png");
		Bitmap vip = BitmapFactory.decodeByteArray(out3, 0, out3.length);

		int vipW = vip.getWidth();

		Paint resultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		for (int i = 0; i < matrixLength; i++) {

			int x = (i % matrix.length);
			int y = (i / (matrix.length));

			// Both icons are centred using the vip width on both axes: size 300, 3 rows and vipW
			// 40 put cell (0,0) at (30, 30).
			int x2 = (x * cellWidth) + (cellWidth / 2) - (vipW / 2);
			int y2 = (y * cellHeight) + (cellHeight / 2) - (vipW / 2);

			// 0 draws unknown and 2 draws vip. A 1 or any other value leaves the cell empty.
			switch (matrix[x][y]) {
			case 0:
				canvasResult.drawBitmap(unknown, x2, y2, resultPaint);
				break;
			case 1:

				break;
			case 2:
				canvasResult.drawBitmap(vip, x2, y2, resultPaint);
				break;
			}
		}

		return bitmapResult;
	}

	/**
	 * The output takes bmp1's size, and both bitmaps are drawn unscaled at the origin with bmp2 on
	 * top, so any part of bmp2 outside bmp1 is cut off.
	 */
	private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {

		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1, new Matrix(), null);
		canvas.drawBitmap(bmp2, new Matrix(), null);
		return bmOverlay;
	}

	/**
	 * Null until run reaches the first overlay; read it after the success callback, since an error
	 * can leave an intermediate image.
	 */
	public Bitmap getResultImg() {
		return resultImg;
	}

}
