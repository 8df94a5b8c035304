/*
 * Shows one episode as a card with a thumbnail, episode number, title, a subtitle with the
 * duration, a continue-watching bar, a free badge and optional delete controls. The card type
 * picks the layout that setup inflates, and setup caches the child views. Most of those views are
 * null-checked because a layout may lack them. setDetails fills the views from an Episode, and the
 * thumbnail loads on the next pre-draw at the measured size. enableDelete and disableDelete show
 * or hide a delete button and a yes/no confirmation row, and report taps to a
 * Listener_User_FIC_CW_Edit. The single-Context constructor skips setup, so setup must be called
 * before setDetails.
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
import nat.geo.svod.interfaces.Listener_User_FIC_CW_Edit;
import nat.geo.svod.model.Episode;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.ImageUtils;
import nat.geo.svod.util.generic.TranslationManager;
import nat.geo.svod.widget.ContinueWatchingBar;
import nat.geo.svod.widget.controls.AspectRatioImageView;
import nat.geo.svod.widget.controls.TextViewCustom;

public class EpisodeCard extends RelativeLayout {

    private boolean isTablet;

    /**
     * Kept after setup because setDetails checks it to style the continue-watching bar for
     * EPISODE_TEXT_ONLY.
     */
    private AppConstants.CardType cardType;
    private Episode episode;

    private AspectRatioImageView imageView;
    private ImageView playButton;
    private ProgressBar progressBar;
    private TextViewCustom episodeNumberTextView;
    private TextViewCustom titleTextView;
    private TextViewCustom legendTextView;
    private TextViewCustom durationTextView;
    private TextViewCustom freeTextView;
    private ContinueWatchingBar cwProgressBar;
    private RelativeLayout deleteButtonHolder;
    private ImageView deleteButton;
    private LinearLayout deleteActionsHolder;
    private TextViewCustom deleteYesTextView;
    private TextViewCustom deleteNoTextView;

    /**
     * Generic
     */
    public EpisodeCard(Context context) {
        super(context);
        // No layout is inflated here, so every view field stays null until setup is called.
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Xml
     */
    public EpisodeCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        isTablet = context.getResources().getBoolean(R.bool.isTablet);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CardModule);
        // In the layout editor setup is skipped, so nothing is inflated in preview. The cardType
        // attribute holds the card type, defaulting to EPISODE_LANDSCAPE.
        if (!isInEditMode()) {
            int cardType = arr.getInt(R.styleable.CardModule_cardType, AppConstants.CardType.EPISODE_LANDSCAPE.getValue());
            setup(AppConstants.CardType.fromInteger(cardType));
            arr.recycle();
        }
    }

    /**
     * Programmatic
     */
    public EpisodeCard(Context context, AppConstants.CardType cardType) {
        super(context);
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
        setup(cardType);
    }

    public void setup(AppConstants.CardType cardType) {
        this.cardType = cardType;
        // Inflating with this as the root attaches the layout's views to the card, so each call
        // adds another set of children.
        LayoutInflater.from(getContext()).inflate(getLayoutIdForCardType(this.cardType), this);

        imageView = (AspectRatioImageView) findViewById(R.id.imageView);
        // A layout without imageView leaves the field null; setImage then does nothing, and no
        // ratio is applied.
        if (imageView != null) {
            imageView.setRatio(getRatioForCellType(cardType));
        }
        // playButton is used without a null check, so every layout this card inflates must contain
        // playImageView.
        playButton = (ImageView) findViewById(R.id.playImageView);
        if (isTablet) {
            playButton.setImageResource(R.drawable.ic_play_black);
        } else {
            playButton.setImageResource(R.drawable.ic_play_black_small);
        }
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        episodeNumberTextView = (TextViewCustom) findViewById(R.id.episodeNumberTextView);
        titleTextView = (TextViewCustom) findViewById(R.id.titleTextView);
        legendTextView = (TextViewCustom) findViewById(R.id.legendTextView);
        durationTextView = (TextViewCustom) findViewById(R.id.durationTextView);
        freeTextView = (TextViewCustom) findViewById(R.id.freeTextView);
        cwProgressBar = (ContinueWatchingBar) findViewById(R.id.cwProgressbar);
        deleteButtonHolder = (RelativeLayout) findViewById(R.id.deleteButtonHolder);
        deleteButton = (ImageView) findViewById(R.id.deleteButton);
        deleteActionsHolder = (LinearLayout) findViewById(R.id.deleteActionsHolder);
        deleteYesTextView = (TextViewCustom) findViewById(R.id.deleteYesTextView);
        deleteNoTextView = (TextViewCustom) findViewById(R.id.deleteNoTextView);
    }

    /**
     * Sets the model details for this card
     *
     * @param episode Model details
     */
    public void setDetails(final Episode episode) {
        // Stored because the helpers and the deferred image load read the field rather than taking
        // a parameter.
        this.episode = episode;
        setImage();
        setEpisodeNumber();
        setTitle();
        setSubTitle();

        if (cwProgressBar != null) {
            // The bar is shown only for a positive getCWSeconds(); otherwise it is hidden so a
            // reused card does not keep old progress.
            int cwSeconds = episode.getCWSeconds();
            if (cwSeconds > 0) {

                // The text-only card passes true to setContinueWatchingStyle and every other type
                // passes false.
                if (cardType == AppConstants.CardType.EPISODE_TEXT_ONLY)
                    cwProgressBar.setContinueWatchingStyle(true);
                else
                    cwProgressBar.setContinueWatchingStyle(false);

                // Percent = round(cwSeconds / duration × 100), e.g. 300 of 1200 s gives 25. The
                // division is in float, so a duration of 0 gives Infinity, which Math.round turns
                // into Integer.MAX_VALUE. A cwSeconds value above the duration gives more than
                // 100.
                cwProgressBar.setContinueWatchingProgress(Math.round(((float) cwSeconds / (float) episode.duration) * 100.0F));
                cwProgressBar.setVisibility(VISIBLE);
            } else {
                cwProgressBar.setVisibility(GONE);
            }
        }

        if (freeTextView != null) {
            // The badge is shown only when the episode is free and _Current.getAccount() returns
            // null; otherwise it is hidden.
            if (episode.isAvailableFree() && _Current.getAccount() == null) {
                freeTextView.setVisibility(VISIBLE);
            } else {
                freeTextView.setVisibility(GONE);
            }
        }
    }

    /**
     * Functions to set details on card
     */

    private void setImage() {
        if (imageView != null) {
            if (episode.thumbnail == null || TextUtils.isEmpty(episode.thumbnail.url)) {
                // progressBar is used unchecked here, so any layout that has imageView must also
                // have progressBar.
                progressBar.setVisibility(GONE);
                imageView.setImageDrawable(null);
            } else {
                ViewTreeObserver vto = imageView.getViewTreeObserver();
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself first, so each setDetails call starts one
                        // Picasso load.
                        imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        int width = imageView.getMeasuredWidth();
                        int height = imageView.getMeasuredHeight();

                        progressBar.setVisibility(VISIBLE);
                        // The spinner is shown while Picasso fetches the resized URL; both
                        // callbacks hide it, and the image is fit and center-cropped to the view.
                        Picasso.with(getContext())
                                .load(ImageUtils.GetResizedImageUrl(episode.thumbnail, width, height))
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

    private void setEpisodeNumber() {
        if (episodeNumberTextView != null) {
            // Concatenating with "" turns the number into text, e.g. 3 becomes "3".
            episodeNumberTextView.setTText("" + episode.number);
        }
    }

    private void setTitle() {
        if (titleTextView != null) {
            titleTextView.setTText(episode.title);
        }
    }

    private void setSubTitle() {

        // Runs when either view exists. The legend takes precedence: it gets "|  <episode number>
        // |  <minutes>  |", and durationTextView is then left untouched. Minutes round up, e.g.
        // 2700 s gives 45. Unlike ClipCard, a zero duration is still shown.
        if (legendTextView != null || durationTextView != null) {
            String subTitleText = TranslationManager.getTString(R.string.episode_number, episode.number);
            int duration = (int) Math.ceil(episode.duration / 60.0);
            String durationTxt = TranslationManager.getTString(R.string.video_player_duration, duration);
            if (legendTextView != null) {
                legendTextView.setTText("|  " + subTitleText + "  |  " + durationTxt + "  |");
            } else {
                durationTextView.setTText(durationTxt);
            }

        }
    }

    /**
     * Delete
     */
    public void enableDelete(final Listener_User_FIC_CW_Edit mListener) {
        // Does nothing when the layout lacks deleteButtonHolder. deleteButton and the yes/no views
        // are used unchecked once their holders exist. Every listener call is guarded, so
        // mListener may be null.
        if (deleteButtonHolder != null) {

            deleteButtonHolder.setVisibility(VISIBLE);
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteActionsHolder != null) {
                        deleteActionsHolder.setVisibility(VISIBLE);
                        // setOnClickListener replaces any earlier listener, so tapping delete
                        // again rewires yes and no without stacking handlers.
                        deleteYesTextView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The row is hidden before the listener is called, so both yes and
                                // no close the confirmation first.
                                deleteActionsHolder.setVisibility(GONE);
                                if (mListener!=null) {
                                    mListener.onYes();
                                }
                            }
                        });
                        deleteNoTextView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteActionsHolder.setVisibility(GONE);
                                if (mListener!=null) {
                                    mListener.onNo();
                                }
                            }
                        });
                    }
                    // onDelete fires on every delete tap, right after the confirmation row is
                    // revealed and before yes or no is chosen.
                    if (mListener!=null) {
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

    private int getLayoutIdForCardType(AppConstants.CardType cardType) {
        // Only EPISODE_TEXT_ONLY has its own layout; every other type uses
        // cards_episode_landscape.
        switch (cardType) {
            case EPISODE_TEXT_ONLY:
                return R.layout.cards_episode_text_only;
            default:
                return R.layout.cards_episode_landscape;
        }
    }

    /**
     * Both branches read ngp_image_ratio_thumb, so the ratio is the same for every card type.
     */
    public float getRatioForCellType(AppConstants.CardType cardType) {
        int dimensionId = R.dimen.ngp_image_ratio_thumb;
        TypedValue outValue = new TypedValue();
        switch (cardType) {
            case EPISODE_TEXT_ONLY:
            default:
                getContext().getResources().getValue(dimensionId, outValue, true);
        }
        return outValue.getFloat();
    }
}
