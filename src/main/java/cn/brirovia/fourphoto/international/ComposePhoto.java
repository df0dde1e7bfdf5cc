/*
 * Draws one camera JPEG at a time onto a shared canvas in one of five collage layouts and tallies
 * the collage's size in an array the caller owns. drawFromCamera is called once per photo with its
 * index: it decodes at half resolution, rotates, sizes the tile through ImageUtil, draws it at a
 * position derived from the usable screen area and updates sumSize. setSumSize then adds the gaps
 * between tiles to that tally, so it belongs after the last photo of a collage has been drawn.
 */
package cn.brirovia.fourphoto.international;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import cn.brirovia.fourphoto.international.SettingBean.ComposeLayout;

/**
 * 处理组合照片的类
 * 
 */
public class ComposePhoto {

	/**
	 * Gap in pixels between neighbouring tiles; FOUR_IN_A_ROW writes the same spacing as the
	 * literal 15, which is three 5-pixel gaps.
	 */
	private static final int SPACE = 5;

	/**
	 * Shared by every decode in this class; being static, one setting holds for all calls.
	 */
	private static BitmapFactory.Options options = new BitmapFactory.Options();

	static {
		// A sample size of 2 makes the decoder keep every second pixel in each direction, so a
		// 2560x1920 JPEG decodes to 1280x960, a quarter of the memory.
		options.inSampleSize = 2;
	}

	/**
	 * 把照片写入到画布上
	 * 
	 * @param c
	 *            画布
	 * @param data
	 *            JPEG照片
	 * @param composeLayout
	 *            组合照片版式 五种
	 * @param orientation
	 *            照片旋转的角度
	 * @param currentPhotoIndex
	 *            第i张照片
	 * @param sumSize
	 *            组合照片的尺寸
	 * @return 内存不足时返回false，否则true
	 */
	public static boolean drawFromCamera(Context context, Canvas c,
			byte[] data, int composeLayout, int orientation,
			int currentPhotoIndex, int[] sumSize) {
		// The first two screen values less a 40 and a 50 pixel margin give the area that all tile
		// positions below are measured against.
		int[] windowSize = ImageUtil.getScreenSize(context);
		int w = windowSize[0] - 40;
		int h = windowSize[1] - 50;

		Matrix matrix = new Matrix();
		matrix.setRotate(orientation);
		/* 根据五种不同的版式去处理 */
		try {
			// 第一种版式
			if (composeLayout == ComposeLayout.TWO_STACKED) {
				Bitmap oldphoto = BitmapFactory.decodeByteArray(data, 0,
						data.length, options);

				oldphoto = Bitmap.createBitmap(oldphoto, 0, 0,
						oldphoto.getWidth(), oldphoto.getHeight(), matrix, true);

				// Because >> binds looser than -, this passes (h - SPACE) / 2 as the height limit:
				// with h = 750 each stacked tile may be at most 372 high.
				int[] newSize = ImageUtil.getSpeSize(oldphoto, w, h
						- SPACE >> 1);

				// Cuts a newSize region out of the centre of the rotated photo instead of scaling
				// it, so this layout crops rather than shrinks.
				oldphoto = Bitmap.createBitmap(oldphoto, (oldphoto.getWidth() - newSize[0]) >> 1,
						(oldphoto.getHeight() - newSize[1]) >> 1, 
						newSize[0], newSize[1]);

				if (currentPhotoIndex == 0) {
					// The top tile ends just above the gap: with h = 750 and a 300-high tile it
					// starts at y = 372 - 300 = 72, and the second starts at 377, leaving 5 pixels
					// between them.
					c.drawBitmap(oldphoto, (w >> 1) - (newSize[0] >> 1), 
							(h - SPACE >> 1) - newSize[1], null);
				} else if (currentPhotoIndex == 1) {
					c
							.drawBitmap(oldphoto, (w >> 1) - (newSize[0] >> 1),
									(h - SPACE >> 1) + SPACE, null);
				}
				// Stacked tiles keep the widest width and add up their heights; the side-by-side
				// and four-in-a-row branches do the same on the other axis.
				if (sumSize[0] < newSize[0])
					sumSize[0] = newSize[0];
				sumSize[1] += newSize[1];
				// Recycled only after drawBitmap has written its pixels into the canvas.
				oldphoto.recycle();
				System.gc();

			} else if (composeLayout == ComposeLayout.TWO_SIDE_BY_SIDE) {
				Bitmap oldphoto = BitmapFactory.decodeByteArray(data, 0,
						data.length, options);

				oldphoto = Bitmap.createBitmap(oldphoto, 0, 0,
						oldphoto.getWidth(), oldphoto.getHeight(), matrix, true);

				int[] newSize = ImageUtil.getNewSize(oldphoto, w - SPACE >> 1,
						h);

				oldphoto = Bitmap.createScaledBitmap(oldphoto, newSize[0],
						newSize[1], false);

				if (currentPhotoIndex == 0) {
					// The left tile ends half a gap before the centre and the right tile starts
					// half a gap after; with w = 440 the left tile ends at 217 and the right one
					// starts at 222.
					c
							.drawBitmap(oldphoto, (w - SPACE >> 1) - newSize[0],
									(h >> 1) - (newSize[1] >> 1), null);
				} else if (currentPhotoIndex == 1) {
					c.drawBitmap(oldphoto, (w - SPACE >> 1) + SPACE,
							(h >> 1) - (newSize[1] >> 1), null);
				}
				if (sumSize[1] < newSize[1])
					sumSize[1] = newSize[1];
				sumSize[0] += newSize[0];
				oldphoto.recycle();
				System.gc();
			}
			// 第三种版式
			else if (composeLayout == ComposeLayout.FOUR_IN_A_ROW) {
				Bitmap oldphoto = BitmapFactory.decodeByteArray(data, 0,
						data.length, options);

				oldphoto = Bitmap.createBitmap(oldphoto, 0, 0,
						oldphoto.getWidth(), oldphoto.getHeight(), matrix, true);

				// Each of the four tiles gets a quarter of the width left after three gaps: w =
				// 440 gives (440 - 15) >> 2 = 106 pixels.
				int[] newSize = ImageUtil.getSpeSize(oldphoto, w - 15 >> 2, h);

				oldphoto = Bitmap.createBitmap(oldphoto, (oldphoto.getWidth() - newSize[0]) >> 1, 
														 (oldphoto.getHeight() - newSize[1]) >> 1, 
														 newSize[0], 
														 newSize[1]);
				if (currentPhotoIndex == 0) {
					// With w = 440, tiles 0 and 1 sit either side of x = 106 with 5 pixels
					// between, tile 2 starts at 222, and tile 3 starts one tile width plus 5
					// pixels after tile 2.
					c.drawBitmap(oldphoto, (w - 15 >> 2) - newSize[0],
							(h >> 1) - (newSize[1] >> 1), null);

				} else if (currentPhotoIndex == 1) {
					c.drawBitmap(oldphoto, (w - 15 >> 2) + SPACE,
							(h >> 1) - (newSize[1] >> 1), null);
				} else if (currentPhotoIndex == 2) {
					c.drawBitmap(oldphoto, (w - SPACE >> 1) + SPACE,
							(h >> 1) - (newSize[1] >> 1), null);

				} else if (currentPhotoIndex == 3) {
					c.drawBitmap(oldphoto, (w - SPACE >> 1) + 10 + newSize[0],
							(h >> 1) - (newSize[1] >> 1), null);

				}

				if (sumSize[1] < newSize[1])
					sumSize[1] = newSize[1];
				sumSize[0] += newSize[0];
				oldphoto.recycle();
				System.gc();

			}
			// 第四种版式
			else if (composeLayout == ComposeLayout.TWO_BY_TWO) {
				Bitmap oldphoto = BitmapFactory.decodeByteArray(data, 0,
						data.length, options);

				oldphoto = Bitmap.createBitmap(oldphoto, 0, 0,
						oldphoto.getWidth(), oldphoto.getHeight(), matrix, true);

				int[] newSize = ImageUtil.getNewSize(oldphoto, w - SPACE >> 1,
						h - SPACE >> 1);

				oldphoto = Bitmap.createScaledBitmap(oldphoto, newSize[0],
						newSize[1], false);

				if (currentPhotoIndex == 0) {
					c.drawBitmap(oldphoto, (w - SPACE >> 1) - newSize[0],
							(h - SPACE >> 1) - newSize[1], null);

				} else if (currentPhotoIndex == 1) {
					c.drawBitmap(oldphoto, (w - SPACE >> 1) + SPACE,
							(h - SPACE >> 1) - newSize[1], null);
				} else if (currentPhotoIndex == 2) {
					c.drawBitmap(oldphoto, (w - SPACE >> 1) - newSize[0],
							(h - SPACE >> 1) + SPACE, null);

				} else if (currentPhotoIndex == 3) {
					c.drawBitmap(oldphoto, (w - SPACE >> 1) + SPACE,
							(h - SPACE >> 1) + SPACE, null);

				}
				// Only the largest tile size is kept; setSumSize turns it into the grid size by
				// doubling and adding one gap, so 200x300 tiles give 405x605.
				if (sumSize[0] < newSize[0])
					sumSize[0] = newSize[0];
				if (sumSize[1] < newSize[1])
					sumSize[1] = newSize[1];
				oldphoto.recycle();
				System.gc();

			} else if (composeLayout == ComposeLayout.ONE_SINGLE) {
				Bitmap oldphoto = BitmapFactory.decodeByteArray(data, 0,
						data.length, options);

				oldphoto = Bitmap.createBitmap(oldphoto, 0, 0,
						oldphoto.getWidth(), oldphoto.getHeight(), matrix, true);

				int[] newSize = ImageUtil.getNewSize(oldphoto, w, h);

				oldphoto = Bitmap.createScaledBitmap(oldphoto, newSize[0],
						newSize[1], false);
				// A single scaled photo, centred; sumSize is overwritten rather than added to, and
				// setSumSize adds nothing for this layout.
				c.drawBitmap(oldphoto, w - newSize[0] >> 1, h - newSize[1] >> 1, null);
				sumSize[0] = newSize[0];
				sumSize[1] = newSize[1];
				oldphoto.recycle();
				System.gc();
			}

		} catch (OutOfMemoryError e) {// 预防一些不测
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 根据组合照片的版式设置组合照片的大小
	 * 
	 * @param composeLayout
	 *            版式
	 * @param sumSize
	 *            当前尺寸
	 */
	public static void setSumSize(int composeLayout, int[] sumSize) {
		if (composeLayout == ComposeLayout.TWO_STACKED) {
			sumSize[1] += SPACE;
		} else if (composeLayout == ComposeLayout.TWO_SIDE_BY_SIDE) {
			sumSize[0] += SPACE;
		} else if (composeLayout == ComposeLayout.FOUR_IN_A_ROW) {
			sumSize[0] += 15;
		} else if (composeLayout == ComposeLayout.TWO_BY_TWO) {
			sumSize[0] = sumSize[0] * 2 + SPACE;
			sumSize[1] = sumSize[1] * 2 + SPACE;
		}

	}
}
