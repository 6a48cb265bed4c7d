/*
 * Slides a view into or out of sight inside a LinearLayout by animating its bottom margin, and
 * swaps an arrow icon to match. The constructor picks the direction, makes the view visible and
 * sets the drop-up icon. applyTransformation then interpolates the margin on each frame and
 * applies the end state once.
 */
package com.valrabex.chat.alpha.view;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrabex.chat.alpha.R;

public class ExpandAnimation extends Animation {
	private View animatedView;
	private LinearLayout.LayoutParams viewLayoutParams;
	private int marginStart, marginEnd;
	private boolean isVisibleAfter = false;
	private boolean wasEndedAlready = false;
	private ImageView imageIconView;
	private Context ctx;

	public ExpandAnimation(View view, ImageView image, int duration,
			Context ctx) {

		setDuration(duration);
		animatedView = view;
		imageIconView = image;
		this.ctx = ctx;

		// The view's layout params must be LinearLayout.LayoutParams, or this cast throws.
		viewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

		isVisibleAfter = (view.getVisibility() == View.VISIBLE);

		marginStart = viewLayoutParams.bottomMargin;
		// A margin of 0 means the view is shown, so the target is minus its height; any other
		// margin targets 0. With height 120 and margin 0, the margin runs from 0 to -120 and is
		// -60 at time 0.5. An unmeasured view has height 0, so nothing moves.
		marginEnd = (marginStart == 0 ? (0 - view.getHeight()) : 0);

		view.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			image.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_drop_up));
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			viewLayoutParams.bottomMargin = marginStart
					+ (int) ((marginEnd - marginStart) * interpolatedTime);
			animatedView.requestLayout();
		} else if (!wasEndedAlready) {
			viewLayoutParams.bottomMargin = marginEnd;
			animatedView.requestLayout();

			// A view that was visible at the start is set to GONE after reaching its target, and
			// the icon switches to drop-down.
			if (isVisibleAfter) {
				animatedView.setVisibility(View.GONE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					imageIconView.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_drop_down));
				}
			}
			wasEndedAlready = true;
		}
	}
}
