/*
 * RecyclerView with a linear layout whose orientation and reverse flag come from XML attributes.
 * It also adds a decoration that puts a single gap between neighbouring items along the scroll
 * direction. The constructor reads the attributes and then calls setup(), which installs both the
 * layout manager and the decoration.
 */
package nat.geo.svod.widget.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import nat.geo.svod.R;

public class RecyclerViewList extends RecyclerView
{
	private int spacing, layoutOrientation;
	private boolean reverseLayout;

	public RecyclerViewList(Context context) {
		this(context, null);
	}

	public RecyclerViewList(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray arrItemDecoration = context.obtainStyledAttributes(attrs,
				R.styleable.RecyclerViewSpacingItemDecoration);

		int verticalSpacing = (int) arrItemDecoration.getDimension(
				R.styleable.RecyclerViewSpacingItemDecoration_verticalSpacing,
				0);
		int horizontalSpacing = (int) arrItemDecoration
				.getDimension(
						R.styleable.RecyclerViewSpacingItemDecoration_horizontalSpacing,
						0);
		// Only the larger of the two spacing attributes is used. For example, vertical 8 and
		// horizontal 12 give a spacing of 12.
		this.spacing = horizontalSpacing > verticalSpacing ? horizontalSpacing
				: verticalSpacing;

		arrItemDecoration.recycle();

		TypedArray arrLayout = context.obtainStyledAttributes(attrs,
				R.styleable.LayoutManagerCustom);

		// Horizontal is the default when the orientation attribute is absent.
		this.layoutOrientation = arrLayout.getInt(
				R.styleable.LayoutManagerCustom_lmOrientation,
				LinearLayoutManager.HORIZONTAL);
		this.reverseLayout = arrLayout.getBoolean(
				R.styleable.LayoutManagerCustom_lmReverseLayout, false);

		arrLayout.recycle();

		setup();
	}

	private void setup() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getContext(), this.layoutOrientation, this.reverseLayout);

		setLayoutManager(layoutManager);
		addItemDecoration(new SpacingItemDecoration(this.spacing,
				this.layoutOrientation));
	}

	/**
	 * Adds the spacing before every item except position 0, so no gap comes before the first item
	 * or after the last.
	 */
	public static class SpacingItemDecoration extends ItemDecoration {
		private int spacing, orientation;

		public SpacingItemDecoration(int spacing, int orientation) {
			this.spacing = spacing;
			this.orientation = orientation;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view,
				RecyclerView parent, State state) {
			if (parent.getChildPosition(view) != 0) {
				if (this.orientation == LinearLayoutManager.VERTICAL) {
					// A vertical list gets the gap above each item. Every other orientation gets
					// it to the left.
					outRect.top = this.spacing;
				} else {
					outRect.left = this.spacing;
				}
			}
		}
	}
}
