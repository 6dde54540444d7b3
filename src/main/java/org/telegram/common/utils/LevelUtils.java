/*
 * Draws a horizontal badge bitmap from up to three parts laid left to right: an ID drawable with a
 * number written over it, a level icon drawable, and a rounded "Lv.N" tag. The builder sizes every
 * part from one height, sums their widths plus gaps, then draws each part and shifts the canvas
 * origin right before the next.
 */
package org.telegram.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;

public class LevelUtils {

	/**
	 * The text starts at 55/150 of the width; for a width of 150 px that is 55 px.
	 */
	public static void drawDigital(Canvas canvas, String number, Drawable background, int width, int height, float letterSize) {
		TextPaint paint = new TextPaint();
		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(16);
		paint.setTextSize(letterSize);
		paint.setTextAlign(Paint.Align.LEFT);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Centers the text vertically: with top -40 and bottom 10, 50/2 - 10 = 15, so for height
		// 90 the baseline is 45 + 15 = 60.
		float baseline = height / 2f + (fm.bottom - fm.top) / 2f - fm.bottom;
		// The background is drawn first so the text paints over it; its bounds must already be set
		// by the caller.
		background.draw(canvas);
		canvas.drawText(number, 55f * width / 150f, baseline, paint);
	}

	public static void drawLevel(Canvas canvas, String text, int height, float letterSize) {
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);// 设置画笔的锯齿效果
		paint.setColor(Color.parseColor("#ff90aebe"));// 设置颜色
		// The tag is 2.5×height wide with corner radius height/4; for height 80 that is a 200×80
		// box with radius 20.
		float roundDP = height / 4f;
		RectF rectF = new RectF(0, 0, height * 2.5f, height);
		canvas.drawRoundRect(rectF, roundDP, roundDP, paint);

		TextPaint paint2 = new TextPaint();
		paint2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		paint2.setColor(Color.WHITE);
		paint2.setStyle(Paint.Style.FILL);
		paint2.setStrokeWidth(16);
		paint2.setTextSize(letterSize);
		paint2.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint2.getFontMetrics();
		// Offset from the box's vertical center to the baseline that centers the glyphs; it is
		// added to centerY below.
		float baseline = (fm.bottom - fm.top) / 2f - fm.bottom;
		float textCenterVerticalBaseLine = rectF.centerY() + baseline;
		canvas.drawText(text, rectF.centerX(), textCenterVerticalBaseLine, paint2);
	}

	/**
	 * @param letterSize     建议用sp
	 */
	public static Bitmap
	createDigitalVipLevelBitmap(String idValue, int levelIconResId, int levelValue, int letterSize) {
		Drawable idBackground = null;
		Drawable drawLevelBg = null;
		String level = null;
		// height is the full bitmap height and gap, one third of it, separates the parts.
		// letterSize 30 gives dp(30) and dp(10).
		int height = AndroidUtilities.dp(letterSize);
		int gap = AndroidUtilities.dp(letterSize / 3f);
		int bitmapW = 0;
		int narrowDrawableIdW = 0;
		int drawLevelBgW = 0;
		// An empty or null ID leaves out the ID part; a zero resource id or a negative level
		// likewise leaves out the other parts.
		if (!TextUtils.isEmpty(idValue)) {
			idBackground = ApplicationLoader.applicationContext.getResources().getDrawable(R.drawable.ic_digital_id);
			// Scales the drawable to the bitmap height while keeping its aspect ratio. E.g. a 200×50
			// drawable with height 90 becomes 360 wide.
			narrowDrawableIdW = idBackground.getIntrinsicWidth() * height / idBackground.getIntrinsicHeight();
			idBackground.setBounds(0, 0, narrowDrawableIdW, height);

			bitmapW += narrowDrawableIdW;
			bitmapW += gap;
		}
		if (levelIconResId != 0) {
			drawLevelBg = ApplicationLoader.applicationContext.getResources().getDrawable(levelIconResId);
			drawLevelBgW = drawLevelBg.getIntrinsicWidth() * height / drawLevelBg.getIntrinsicHeight();
			drawLevelBg.setBounds(0, 0, drawLevelBgW, height);

			bitmapW += drawLevelBgW;
			bitmapW += gap;
		}
		// The level part reserves 3×height of width, and drawLevel fills only 2.5× of it.
		if (levelValue >= 0) {
			level = "Lv." + levelValue;
			bitmapW += height * 3;
		}

		// Returns null when no part is present, since a zero-width bitmap cannot be created.
		if (bitmapW <= 0) return null;

		Bitmap bitmap = Bitmap.createBitmap(bitmapW, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (!TextUtils.isEmpty(idValue)) {
			// The number uses 1.5×letterSize and the tag 1.8×, passed to setTextSize as pixel
			// sizes.
			drawDigital(canvas, idValue, idBackground, narrowDrawableIdW, height, (float) (letterSize * 1.5));
			// Translating by the part width plus gap lets the next part draw from x = 0 in its own
			// coordinates, matching the widths summed above.
			canvas.translate(narrowDrawableIdW + gap, 0);
		}
		if (drawLevelBg != null) {
			drawLevelBg.draw(canvas);
			canvas.translate(drawLevelBgW + gap, 0);
		}
		if (!TextUtils.isEmpty(level)) {
			drawLevel(canvas, level, height, (float) (letterSize * 1.8));
		}
		return bitmap;
	}

}
