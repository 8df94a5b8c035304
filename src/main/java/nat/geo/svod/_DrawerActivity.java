/*
 * Base activity for screens with a toolbar and a left navigation drawer, which holds a user header
 * widget above a menu list. It also holds a subscription bar for signed-out users and a provider
 * logo holder. onCreate loads activity_drawer, installs the toolbar as the action bar and builds
 * the drawer, and onResume refreshes the bar, the user header and the logo from the current
 * account. Whether the drawer is open is kept in isDrawerOpen, saved across recreation and read in
 * onPostCreate. A menu selection arrives by a tap or by a navdrawerItem intent extra, goes through
 * the overridable onDrawerItemSelected, and ends by highlighting the adapter row and setting the
 * toolbar title.
 */
package nat.geo.svod;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import nat.geo.svod.adapters.navigation.MenuAdapter;
import nat.geo.svod.events.Event_Update_Subscription_Bar;
import nat.geo.svod.interfaces.Listener_User_Menu_Widget;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.AppConstantsUser;
import nat.geo.svod.util.AppData;
import nat.geo.svod.util.AppManager;
import nat.geo.svod.util._Current;
import nat.geo.svod.widget.controls.AspectRatioImageView;
import nat.geo.svod.widget.controls.ButtonCustom;
import nat.geo.svod.widget.controls.TextViewCustom;
import nat.geo.svod.widget.user.UserMenuWidget;

// For the navigation drawer (with toolbar)
public class _DrawerActivity extends _BaseActivity implements Listener_User_Menu_Widget, ActionBarDrawerToggle.DelegateProvider {

    private static final String DIALOG_TAG = "dialog";
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    public MenuAdapter menuAdapter;
    private UserMenuWidget userMenuWidget;
    private Toolbar toolbar;
    /**
     * Follows the drawer's state: set by the toggle's open and close callbacks and by the close
     * methods, saved under "drawerState", and read only in onPostCreate.
     */
    private boolean isDrawerOpen = false;
    /**
     * Extra holding a menu index, header excluded, to select when a running instance receives a
     * new intent; a missing extra reads as NAVDRAWER_ITEM_INVALID and selects nothing.
     */
    protected static final String NAVDRAWER_ITEM_EXTRA_KEY = "navdrawerItem";
    protected static final int NAVDRAWER_ITEM_INVALID = -1;
    private TextViewCustom toolbarTitle;
    private View toolbarBackground;
    private View subscriptionBar;
    private RelativeLayout mainContent;
    private TextViewCustom saleTextView;
    private ButtonCustom subscribeButton;
    private LinearLayout idpsHolder;
    private AspectRatioImageView idpsImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before every findViewById below, because all these views live in
        // activity_drawer.
        super.loadBaseLayout(R.layout.activity_drawer);

        toolbar = (Toolbar) findViewById(R.id.activityToolbar);
        mainContent = (RelativeLayout) findViewById(R.id.mainContent);
        toolbarTitle = (TextViewCustom) findViewById(R.id.toolbarTitle);
        toolbarBackground = findViewById(R.id.toolbarBackground);
        idpsHolder = (LinearLayout) findViewById(R.id.idpsHolder);
        idpsImageView = (AspectRatioImageView) findViewById(R.id.idpsImageView);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Blanks the built-in title so only the custom toolbarTitle view shows text.
        getSupportActionBar().setTitle("");

        AppManager.forceLocale();

        setupNavigationDrawer();

        if (savedInstanceState != null) {
            // On a fresh launch the flag keeps its default of false, so onPostCreate closes the
            // drawer.
            isDrawerOpen = savedInstanceState.getBoolean("drawerState", false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("drawerState", isDrawerOpen);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after state is restored: the drawer is closed unless it was open before recreation.
        if (!isDrawerOpen)
            drawerLayout.closeDrawer(Gravity.START);
        super.showStartupProfileDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // SearchActivity gets its own menu resource; every other drawer screen shares menu_main.
        getMenuInflater().inflate(this instanceof SearchActivity ? R.menu.menu_search : R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (item.getItemId() == android.R.id.home) {
                    // With no drawer in the layout the home button finishes the activity;
                    // otherwise it toggles the start drawer.
                    if (drawerLayout == null)
                        finish();
                    else if (drawerLayout.isDrawerOpen(Gravity.START))
                        drawerLayout.closeDrawers();
                    else
                        drawerLayout.openDrawer(Gravity.START);
                }
                break;
            case R.id.menu_search:
                // The intent starts from the application context, which is why
                // FLAG_ACTIVITY_NEW_TASK is set; returning false skips the superclass handler.
                Intent intent = new Intent(AppManager.getContext(), SearchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AppManager.getContext().startActivity(intent);
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Example: an extra of 3 selects menu row 3 and shows its title; with no extra the default
        // -1 leaves the selection unchanged.
        int navdrawerItemPosition = intent.getIntExtra(NAVDRAWER_ITEM_EXTRA_KEY, NAVDRAWER_ITEM_INVALID);
        if (navdrawerItemPosition != NAVDRAWER_ITEM_INVALID) {
            onDrawerItemSelected(navdrawerItemPosition);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only signed-out users get the bar set up here; for a signed-in user the bar keeps its
        // last visibility, and subscriptionBar stays null if it was never looked up.
        if (_Current.getAccount() == null)
            setupSubscriptionBar();

        reloadUserSection();

        setupIDPSHolder();
    }

    private void setupSubscriptionBar() {
        subscriptionBar = findViewById(R.id.subscriptionBar);
        // The bar starts hidden and is shown only inside the signed-out branch.
        subscriptionBar.setVisibility(View.GONE);
        if (_Current.getAccount() == null) {
            saleTextView = (TextViewCustom) findViewById(R.id.saleTextView);
            subscribeButton = (ButtonCustom) findViewById(R.id.subscribeButton);
            subscriptionBar.setVisibility(View.VISIBLE);
            // Phones show only the subscribe button; tablets also show the sale text.
            if (!isTablet)
                saleTextView.setVisibility(View.GONE);
            // Both texts come from the current country's data, so they follow the country returned
            // by AppData.getCountry().
            saleTextView.setTText(AppData.getCountry().saleText);
            subscribeButton.setTText(AppData.getCountry().saleButtonText);
            subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLoginDialog();
                }
            });
        }
    }

    /**
     * Set-up is skipped when the layout has no left_drawer list, which leaves menuAdapter,
     * userMenuWidget and drawerToggle null; methods that use them without a check need the drawer
     * to exist.
     */
    private void setupNavigationDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);

        if (drawerList != null) {
            menuAdapter = new MenuAdapter(getApplicationContext());
            userMenuWidget = new UserMenuWidget(getApplicationContext(), this);
            // Adding the widget as a header shifts each menu row's list position by the header
            // count.
            drawerList.addHeaderView(userMenuWidget);
            drawerList.setAdapter(menuAdapter);
            drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Example: with one header, a tap at list position 3 selects menu index 2,
                    // while a tap at position 0, on the header, is ignored here.
                    int headerNo = drawerList.getHeaderViewsCount();
                    if (position >= headerNo) { // Not clicked on the header
                        onDrawerItemSelected(position - headerNo); // Because there is header
                        closeDrawer();
                    }
                }
            });

            // false turns off the icon's slide animation; 0 is passed for both accessibility
            // description resources.
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, false, R.drawable.ic_menu, 0, 0) {
                @Override
                public void onDrawerClosed(View drawerView) {
                    // Keeps the flag right when the user swipes the drawer shut, not only when
                    // closeDrawer is called.
                    isDrawerOpen = false;
                    super.onDrawerClosed(drawerView);
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    isDrawerOpen = true;
                    super.onDrawerOpened(drawerView);
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    float moveFactor = drawerList.getWidth() * slideOffset;
                }
            };

            // Shown in place of the menu icon once useBackIcon turns the drawer indicator off.
            drawerToggle.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_arrow));

            drawerLayout.setDrawerListener(drawerToggle);

            // Matches the toggle's icon to the drawer's current position.
            drawerToggle.syncState();

            if (menuAdapter.getItem(0) != null) {
                // A HOME-type first row shows the app name; any other first row shows its own
                // title.
                if (menuAdapter.getItem(0).contentType == AppConstants.ContentType.HOME)
                    setTitleForToolbar(getString(R.string.app_name));
                else
                    setTitleForToolbar(menuAdapter.getItem(0).title);
            }

            // No default selection
            if (this instanceof SearchActivity || this instanceof _SecondaryActivity)
                menuAdapter.selectPosition(-2);
        }
    }

    protected void closeDrawer() {
        // Clears the flag at once instead of waiting for the onDrawerClosed callback.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
            isDrawerOpen = false;
        }
    }

    /**
     * Hook for subclasses; itemPosition is a menu index with header rows already removed.
     */
    protected void onDrawerItemSelected(int itemPosition) {
        selectDrawerMenuItem(itemPosition);
    }

    /**
     * Needs a drawer that was set up and a valid row index, since menuAdapter and the selected
     * item are used without a null check.
     */
    protected void selectDrawerMenuItem(int itemPosition) {
        menuAdapter.selectPosition(itemPosition);
        nat.geo.svod.model.MenuItem selectedItem = menuAdapter.getItem(itemPosition);

        if (selectedItem.contentType == AppConstants.ContentType.HOME)
            setTitleForToolbar(getString(R.string.app_name));
        else
            setTitleForToolbar(selectedItem.title);
    }

    /**
     * The drawer toggle sets its icon through this activity's delegate; appcompat's, which sets it on
     * the support action bar, serves as both kinds.
     */
    private interface DrawerToggleDelegate extends ActionBarDrawerToggle.Delegate, android.support.v7.app.ActionBarDrawerToggle.Delegate {
    }

    @Override
    public DrawerToggleDelegate getDrawerToggleDelegate() {
        // Fetched once; each of the five methods below forwards its call to it unchanged.
        final android.support.v7.app.ActionBarDrawerToggle.Delegate delegate = super.getDrawerToggleDelegate();
        return new DrawerToggleDelegate() {
            @Override public Drawable getThemeUpIndicator() { return delegate.getThemeUpIndicator(); }
            @Override public void setActionBarUpIndicator(Drawable upDrawable, int contentDescRes) { delegate.setActionBarUpIndicator(upDrawable, contentDescRes); }
            @Override public void setActionBarDescription(int contentDescRes) { delegate.setActionBarDescription(contentDescRes); }
            @Override public Context getActionBarThemedContext() { return delegate.getActionBarThemedContext(); }
            @Override public boolean isNavigationVisible() { return delegate.isNavigationVisible(); }
        };
    }

    protected void useBackIcon() {
        // Switches the toggle from the drawer icon to the back arrow set during drawer set-up;
        // needs drawerToggle to exist.
        drawerToggle.setDrawerIndicatorEnabled(false);
    }

    private void setupIDPSHolder() {
        // The logo is loaded only for IDPS accounts whose provider has a non-empty logo URL;
        // Picasso loads it asynchronously and crops it to fill the view.
        if(_Current.getAccount() != null && _Current.getAccount().type == AppConstantsUser.AccountType.IDPS){
            if(_Current.getIDPSProvider() != null && !TextUtils.isEmpty(_Current.getIDPSProvider().getLogoUrl())){
                Picasso.with(_DrawerActivity.this).load(_Current.getIDPSProvider().getLogoUrl()).centerCrop().fit().into(idpsImageView);

                idpsHolder.setVisibility(View.VISIBLE);
            }
        }
        else
            idpsHolder.setVisibility(View.GONE);
    }

    public void loadLayout(int layoutToInflate) {
        // Inflating removes the stub from the hierarchy, so this works once per activity instance;
        // a later call finds no stub.
        ViewStub stub = (ViewStub) findViewById(R.id.layout_stub);
        stub.setLayoutResource(layoutToInflate);
        stub.inflate();
    }

    public void loadShowDetailsLayout(int layoutToInflate) {
        ViewStub stub = (ViewStub) findViewById(R.id.layout_stub);
        stub.setLayoutResource(layoutToInflate);
        View inflated = stub.inflate();
        // Replaces the params taken from the stub with WRAP_CONTENT params that carry no BELOW
        // rule, so the content is not placed under a sibling.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.removeRule(RelativeLayout.BELOW);
        inflated.setLayoutParams(lp);
    }

    public void setTitleForToolbar(String title) {
        // Looks the view up again if the field is still null.
        if (toolbarTitle == null) {
            toolbarTitle = (TextViewCustom) findViewById(R.id.toolbarTitle);
        }
        toolbarTitle.setTText(title);
        // A null or empty title hides the view; for example, setTitleForToolbar("") sets it to
        // GONE.
        toolbarTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void hideTitleForToolbar() {
        if (toolbarTitle == null)
            toolbarTitle = (TextViewCustom) findViewById(R.id.toolbarTitle);
        toolbarTitle.setVisibility(View.GONE);
    }

    public TextViewCustom getToolbarTitle() {
        if (toolbarTitle == null)
            toolbarTitle = (TextViewCustom) findViewById(R.id.toolbarTitle);
        return toolbarTitle;
    }

    /**
     * Like the title getter, this and getToolbar fall back to a lookup while the field is null.
     */
    public View getToolbarBackground() {
        if (toolbarBackground == null)
            toolbarBackground = findViewById(R.id.toolbarBackground);
        return toolbarBackground;
    }

    public Toolbar getToolbar() {
        if (toolbar == null)
            toolbar = (Toolbar) findViewById(R.id.activityToolbar);
        return toolbar;
    }

    @Override
    public void openCreateProfileDialog() {
        super.openProfileCreateOrVerifyDialog();
    }

    @Override
    public void openLoginDialog() {
        super.openLoginDialog();
    }

    @Override
    public void closeMenuDrawer() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
            isDrawerOpen = false;
        }
    }

    @Override
    public void reloadUserSection() {
        // Called on every resume; does nothing when the drawer, and so the header widget, was
        // never built.
        Log.e("DEBUG", "_DrawerActivity reloadUserSection");
        if (userMenuWidget != null)
            userMenuWidget.setDetails();
    }

    @Subscribe
    public void updateSubscriptionBar(Event_Update_Subscription_Bar event) {
        // The bar is only looked up when the user was logged out on resume
        if (subscriptionBar != null)
            subscriptionBar.setVisibility(_Current.getAccount() != null ? View.GONE : View.VISIBLE);
    }

    public void showSubscriptionBar(boolean isVisible) {
        // Does nothing until setupSubscriptionBar has looked the bar up.
        if (subscriptionBar != null)
            subscriptionBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

}
