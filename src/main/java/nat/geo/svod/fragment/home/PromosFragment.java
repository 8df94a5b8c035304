/*
 * Displays a single promo as a tappable view with an image and a title. newInstance stores the
 * promo and its promo and section positions as arguments, onCreate restores them, and onCreateView
 * binds the image, progress spinner and title before wiring clicks to an optional listener. The
 * image request waits until the view has been measured, so the URL can be sized to its real width
 * and height. Which image is picked depends on whether the device is a tablet.
 */
package nat.geo.svod.fragment.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import nat.geo.svod.R;
import nat.geo.svod.fragment._BaseFragment;
import nat.geo.svod.interfaces.Listener_Home_Content_Selected;
import nat.geo.svod.model.FICBaseImage;
import nat.geo.svod.model.home.Promo;
import nat.geo.svod.util.generic.ImageUtils;
import nat.geo.svod.widget.controls.AspectRatioImageView;
import nat.geo.svod.widget.controls.TextViewCustom;

public class PromosFragment extends _BaseFragment {

    private static String ARG_PROMO = "promo";
    private static String ARG_PROMO_POSITION = "promo_position";
    private static String ARG_PROMO_SECTION_POSITION = "promo_sectionPosition";

    private AspectRatioImageView imageView;
    private ProgressBar progressBar;
    private TextViewCustom titleTextView;

    private View rootView;
    private Promo promo;
    private Listener_Home_Content_Selected listener;

    private int promoPosition;
    private int sectionPosition;

    public static PromosFragment newInstance(Promo promo, int promoPosition, int sectionRowPosition) {
        PromosFragment fragment = new PromosFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROMO, promo);
        args.putInt(ARG_PROMO_POSITION, promoPosition);
        args.putInt(ARG_PROMO_SECTION_POSITION, sectionRowPosition);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(Listener_Home_Content_Selected listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields are filled only when arguments exist, which newInstance always supplies.
        if (getArguments() != null) {
            this.promo = getArguments().getParcelable(ARG_PROMO);
            this.promoPosition = getArguments().getInt(ARG_PROMO_POSITION);
            this.sectionPosition = getArguments().getInt(ARG_PROMO_SECTION_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_promo, container, false);
        this.imageView = (AspectRatioImageView) rootView.findViewById(R.id.imageView);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        this.titleTextView = (TextViewCustom) rootView.findViewById(R.id.titleTextView);

        setImage();
        setTitle();

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; a tap before setListener is called does nothing.
                if (listener != null) {
                    listener.onPromoSelected(promo, promoPosition, sectionPosition);
                }
            }
        });

        return rootView;
    }

    private void setImage() {
        final FICBaseImage image = getImage();
        if (image != null && !TextUtils.isEmpty(image.url)) {
            // Wait for layout so the image can be requested at the view's measured size
            final ViewTreeObserver vto = imageView.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed on the first call so the image is requested once, not on every
                    // redraw.
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    // By pre-draw the view has its measured size; for example a 1080 by 608 view
                    // passes 1080 and 608 to GetResizedImageUrl.
                    final int width = imageView.getMeasuredWidth();
                    final int height = imageView.getMeasuredHeight();
                    // The spinner is shown while loading and hidden in both the success and error
                    // callbacks.
                    progressBar.setVisibility(View.VISIBLE);

                    // centerCrop with fit scales the image to fill the view and crops whatever
                    // overflows.
                    Picasso.with(getActivity()).load(ImageUtils.GetResizedImageUrl(image, width, height)).centerCrop().fit().into(imageView,
                            new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });

                    // Returning true lets the current frame draw as normal.
                    return true;
                }
            });
        } else {
            // Without a usable URL, hide the spinner and clear any image already shown.
            progressBar.setVisibility(View.GONE);
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Tablets prefer the slider image and phones the promo image, each taken only when non-null
     * with a non-empty URL; otherwise the other image is returned unchecked, so it may be null or
     * have an empty URL, which setImage then rejects. Returns null when promo.images is null.
     */
    private FICBaseImage getImage() {
        FICBaseImage image;
        // isTablet is inherited from _BaseFragment and decides which image is tried first.
        if (isTablet) {
            if (promo.images != null) {
                if (promo.images.slider != null && !TextUtils.isEmpty(promo.images.slider.url)) {
                    image = promo.images.slider;
                } else {
                    image = promo.images.promo;
                }
            } else {
                image = null;
            }
        } else {
            if (promo.images != null) {
                if (promo.images.promo != null && !TextUtils.isEmpty(promo.images.promo.url)) {
                    image = promo.images.promo;
                } else {
                    image = promo.images.slider;
                }
            } else {
                image = null;
            }
        }
        return image;
    }

    private void setTitle() {
        if (titleTextView != null) {
            // A null or empty title hides the view; the text is assigned in either case.
            if (TextUtils.isEmpty(promo.title)) {
                titleTextView.setVisibility(View.GONE);
            }
            titleTextView.setTText(promo.title);
        }
    }
}
