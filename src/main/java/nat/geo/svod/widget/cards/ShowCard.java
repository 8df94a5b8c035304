/*
 * Shows one show as a poster card with counts of seasons and episodes, plus optional delete
 * controls wired to a Listener_User_FIC_Favourites_Edit. setup stores the card type in a field,
 * and the layout, ratio and image helpers read that field rather than taking a parameter. For that
 * reason setup must assign cardType before inflating. setDetails fills the poster, seasons and
 * episodes from a Show, and the poster loads on the next pre-draw at the measured size. The
 * single-Context constructor skips setup, so setup must be called before setDetails or
 * enableDelete.
 */
package nat.geo.svod.widget.cards;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import nat.geo.svod.R;
import nat.geo.svod.interfaces.Listener_User_FIC_Favourites_Edit;
import nat.geo.svod.model.FICBaseImage;
import nat.geo.svod.model.FICImage;
import nat.geo.svod.model.Show;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.generic.ImageUtils;
import nat.geo.svod.util.generic.TranslationManager;
import nat.geo.svod.widget.controls.AspectRatioImageView;
import nat.geo.svod.widget.controls.TextViewCustom;

public class ShowCard extends RelativeLayout {

    private boolean isTablet;

    private AppConstants.CardType cardType;
    /**
     * Stored because the helpers and the deferred poster load read it, not a parameter.
     */
    private Show show;

    private AspectRatioImageView imageView;
    private ProgressBar progressBar;
    private TextViewCustom seasonsTextView;
    private TextViewCustom episodesTextView;
    private RelativeLayout deleteButtonHolder;
    private ImageView deleteButton;
    private LinearLayout deleteActionsHolder;
    private TextViewCustom deleteYesTextView;
    private TextViewCustom deleteNoTextView;

    /**
     * Generic
     */
    public ShowCard(Context context) {
        super(context);
        // No layout is inflated here, so every view field stays null until setup is called.
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Xml
     */
    public ShowCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        isTablet = context.getResources().getBoolean(R.bool.isTablet);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CardModule);
        // In the layout editor setup is skipped, so nothing is inflated in preview. The cardType
        // attribute holds the card type, defaulting to SHOW_PORTRAIT.
        if (!isInEditMode()) {
            int cardType = arr.getInt(R.styleable.CardModule_cardType, AppConstants.CardType.SHOW_PORTRAIT.getValue());
            setup(AppConstants.CardType.fromInteger(cardType));
        }
        // Unlike the other cards, the typed array is recycled here whether or not setup ran.
        arr.recycle();
    }

    /**
     * Programmatic
     */
    public ShowCard(Context context, AppConstants.CardType cardType) {
        super(context);
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
        setup(cardType);
    }

    public void setup(AppConstants.CardType cardType) {

        //set the card type
        this.cardType = cardType;

        //inflate the correct layout for the card type
        LayoutInflater.from(getContext()).inflate(getLayoutIdForCardType(), this);

        //reference the views
        imageView = (AspectRatioImageView) findViewById(R.id.imageView);
        // imageView is used unchecked here, so every layout this card inflates must contain
        // R.id.imageView, even though setImage checks it for null.
        imageView.setRatio(getRatioForCellType());
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        seasonsTextView = (TextViewCustom) findViewById(R.id.seasonsTextView);
        episodesTextView = (TextViewCustom) findViewById(R.id.episodesTextView);
        deleteButtonHolder = (RelativeLayout) findViewById(R.id.deleteButtonHolder);
        deleteButton = (ImageView) findViewById(R.id.deleteButton);
        deleteActionsHolder = (LinearLayout) findViewById(R.id.deleteActionsHolder);
        deleteYesTextView = (TextViewCustom) findViewById(R.id.deleteYesTextView);
        deleteNoTextView = (TextViewCustom) findViewById(R.id.deleteNoTextView);
    }

    /**
     * Sets the model details for this card
     *
     * @param show: Model details
     */
    public void setDetails(final Show show) {
        // The poster, seasons and episodes are set in turn, each skipping a view that the layout
        // lacks.
        this.show = show;
        setImage();
        setSeasons();
        setEpisodes();
    }

    /**
     * Functions to set details on card
     */

    private void setImage() {
        if (imageView != null) {

            // The image is resolved once, when setDetails runs, and the final local is captured by
            // the pre-draw listener.
            final FICBaseImage image = getImageForCellType(show.images);

            // No images, a missing poster or an empty URL hides the spinner and clears the image, so
            // a reused card drops the previous show's poster.
            if (image == null || TextUtils.isEmpty(image.url)) {

                //hide the progressbar and clear the image
                progressBar.setVisibility(GONE);
                imageView.setImageDrawable(null);

            } else {

                // Loading is deferred to the next pre-draw, when the image view has a measured
                // size; that size goes into the resized poster URL.
                ViewTreeObserver vto = imageView.getViewTreeObserver();
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself first, so each setDetails call starts one
                        // load rather than one per frame.
                        imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        int width = imageView.getMeasuredWidth();
                        int height = imageView.getMeasuredHeight();

                        progressBar.setVisibility(VISIBLE);
                        // The spinner is shown during the fetch and hidden on both success and
                        // error.
                        Picasso.with(getContext())
                                .load(ImageUtils.GetResizedImageUrl(image, width, height))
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
                        return true;
                    }
                });
            }
        }
    }

    private void setSeasons() {

        if (seasonsTextView != null) {
            // TranslationManager receives the singular and plural string ids together with
            // availableSeasonsCount and returns the label text.
            String seasonsText = TranslationManager.getTQuantityString(R.string.season_number_one, R.string.season_number_multiple, show.availableSeasonsCount);
            seasonsTextView.setTText(seasonsText);
        }
    }


    private void setEpisodes() {

        if (episodesTextView != null) {
            // Built the same way as the seasons label, using the episode ids and
            // availableEpisodesCount.
            String episodesText = TranslationManager.getTQuantityString(R.string.episode_number_one, R.string.episode_number_multiple, show.availableEpisodesCount);
            episodesTextView.setTText(episodesText);
        }
    }

    /**
     * Delete
     */
    public void enableDelete(final Listener_User_FIC_Favourites_Edit mListener) {
        // Does nothing without deleteButtonHolder. A delete tap reveals the yes/no row when it
        // exists and rewires its handlers. onDelete then fires on every tap, before a choice is
        // made. Yes and no hide the row before calling onYes or onNo, and each call is skipped
        // when mListener is null.
        if (deleteButtonHolder != null) {

            deleteButtonHolder.setVisibility(VISIBLE);
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteActionsHolder != null) {
                        deleteActionsHolder.setVisibility(VISIBLE);
                        deleteYesTextView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteActionsHolder.setVisibility(GONE);
                                if (mListener != null) {
                                    mListener.onYes();
                                }
                            }
                        });
                        deleteNoTextView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteActionsHolder.setVisibility(GONE);
                                if (mListener != null) {
                                    mListener.onNo();
                                }
                            }
                        });
                    }
                    if (mListener != null) {
                        mListener.onDelete();
                    }
                }
            });
        }
    }

    /**
     * Hides both holders and clears their click listeners. It is a no-op for holders the layout
     * lacks.
     */
    public void disableDelete() {
        if (deleteButtonHolder != null) {
            deleteButtonHolder.setVisibility(GONE);
            deleteButton.setOnClickListener(null);
        }
        if (deleteActionsHolder != null) {
            deleteActionsHolder.setVisibility(GONE);
            deleteYesTextView.setOnClickListener(null);
            deleteNoTextView.setOnClickListener(null);
        }
    }


    /**
     * Helpers
     */

    private int getLayoutIdForCardType() {
        // Only SHOW_PORTRAIT_TEXT has its own layout; every other type uses cards_show_portrait.
        switch (cardType) {
            case SHOW_PORTRAIT_TEXT:
                return R.layout.cards_show_portrait_text;
            default:
                return R.layout.cards_show_portrait;
        }
    }

    /**
     * Every card type resolves ngp_image_ratio_poster, with references followed, and returns its
     * float value.
     */
    private float getRatioForCellType() {
        int dimensionId;

        //get the correct image dimensions
        dimensionId = R.dimen.ngp_image_ratio_poster;

        //from the dimension ID, get the float value
        TypedValue outValue = new TypedValue();
        switch (cardType) {
            default:
                getContext().getResources().getValue(dimensionId, outValue, true);
        }
        return outValue.getFloat();
    }

    /**
     * Returns null when the show has no images; otherwise it returns the poster for every card
     * type. That poster may itself be null, which setImage treats like a missing URL.
     */
    private FICBaseImage getImageForCellType(FICImage images) {

        if (images != null) {
            switch (cardType) {
                default:
                    return images.poster;
            }
        } else {
            return null;
        }
    }

}
