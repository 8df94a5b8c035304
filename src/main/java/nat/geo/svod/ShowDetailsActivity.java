package nat.geo.svod;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import nat.geo.svod.adapters.showDetails.EpisodesPagerAdapter;
import nat.geo.svod.adapters.showDetails.ShowDetailsAdapter;
import nat.geo.svod.events.FICUser.Event_User_FIC_Profile_Activity_Load_Success;
import nat.geo.svod.interfaces.Listener_ShowDetails_Content_Selected;
import nat.geo.svod.interfaces.Listener_Show_Details_Loader;
import nat.geo.svod.loader.ShowDetailsLoader;
import nat.geo.svod.loader.user.ViewCountLoader;
import nat.geo.svod.model.Episode;
import nat.geo.svod.model.FICBaseImage;
import nat.geo.svod.model.GoogleCustomDimen;
import nat.geo.svod.model.Share;
import nat.geo.svod.model.Show;
import nat.geo.svod.model.user.Profile;
import nat.geo.svod.util.AppConstantsUser;
import nat.geo.svod.util.AppData;
import nat.geo.svod.util.GoogleTracker;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.TranslationManager;
import nat.geo.svod.widget.controls.ButtonCustom;
import nat.geo.svod.widget.controls.RecyclerViewGrid;
import nat.geo.svod.widget.controls.RefreshProgressBar;
import nat.geo.svod.widget.controls.TextViewCustom;

/**
 * Show details: a header with the show, its season tabs and the episodes of the chosen season, above
 * a grid of related shows. The content starts under the toolbar, whose background fades in as the
 * header image scrolls away.
 */
public class ShowDetailsActivity extends _SecondaryActivity implements Listener_Show_Details_Loader, Listener_ShowDetails_Content_Selected {

    /**
     * ShowDetailsAdapter pads its cards for three columns.
     */
    private static final int RELATED_COLUMNS = 3;

    private Show show;

    private RefreshProgressBar refreshBar;
    private RecyclerViewGrid gridView;
    private ImageView imageView;
    private TextViewCustom titleTextView;
    private TextViewCustom legendTextView;
    private TextViewCustom descriptionTextView;
    private ButtonCustom favouriteButton;
    private LinearLayout seasonsHolder;
    private ViewPager episodesPager;
    private TextViewCustom relatedTitleTextView;

    private ShowDetailsAdapter adapter;
    private EpisodesPagerAdapter episodesPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadShowDetailsLayout(R.layout.activity_show_details);

        refreshBar = (RefreshProgressBar) findViewById(R.id.refreshBar);
        gridView = (RecyclerViewGrid) findViewById(R.id.gridView);

        View headerView = getLayoutInflater().inflate(R.layout.header_show_details, gridView, false);
        imageView = (ImageView) headerView.findViewById(R.id.imageView);
        titleTextView = (TextViewCustom) headerView.findViewById(R.id.titleTextView);
        legendTextView = (TextViewCustom) headerView.findViewById(R.id.legendTextView);
        descriptionTextView = (TextViewCustom) headerView.findViewById(R.id.descriptionTextView);
        favouriteButton = (ButtonCustom) headerView.findViewById(R.id.favouriteButton);
        seasonsHolder = (LinearLayout) headerView.findViewById(R.id.seasonsHolder);
        relatedTitleTextView = (TextViewCustom) headerView.findViewById(R.id.relatedTitleTextView);

        headerView.findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (show != null) onShowShare(show);
            }
        });
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowFavourites(show);
            }
        });

        // The pager sits in the grid's header, which is measured with no height limit, so it takes
        // the height of its tallest page instead of none.
        episodesPager = new ViewPager(this) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int height = 0;
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    height = Math.max(height, getChildAt(i).getMeasuredHeight());
                }
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        };
        // The season pages are fragments, which find their container by this id.
        episodesPager.setId(R.id.episodesPager);
        ((ViewGroup) headerView.findViewById(R.id.episodesHolder)).addView(episodesPager);
        episodesPagerAdapter = new EpisodesPagerAdapter(getSupportFragmentManager());
        episodesPagerAdapter.setListener(this);
        episodesPager.setAdapter(episodesPagerAdapter);
        episodesPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectSeason(position);
            }
        });

        // Position 0 is the header, which takes the whole row.
        GridLayoutManager layoutManager = (GridLayoutManager) gridView.getLayoutManager();
        layoutManager.setSpanCount(RELATED_COLUMNS);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isHeader(position) ? RELATED_COLUMNS : 1;
            }
        });
        adapter = new ShowDetailsAdapter(this, headerView);
        adapter.setListener(this);
        gridView.setAdapter(adapter);
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateToolbar();
            }
        });

        // The content is drawn from the top of the screen, so the toolbar is kept above it.
        getToolbarBackground().bringToFront();
        getToolbar().bringToFront();
        updateToolbar();

        refreshBar.show();
        ShowDetailsLoader.start(this, getIntent().getExtras().getInt("showId"));
    }

    /**
     * The toolbar background is clear over the header image and opaque once the image has scrolled
     * away under it; only then is the show's title shown in the toolbar.
     */
    private void updateToolbar() {
        float alpha = Math.min(1f, (float) gridView.getVerticalOffset() / Math.max(1, imageView.getHeight()));
        getToolbarBackground().setAlpha(alpha);
        getToolbarTitle().setVisibility(alpha < 1f ? View.GONE : View.VISIBLE);
    }

    private void selectSeason(int position) {
        // The chosen season's tab is drawn fully, the others dimmed.
        for (int i = 0; i < seasonsHolder.getChildCount(); i++)
            seasonsHolder.getChildAt(i).setAlpha(i == position ? 1f : 0.5f);
    }

    /**
     * Favourites belong to a profile with a verified email, so the button is shown only for one.
     */
    private void updateFavouriteButton() {
        Profile profile = _Current.getProfile();
        boolean canUseFavourites = show != null && profile != null && profile.isEmailVerified;

        favouriteButton.setVisibility(canUseFavourites ? View.VISIBLE : View.GONE);
        if (canUseFavourites)
            favouriteButton.setTText(profile.canAddFavorite(show.id, AppConstantsUser.ProfileItemType.SHOW) ? R.string.show_details_favourite_add : R.string.show_details_favourite_remove);
    }

    private void trackEvent(String action) {
        GoogleTracker.trackEvents(GoogleTracker.EventCategories.SHOW_DETAILS.getName(), action, null, null, null,
                GoogleCustomDimen.buildCustomDimensions(
                        new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficShowId, show.id + ""),
                        new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficLocalSeriesName, show.title + "")));
    }

    @Subscribe
    public void onProfileActivityLoaded(Event_User_FIC_Profile_Activity_Load_Success event) {
        // A favourite added or removed reloads the profile's activity, which holds the favourites;
        // so does an episode's progress reported by the player, which the rebuilt season pages show.
        updateFavouriteButton();
        episodesPagerAdapter.setFromPlayer(true);
        episodesPagerAdapter.notifyDataSetChanged();
    }


    /**
     * LOADER
     */
    @Override
    public void onShowDetailsLoaded(Show show) {
        refreshBar.hide();
        this.show = show;
        ViewCountLoader.incrementShowCount(show.id);

        getToolbarTitle().setTText(show.title);
        titleTextView.setTText(show.title);
        legendTextView.setTText(show.legend);
        legendTextView.setVisibility(TextUtils.isEmpty(show.legend) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(show.description))
            descriptionTextView.setTText(Html.fromHtml(show.description));

        // The wide image suits the header; the poster is the fallback.
        FICBaseImage image = show.images == null ? null : show.images.slider != null ? show.images.slider : show.images.poster;
        if (image != null && !TextUtils.isEmpty(image.url))
            Picasso.with(this).load(image.url).fit().centerCrop().into(imageView);

        episodesPagerAdapter.setItemsList(show.seasons);
        seasonsHolder.removeAllViews();
        for (int i = 0; i < episodesPagerAdapter.getCount(); i++) {
            final int seasonPosition = i;
            TextViewCustom seasonTab = (TextViewCustom) getLayoutInflater().inflate(R.layout.cell_show_details_season, seasonsHolder, false);
            seasonTab.setTText(TranslationManager.getTString(R.string.show_details_season, episodesPagerAdapter.getSeason(i).number));
            seasonTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    episodesPager.setCurrentItem(seasonPosition);
                }
            });
            seasonsHolder.addView(seasonTab);
        }
        selectSeason(episodesPager.getCurrentItem());

        adapter.setItemsList(show);
        relatedTitleTextView.setVisibility(show.relatedShows.isEmpty() ? View.GONE : View.VISIBLE);

        updateFavouriteButton();
    }

    @Override
    public void onShowDetailsFailed(String error) {
        refreshBar.hide();
        showToastError(error);
    }


    /**
     * CONTENT LISTENER
     */
    @Override
    public void onShowSelected(Show item, int rowIndex) {
        trackEvent("Show_Related_" + rowIndex);
        openShowDetailsActivity(item);
    }

    @Override
    public void onEpisodeSelected(Episode item, int rowIndex, int columnIndex) {
        trackEvent("Show_Episode_" + (rowIndex + 1));
        // Guests are sent to the login dialog for an episode that is not free.
        openVideoEpisodeActivity(item);
    }

    @Override
    public void onShowShare(Show item) {
        trackEvent("Show_Share");
        Share.ShareObj shareObj = AppData.getShareTexts().getShowShare(item);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareObj.title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareObj.description);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, TranslationManager.getTString(R.string.share_with)));
    }

    @Override
    public void onShowFavourites(Show item) {
        // The button shows only for a profile that can keep favourites, so a show it cannot add is
        // already one of them.
        Profile profile = _Current.getProfile();
        if (profile.canAddFavorite(item.id, AppConstantsUser.ProfileItemType.SHOW)) {
            trackEvent("Show_Favourite_Add");
            profile.addFavorite(item.id, AppConstantsUser.ProfileItemType.SHOW);
        } else {
            trackEvent("Show_Favourite_Remove");
            profile.removeFavorite(item.id, AppConstantsUser.ProfileItemType.SHOW);
        }
    }
}
