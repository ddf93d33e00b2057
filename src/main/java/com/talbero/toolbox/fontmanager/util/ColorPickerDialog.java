/*
 * Dialog whose only content is a ColorView: a hue ring around a centre disc that shows the current
 * pick. Touching or dragging over the ring recolours the disc at full saturation and value;
 * lifting the finger on the disc hands its colour to the listener and dismisses the dialog. The
 * initial colour only seeds the disc; nothing maps it back to a position on the ring.
 */
package com.talbero.toolbox.fontmanager.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * 选颜色的对话框：在色环上点选颜色，点中间的圆确定
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private final int mInitialColor;
	private final String mTitle;
	private final OnColorChangedListener mListener;

	public ColorPickerDialog(Context context, int initialColor, String title,
			OnColorChangedListener listener) {
		super(context);
		mInitialColor = initialColor;
		mTitle = title;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitle);
		setContentView(new ColorView(getContext()));
	}

	private class ColorView extends View {
		private final Paint mRing = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final float mRadius;

		ColorView(Context context) {
			super(context);
			// 100 dp converted to pixels; with density 2 this gives 200 px, so the view is 400 by
			// 400 px.
			mRadius = 100 * context.getResources().getDisplayMetrics().density;
			// 色相每60度一个颜色，从3点钟方向顺时针
			int[] colors = new int[7];
			for (int i = 0; i < colors.length; i++) {
				// i = 6 gives hue 360, the same colour as hue 0, which closes the ring without a
				// seam.
				colors[i] = Color.HSVToColor(new float[] { i * 60, 1, 1 });
			}
			// Centred on (0, 0) because onDraw translates the canvas to the view centre before
			// drawing.
			mRing.setShader(new SweepGradient(0, 0, colors, null));
			mRing.setStyle(Paint.Style.STROKE);
			// A circle of radius 5/6 R drawn with a stroke of R/3 spans from 2/3 R out to R,
			// reaching the edge of the view.
			mRing.setStrokeWidth(mRadius / 3);
			mCenter.setColor(mInitialColor);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension((int) (2 * mRadius), (int) (2 * mRadius));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.translate(mRadius, mRadius);
			canvas.drawCircle(0, 0, mRadius * 5 / 6, mRing);
			canvas.drawCircle(0, 0, mRadius / 3, mCenter);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX() - mRadius;
			float y = event.getY() - mRadius;
			double distance = Math.hypot(x, y);
			// Under R/3 from the centre is the disc and over R/2 is the ring zone; touches in
			// between are consumed but change nothing. With R = 200 px, a touch 50 px from the
			// centre is on the disc.
			if (distance < mRadius / 3) {
				// Only the release confirms, so a press that slides off the disc before lifting
				// confirms nothing.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mListener.colorChanged(mCenter.getColor());
					dismiss();
				}
			} else if (distance > mRadius / 2) {
				// With y pointing down, atan2 measures clockwise from 3 o'clock, matching the
				// gradient: a touch straight below the centre gives 90, straight above gives -90,
				// which is shifted to 270.
				float hue = (float) Math.toDegrees(Math.atan2(y, x));
				mCenter.setColor(Color.HSVToColor(new float[] { hue < 0 ? hue + 360 : hue, 1, 1 }));
				invalidate();
			}
			// Returning true for every event keeps the move and up events of the gesture coming to
			// this view.
			return true;
		}
	}
}
