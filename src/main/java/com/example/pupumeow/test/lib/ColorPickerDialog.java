/*
 * Shows a colour picker in a dialog whose only content is a custom view. The view draws three
 * parts: a ring swept through the hues, a filled centre circle in the current colour, and a bar
 * below them that fades from white through the current hue to black. A touch on the ring sets the
 * hue, fills the centre with it and rebuilds the bar. A touch on the bar fills the centre with a
 * shade of that hue. Pressing and releasing inside the centre circle passes its colour to a
 * wrapper listener, which forwards it to the caller's listener and closes the dialog. The initial
 * colour fills the centre, and its pure hue seeds the bar.
 */
package com.example.pupumeow.test.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker: a hue ring, a shade bar (white - hue - black) under it, and a centre circle that
 * shows the colour. Tapping the centre circle hands the colour to the listener and closes.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private final OnColorChangedListener mListener;
	private final int mInitialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Wraps the caller's listener so a pick always dismisses the dialog, even when mListener
		// is null.
		OnColorChangedListener l = new OnColorChangedListener() {
			@Override
			public void colorChanged(int color) {
				if (mListener != null)
					mListener.colorChanged(color);
				dismiss();
			}
		};
		setContentView(new ColorPickerView(getContext(), l, mInitialColor));
		setTitle("請選擇顏色 (按中央圓確定)");
	}

	private static class ColorPickerView extends View {
		/** Hue order of the ring, as the sweep gradient draws it. */
		private static final int[] HUES = { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
				0xFFFFFF00, 0xFFFF0000 };

		private final OnColorChangedListener mListener;
		private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * Also serves as the centre's y, because the ring sits in a square of side 2 * mCenterX at
		 * the top left.
		 */
		private final float mCenterX;
		private final float mRingRadius;
		private final float mCenterRadius;
		private final float mBarTop;
		private final float mBarHeight;
		private final float mPad;
		/**
		 * The hue last picked on the ring, used as the middle stop of the bar.
		 */
		private int mHueColor;
		/**
		 * True from a DOWN inside the centre circle until the UP; while it is set, MOVE events
		 * leave the colour alone.
		 */
		private boolean mTrackingCenter;

		ColorPickerView(Context c, OnColorChangedListener l, int color) {
			super(c);
			mListener = l;
			// Sizes are in dp scaled by density; with density 1 the ring radius is 110 - 16 - 4 =
			// 90, so the 32-wide stroke ends 4 short of the square's edge.
			float d = c.getResources().getDisplayMetrics().density;
			mCenterX = 110 * d;
			float stroke = 32 * d;
			mRingRadius = mCenterX - stroke / 2 - 4 * d;
			mCenterRadius = 34 * d;
			mPad = 8 * d;
			mBarTop = 2 * mCenterX + 12 * d;
			mBarHeight = 32 * d;

			// Centred at 0,0 because onDraw translates the canvas to the ring centre before
			// drawing.
			mRingPaint.setShader(new SweepGradient(0, 0, HUES, null));
			mRingPaint.setStyle(Paint.Style.STROKE);
			mRingPaint.setStrokeWidth(stroke);
			mCenterPaint.setColor(color);
			mCenterPaint.setStrokeWidth(5 * d);
			mHueColor = pureHue(color);
			updateBar();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// A fixed size regardless of the specs: 220 by 220 + 12 + 32 + 8 = 272 dp.
			setMeasuredDimension((int) (2 * mCenterX), (int) (mBarTop + mBarHeight + mPad));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.save();
			canvas.translate(mCenterX, mCenterX);
			canvas.drawOval(new RectF(-mRingRadius, -mRingRadius, mRingRadius, mRingRadius), mRingPaint);
			mCenterPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(0, 0, mCenterRadius, mCenterPaint);
			if (mTrackingCenter) {
				// The paint is shared, so the fill colour is saved and restored; the grey outline
				// must not become the colour reported at ACTION_UP.
				int keep = mCenterPaint.getColor();
				mCenterPaint.setStyle(Paint.Style.STROKE);
				mCenterPaint.setColor(Color.GRAY);
				canvas.drawCircle(0, 0, mCenterRadius + mCenterPaint.getStrokeWidth(), mCenterPaint);
				mCenterPaint.setColor(keep);
				mCenterPaint.setStyle(Paint.Style.FILL);
			}
			// Restored before the bar, which is drawn in view coordinates.
			canvas.restore();
			canvas.drawRect(mPad, mBarTop, 2 * mCenterX - mPad, mBarTop + mBarHeight, mBarPaint);
		}

		private void updateBar() {
			mBarPaint.setShader(new LinearGradient(mPad, 0, 2 * mCenterX - mPad, 0,
					new int[] { Color.WHITE, mHueColor, Color.BLACK }, null, Shader.TileMode.CLAMP));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX() - mCenterX;
			float y = event.getY() - mCenterX;
			boolean inCenter = Math.sqrt(x * x + y * y) <= mCenterRadius;
			// Anything below mBarTop - mPad counts as the bar, whatever the x; this is tested
			// before the ring, so the bar wins.
			boolean inBar = event.getY() >= mBarTop - mPad;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mTrackingCenter = inCenter;
				if (inCenter) {
					invalidate();
					break;
				}
				// fall through: a touch on the ring or bar picks at once
			case MotionEvent.ACTION_MOVE:
				if (mTrackingCenter)
					break;
				if (inBar) {
					// Zero at the bar's left edge and one at its right; a touch past either end is
					// clamped in shade, and the midpoint gives the pure hue.
					float t = (event.getX() - mPad) / (2 * mCenterX - 2 * mPad);
					mCenterPaint.setColor(shade(mHueColor, t));
				} else {
					// atan2 gives -π..π and is folded to 0..1 to follow the gradient; a touch
					// straight below the centre gives π/2, so unit 0.25 and p 1.5, halfway between
					// magenta and blue.
					float angle = (float) Math.atan2(y, x);
					float unit = (float) (angle / (2 * Math.PI));
					if (unit < 0)
						unit += 1;
					mHueColor = interpColor(HUES, unit);
					mCenterPaint.setColor(mHueColor);
					updateBar();
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				if (mTrackingCenter) {
					mTrackingCenter = false;
					invalidate();
					// A release outside the circle only clears the highlight and reports nothing.
					if (inCenter && mListener != null)
						mListener.colorChanged(mCenterPaint.getColor());
				}
				break;
			}
			// Always consumes the event, so the later MOVE and UP events of the gesture arrive
			// here.
			return true;
		}

		private static int ave(int s, int d, float p) {
			return s + Math.round(p * (d - s));
		}

		/** Colour at unit (0..1) along colors, blended between neighbours. */
		private static int interpColor(int[] colors, float unit) {
			if (unit <= 0)
				return colors[0];
			if (unit >= 1)
				return colors[colors.length - 1];
			// For example, unit 0.5 gives p 3.0, so i is 3 with fraction 0, which is exactly cyan;
			// the unit >= 1 guard keeps i + 1 inside the array.
			float p = unit * (colors.length - 1);
			int i = (int) p;
			p -= i;
			int c0 = colors[i];
			int c1 = colors[i + 1];
			return Color.argb(255, ave(Color.red(c0), Color.red(c1), p), ave(Color.green(c0), Color.green(c1), p),
					ave(Color.blue(c0), Color.blue(c1), p));
		}

		/** t 0 = white, 0.5 = hue, 1 = black. */
		private static int shade(int hue, float t) {
			if (t < 0)
				t = 0;
			if (t > 1)
				t = 1;
			if (t <= 0.5f)
				return interpColor(new int[] { Color.WHITE, hue }, t * 2);
			return interpColor(new int[] { hue, Color.BLACK }, (t - 0.5f) * 2);
		}

		/** The fully saturated, full brightness colour with the hue of color (red for greys). */
		private static int pureHue(int color) {
			// RGB to hue in sixths; orange (255,128,0) gives h ≈ 0.502/6 ≈ 0.084 and unit ≈ 0.916,
			// which blends yellow to red back to (255,128,0).
			int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
			int max = Math.max(r, Math.max(g, b));
			int min = Math.min(r, Math.min(g, b));
			// Greys have no hue, so red is used.
			if (max == min)
				return 0xFFFF0000;
			float h;
			if (max == r)
				h = (float) (g - b) / (max - min);
			else if (max == g)
				h = 2 + (float) (b - r) / (max - min);
			else
				h = 4 + (float) (r - g) / (max - min);
			h /= 6;
			if (h < 0)
				h += 1;
			// h runs red-yellow-green-cyan-blue-magenta; the ring runs the other way round.
			float unit = 1 - h;
			// Red, where h is 0, would map to unit 1; it is wrapped to 0, the same red at the
			// ring's start.
			if (unit >= 1)
				unit -= 1;
			return interpColor(HUES, unit);
		}
	}
}
