/*
 * Shows one clip as a card with a thumbnail, a play icon, a title and a duration. The card type
 * picks the layout that setup inflates, and setup then caches the child views that setDetails
 * later fills from a Clip. The thumbnail load waits for the image view's next pre-draw pass, so
 * the measured size can be used to request a resized image URL through Picasso. The progress bar
 * stays visible until that load succeeds or fails. The single-Context constructor never calls
 * setup, so callers must call setup before setDetails, because setImage uses the cached views
 * without null checks.
 */
package nat.geo.svod.widget.cards;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import nat.geo.svod.R;
import nat.geo.svod.model.Clip;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.generic.ImageUtils;
import nat.geo.svod.util.generic.TranslationManager;
import nat.geo.svod.widget.controls.AspectRatioImageView;
import nat.geo.svod.widget.controls.TextViewCustom;

public class ClipCard extends RelativeLayout {

    /**
     * Read once per constructor from resources; setup uses it to choose between the large and
     * small play icons.
     */
    private boolean isTablet;

    private AppConstants.CardType cardType;
    private Clip clip;

    private AspectRatioImageView imageView;
    private ImageView playButton;
    private ProgressBar progressBar;
    private TextViewCustom titleTextView;
    private TextViewCustom durationTextView;

    /**
     * Generic
     */
    public ClipCard(Context context) {
        super(context);
        // No layout is inflated here, so every view field stays null until setup is called.
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Xml
     */
    public ClipCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        isTablet = context.getResources().getBoolean(R.bool.isTablet);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CardModule);
        // In the layout editor setup is skipped, so nothing is inflated in preview. The cardType
        // attribute holds the card type, defaulting to CLIP_LANDSCAPE.
        if (!isInEditMode()) {
            int cardType = arr.getInt(R.styleable.CardModule_cardType, AppConstants.CardType.CLIP_LANDSCAPE.getValue());
            setup(AppConstants.CardType.fromInteger(cardType));
            arr.recycle();
        }
    }

    /**
     * Programmatic
     */
    public ClipCard(Context context, AppConstants.CardType cardType) {
        super(context);
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
        setup(cardType);
    }

    /**
     * Inflating with this as the root adds the layout's views as children of the card, so each
     * call adds another set of children. The type is stored before inflating because it also
     * drives the image ratio.
     */
    public void setup(AppConstants.CardType cardType) {
        this.cardType = cardType;
        LayoutInflater.from(getContext()).inflate(getLayoutIdForCardType(this.cardType), this);

        imageView = (AspectRatioImageView) findViewById(R.id.imageView);
        // Every card type gets the thumbnail ratio from getRatioForCellType before the view is
        // first measured.
        imageView.setRatio(getRatioForCellType(cardType));
        playButton = (ImageView) findViewById(R.id.playImageView);
        // Tablets get ic_play_black and every other device gets ic_play_black_small.
        if (isTablet) {
            playButton.setImageResource(R.drawable.ic_play_black);
        } else {
            playButton.setImageResource(R.drawable.ic_play_black_small);
        }
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        titleTextView = (TextViewCustom) findViewById(R.id.titleTextView);
        durationTextView = (TextViewCustom) findViewById(R.id.durationTextView);

    }

    /**
     * Sets the model details for this card
     *
     * @param clip Model details
     */
    public void setDetails(final Clip clip) {
        // The clip is kept in a field because the helpers take no arguments. The pre-draw listener
        // reads clip.thumbnail when it fires, not when it is registered.
        this.clip = clip;
        setImage();
        setTitle();
        setDuration();
    }

    /**
     * Functions to set details on card
     */

    private void setImage() {
        // With no thumbnail or an empty URL, the spinner is hidden and the drawable is cleared, so
        // a reused card does not keep an older image.
        if (clip.thumbnail == null || TextUtils.isEmpty(clip.thumbnail.url)) {
            progressBar.setVisibility(GONE);
            imageView.setImageDrawable(null);
        } else {
            // Loading is deferred to the next pre-draw, when the image view has a measured size;
            // that width and height go into the resized URL.
            ViewTreeObserver vto = imageView.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first, so each setDetails call starts one load
                    // rather than one per frame.
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = imageView.getMeasuredWidth();
                    int height = imageView.getMeasuredHeight();

                    progressBar.setVisibility(VISIBLE);
                    // fit() sizes the request to the view bounds and centerCrop() fills them. The
                    // spinner is hidden whether the load succeeds or fails.
                    Picasso.with(getContext())
                            .load(ImageUtils.GetResizedImageUrl(clip.thumbnail, width, height))
                            .centerCrop().fit().into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(GONE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(GONE);
                        }
                    });
                    // Returning true lets the pending draw go ahead.
                    return true;
                }
            });
        }
    }

    private void setTitle() {
        // findViewById returns null when the inflated layout has no such view, so the title is
        // skipped rather than failing.
        if (titleTextView != null) {
            titleTextView.setTText(clip.title);
        }
    }

    private void setDuration() {
        if (durationTextView != null) {
            // Seconds are rounded up to whole minutes, e.g. 61 s gives ceil(1.0167) = 2 and 0 s
            // gives 0.
            int duration = (int) Math.ceil(clip.duration / 60.0);
            String durationTxt = TranslationManager.getTString(R.string.video_player_duration, duration);

            // Only a positive minute count is shown, framed as "|  text  |"; zero clears the
            // label.
            if (duration > 0) {
                durationTextView.setTText("|  " + durationTxt + "  |");
            } else {
                durationTextView.setTText("");
            }
        }
    }

    /**
     * Helpers
     */

    private int getLayoutIdForCardType(AppConstants.CardType cardType) {
        // Only CLIP_LANDSCAPE_TEXT_RIGHT has its own layout; every other type falls back to
        // cards_clip_landscape.
        switch (cardType) {
            case CLIP_LANDSCAPE_TEXT_RIGHT:
                return R.layout.cards_clip_landscape_text_right;
            default:
                return R.layout.cards_clip_landscape;
        }
    }

    /**
     * Every card type resolves ngp_image_ratio_thumb, with references followed, and returns its
     * float value.
     */
    public float getRatioForCellType(AppConstants.CardType cardType) {
        int dimensionId = R.dimen.ngp_image_ratio_thumb;
        TypedValue outValue = new TypedValue();
        switch (cardType) {
            default:
                getContext().getResources().getValue(dimensionId, outValue, true);
        }
        return outValue.getFloat();
    }
}
