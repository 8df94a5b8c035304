/*
 * Shows the main screen as a ViewPager of menu pages, with a row of dot indicators, kept in step
 * with the side drawer. onCreate loads the layout and then builds the pager, its adapter and one
 * indicator per entry of AppData.getMenuItems(). A swipe selects the matching dot and drawer item.
 * A drawer choice goes through selectCurrentPage, which logs an analytics event and then moves the
 * pager. Both paths set currentPage, which openLoginDialog reads for its event. Back has to be
 * pressed twice within two seconds to leave.
 */
package nat.geo.svod;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import nat.geo.svod.adapters.navigation.MainPagerAdapter;
import nat.geo.svod.model.GoogleCustomDimen;
import nat.geo.svod.model.MenuItem;
import nat.geo.svod.util.AppData;
import nat.geo.svod.util.GoogleTracker;
import nat.geo.svod.util.generic.TranslationManager;

public class MainActivity extends _DrawerActivity {
    private MainPagerAdapter adapter;
    private LinearLayout indicatorHolder;
    private ViewPager viewPager;
    /**
     * Menu item of the page on screen. It is set at setup, on every page change and on drawer
     * selection, and openLoginDialog reads its title. It stays null if getMenuItem(0) threw during
     * setup.
     */
    private MenuItem currentPage;

    /**
     * Time of the last back press in milliseconds. Starting at zero means the first press always
     * falls outside the two-second window.
     */
    private long backPressed = 0; // Handles exit on double back press

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLayout(R.layout.activity_main);
        setupPagerAndAdapter();
    }

    @Override
    public void onBackPressed() {
        // Exits only if the previous press was under 2000 ms ago. For example, a press at 10,000
        // then one at 11,500 gives 12,000 > 11,500, so the second press exits; a second press at
        // 12,500 would only show the warning again.
        if (backPressed + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), TranslationManager.getTString(R.string.exit_warning), Toast.LENGTH_SHORT).show();
        }

        // Stamped on every press, so each warning opens a fresh two-second window.
        backPressed = System.currentTimeMillis();

    }

    @Override
    protected void onDrawerItemSelected(int itemPosition) {
        super.onDrawerItemSelected(itemPosition);
        // The drawer position goes straight to the pager, so drawer order and adapter order are
        // taken to match.
        selectCurrentPage(itemPosition);
    }

    private void setupPagerAndAdapter() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        adapter = new MainPagerAdapter(getApplicationContext(), getSupportFragmentManager());

        indicatorHolder = (LinearLayout) findViewById(R.id.indicatorHolder);
        // The weight sum equals the item count and each dot gets weight 1, so the dots split the
        // row width evenly.
        indicatorHolder.setWeightSum(AppData.getMenuItems().size());

        for (int i = 0; i < AppData.getMenuItems().size(); i++) {
            ImageView imageView = new ImageView(this);

            imageView.setImageDrawable(getResources().getDrawable(R.drawable.d_view_pager_selector_main));
            // Only the first dot starts selected, matching the pager's initial page 0.
            imageView.setSelected(i == 0);

            // Width 0 with weight 1 lets the weight alone decide each dot's width; the height
            // comes from ngp_margin_s.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) getResources().getDimension(R.dimen.ngp_margin_s), 1);
            int margin = (int) getResources().getDimension(R.dimen.ngp_top_border_height);
            lp.setMargins(margin, margin, margin, margin);
            indicatorHolder.addView(imageView, lp);
        }

        // With zero or one page there is nothing to switch between, so the indicator row is
        // removed from layout.
        if (AppData.getMenuItems().size() < 2) {
            indicatorHolder.setVisibility(View.GONE);
        } else {
            indicatorHolder.setVisibility(View.VISIBLE);
        }

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Exactly the dot at the new position is selected and all others are cleared.
                for (int i = 0; i < indicatorHolder.getChildCount(); i++) {
                    indicatorHolder.getChildAt(i).setSelected(i == position);
                }

                currentPage = adapter.getMenuItem(position);
                // Keeps the drawer highlight on the same index as the pager.
                selectDrawerMenuItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // If getMenuItem(0) throws, the exception is dropped and currentPage stays null.
        try {
            currentPage = adapter.getMenuItem(0);
        } catch (Exception e) {
        }
    }

    /**
     * Chooses the analytics action from the item's content type. CLIPS logs Menu_Clips. CATEGORY,
     * SHOWS and GENRE share Menu_Shows and add the item title as a custom dimension. Every other
     * type logs Menu_Home.
     */
    protected void selectCurrentPage(int position) {

        MenuItem selectedItem = adapter.getMenuItem(position);
        currentPage = selectedItem;

        switch (selectedItem.contentType) {
            case CLIPS:
                GoogleTracker.trackEvents(GoogleTracker.EventCategories.SIDE_MENU.getName(),
                        "Menu_Clips",
                        "SideMenu", null,null,
                        GoogleCustomDimen.buildCustomDimensions());
                break;
            case CATEGORY:
            case SHOWS:
            case GENRE:
                GoogleTracker.trackEvents(GoogleTracker.EventCategories.SIDE_MENU.getName(),
                        "Menu_Shows",
                        "SideMenu", null,null,
                        GoogleCustomDimen.buildCustomDimensions(
                                new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficCustomInfo, selectedItem.title)
                        ));
                break;
            default:
                GoogleTracker.trackEvents(GoogleTracker.EventCategories.SIDE_MENU.getName(),
                        "Menu_Home",
                        "SideMenu", null,null,
                        GoogleCustomDimen.buildCustomDimensions());
                break;
        }

        // If the page changes, the pager fires onPageSelected, which resyncs the dots, currentPage
        // and the drawer.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void openLoginDialog(){
        // Logs Shows_Trial with the current page title before the inherited dialog opens, so
        // currentPage must be set by then.
        GoogleTracker.trackEvents(GoogleTracker.EventCategories.CATEGORY.getName(),
                "Shows_Trial",
                null, null,null,
                GoogleCustomDimen.buildCustomDimensions(
                        new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficCustomInfo, currentPage.title)
                ));
        super.openLoginDialog();
    }
}
