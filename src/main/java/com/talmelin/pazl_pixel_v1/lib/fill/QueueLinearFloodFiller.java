package com.talmelin.pazl_pixel_v1.lib.fill;

import android.graphics.Bitmap;

import java.util.ArrayDeque;

/**
 * Fills the 4-connected region around a point whose pixels lie within the tolerance of the target
 * colour. Each step fills a whole horizontal run, and queues one seed per run of matching pixels in
 * the rows above and below it.
 */
public class QueueLinearFloodFiller {

	private final int width;
	private final int[] pixels;
	private int[] tolerance = new int[] { 0, 0, 0, 0 };
	private int targetColor;
	private int fillColor;
	private boolean[] checked;

	public QueueLinearFloodFiller(Bitmap img) {
		width = img.getWidth();
		pixels = new int[width * img.getHeight()];
		img.getPixels(pixels, 0, width, 0, 0, width, img.getHeight());
	}

	/** Per channel, in the order r, g, b, a. */
	public void setTolerance(int[] tolerance) {
		this.tolerance = tolerance;
	}

	public void setTargetColor(int targetColor) {
		this.targetColor = targetColor;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	public void floodFill(int x, int y) {
		checked = new boolean[pixels.length];
		ArrayDeque<Integer> queue = new ArrayDeque<>();
		queue.add(x + y * width);
		while (!queue.isEmpty()) {
			int seed = queue.poll();
			if (!matches(seed)) continue;
			int row = seed / width * width;
			int left = seed;
			int right = seed;
			while (left > row && matches(left - 1)) left--;
			while (right < row + width - 1 && matches(right + 1)) right++;
			for (int i = left; i <= right; i++) {
				pixels[i] = fillColor;
				checked[i] = true;
			}
			if (row > 0) queueRuns(queue, left - width, right - width);
			if (row + width < pixels.length) queueRuns(queue, left + width, right + width);
		}
	}

	private void queueRuns(ArrayDeque<Integer> queue, int from, int to) {
		boolean inRun = false;
		for (int i = from; i <= to; i++) {
			boolean m = matches(i);
			if (m && !inRun) queue.add(i);
			inRun = m;
		}
	}

	private boolean matches(int i) {
		if (checked[i]) return false;
		int c = pixels[i];
		return Math.abs(((c >> 16) & 0xff) - ((targetColor >> 16) & 0xff)) <= tolerance[0]
				&& Math.abs(((c >> 8) & 0xff) - ((targetColor >> 8) & 0xff)) <= tolerance[1]
				&& Math.abs((c & 0xff) - (targetColor & 0xff)) <= tolerance[2]
				&& Math.abs(((c >>> 24) & 0xff) - ((targetColor >>> 24) & 0xff)) <= tolerance[3];
	}

	public Bitmap getImage() {
		return Bitmap.createBitmap(pixels, width, pixels.length / width, Bitmap.Config.ARGB_8888);
	}
}
