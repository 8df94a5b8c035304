/*
 * Sizes an image view to a fixed width-to-height ratio from XML or setRatio(). It can draw a
 * gradient shadow over the lower half and a fixed-size icon in the centre. Most styled attributes
 * are read once in the constructor. Once the real size is known, onSizeChanged builds the
 * gradient, positions the icon, stores the size and tells the listener that an image can now be
 * loaded. onDraw then paints the shadow and the icon over the image.
 */
package nat.geo.svod.widget.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

import nat.geo.svod.R;

public class AspectRatioImageView extends ImageViewForeground {

	/**
	 * Width divided by height. A value of zero or less turns off ratio sizing.
	 */
	private float ratio;
	private int widthPX;
	private int heightPX;
	private int tintColor;

	/**
	 * Called from onSizeChanged each time the view gets a new size, with widthPX and heightPX
	 * already updated.
	 */
	public AspectRatioImageViewInterface listener;

	public String imageUrl;

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray arr = context.obtainStyledAttributes(attrs,
				R.styleable.AspectRatioImageView);
		this.ratio = arr.getFloat(R.styleable.AspectRatioImageView_aspectRatio, 0);
		this.drawShadow = arr.getBoolean(
				R.styleable.AspectRatioImageView_drawShadow, false);

		this.shadowColorFrom = arr
				.getColor(
						R.styleable.AspectRatioImageView_shadowColorFrom,
						getResources().getColor(
								android.R.color.transparent));

		this.shadowColorTo = arr.getColor(
				R.styleable.AspectRatioImageView_shadowColorTo, getResources()
						.getColor(android.R.color.black));

		this.tintColor = arr.getColor(
				R.styleable.AspectRatioImageView_tintColor, 0);
		// A tint of zero means no tint. Any other colour is multiplied over the image.
		if (this.tintColor != 0) {
			setColorFilter(this.tintColor, PorterDuff.Mode.MULTIPLY);
		}

		this.widthPX = getWidth();
		this.heightPX = getHeight();

		if (arr.getResourceId(
				R.styleable.AspectRatioImageView_topIcon, 0) > 0) {
			this.centerDrawable = getResources().getDrawable(
					arr.getResourceId(R.styleable.AspectRatioImageView_topIcon,
							0));

			this.iconWidth = arr.getDimensionPixelSize(
					R.styleable.AspectRatioImageView_topIconXSize, 0);
			this.iconHeight = arr.getDimensionPixelSize(
					R.styleable.AspectRatioImageView_topIconYSize, 0);

		}
		arr.recycle();
	}

	public AspectRatioImageView(Context context) {
		super(context);
	}

	public int getWidthPX() {
		return this.widthPX;
	}

	public int getHeightPX() {
		return this.heightPX;
	}

	/**
	 * Requests a new layout so that onMeasure applies the new ratio.
	 */
	public void setRatio(float ratio) {
		this.ratio = ratio;
		this.requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the spec sizes are read, not their modes. The width takes priority: height is
		// derived from it when it is above zero, and width is derived from height only when width
		// is zero.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		if (width > 0) {
			if (this.ratio > 0) {
				// For example, width 320 with ratio 1.5 gives height 213, because the cast
				// truncates.
				height = (int) (width / this.ratio);
			} else {
				height = MeasureSpec.getSize(heightMeasureSpec);
			}
		} else if (height > 0) {
			if (this.ratio > 0) {
				width = (int) (height * this.ratio);
			} else {
				width = MeasureSpec.getSize(widthMeasureSpec);
			}
		}
		setMeasuredDimension(width, height);
	}

	private LinearGradient shadowGradient;
	private int shadowColorFrom, shadowColorTo;
	private boolean drawShadow;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Drawable centerDrawable;
	private int iconWidth, iconHeight;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (this.drawShadow) {
			// The gradient runs top to bottom from the vertical midpoint to the bottom edge, from
			// shadowColorFrom to shadowColorTo. CLAMP holds the end colours beyond that span.
			this.shadowGradient = new LinearGradient(0, getHeight() / 2, 0,
					getHeight(), this.shadowColorFrom, this.shadowColorTo,
					Shader.TileMode.CLAMP);
			this.paint.setShader(this.shadowGradient);

		}

		if (this.centerDrawable != null) {
			// Centres the icon. For example, a width of 200 and an iconWidth of 40 give left 80
			// and right 120.
			int left = getWidth() / 2 - iconWidth / 2;
			int top = getHeight() / 2 - iconHeight / 2;
			this.centerDrawable.setBounds(left, top, iconWidth + left, iconHeight
					+ top);
		}

		this.widthPX = w;
		this.heightPX = h;
		if (this.listener != null) {
			this.listener.onReadyForImageToBeLoaded(this);
		}
		if (this.tintColor != 0) {
			Log.e("color", this.tintColor + "");
			setColorFilter(this.tintColor, PorterDuff.Mode.MULTIPLY);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The shadow rectangle covers only the lower half, which matches the span of the gradient.
		if (this.drawShadow)
			canvas.drawRect(0, getHeight() / 2, getWidth(), getHeight(),
					this.paint);

		if (this.centerDrawable != null)
			this.centerDrawable.draw(canvas);
	}

	public interface AspectRatioImageViewInterface {
		void onReadyForImageToBeLoaded(AspectRatioImageView self);
	}
}
