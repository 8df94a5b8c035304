/*
 * Builds the user section of the side menu drawer by inflating a layout into this RelativeLayout
 * and switching it among four display states, chosen from the current account, the app settings
 * and the profile. The constructor runs startSetup, which binds the child views, wires the
 * settings button and then calls setDetails to pick a state. The state methods reuse the same view
 * fields and replace their text, visibility and click handlers, so calling setDetails again
 * re-renders the widget after login or profile changes. Most click handlers log an analytics
 * event, ask the listener to close the drawer, and then open a dialog through the listener or
 * start an activity.
 */
package nat.geo.svod.widget.user;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import nat.geo.svod.R;
import nat.geo.svod.SettingsActivity;
import nat.geo.svod.UserContinueWatchingActivity;
import nat.geo.svod.UserFavouritesActivity;
import nat.geo.svod.UserProfilesManageActivity;
import nat.geo.svod.interfaces.Listener_User_Menu_Widget;
import nat.geo.svod.model.GoogleCustomDimen;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.AppData;
import nat.geo.svod.util.AppManager;
import nat.geo.svod.util.GoogleTracker;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.PicassoCircleTransform;
import nat.geo.svod.widget.controls.AspectRatioImageView;
import nat.geo.svod.widget.controls.TextViewCustom;

public class UserMenuWidget extends RelativeLayout {

	/**
	 * Used to inflate the layout, to build the Intents in the full-profile handlers and to load
	 * the avatar with Picasso; the settings handler uses AppManager's context instead.
	 */
	private Context context;
	/**
	 * Read at click time without a null check, so it must be non-null for any handler to work.
	 */
	private Listener_User_Menu_Widget listener;

	private LinearLayout widgetHolder;
	/**
	 * Shared by every state as the subscribe prompt, the complete-profile prompt, the profile name
	 * or a status label; each state method sets its text and click handler.
	 */
	private TextViewCustom genericTextView;
	private RelativeLayout firstRowHolder;
	private AspectRatioImageView userAvatar;
	private TextViewCustom myFavoritesTextView, continueWatchingTextView;

	private ImageView settingsButton;

	/**
	 * Code-created instances have no XML attributes, so null is passed on.
	 */
	public UserMenuWidget(Context context, Listener_User_Menu_Widget listener) {
		this(context, listener, null);
	}

	public UserMenuWidget(Context context, Listener_User_Menu_Widget listener, AttributeSet atts) {
		super(context, atts);
		this.context = context;
		this.listener = listener;
		// Views are inflated and the first state is applied during construction, so the widget is
		// ready as soon as it exists.
		startSetup();
	}

	public void startSetup() {
		Log.e("UserMenuWidget", "startSetup");
		// Passing this as the root attaches the inflated children to this widget, and the lookups
		// below search that tree.
		View section = LayoutInflater.from(context).inflate(R.layout.widget_user_menu, this);
		this.widgetHolder = (LinearLayout) section.findViewById(R.id.widgetHolder);

		genericTextView = (TextViewCustom) section.findViewById(R.id.genericTextView);
		firstRowHolder = (RelativeLayout) section.findViewById(R.id.firstRowHolder);
		settingsButton = (ImageView) section.findViewById(R.id.settingsButton);
		userAvatar = (AspectRatioImageView) section.findViewById(R.id.userAvatar);
		myFavoritesTextView = (TextViewCustom) section.findViewById(R.id.myFavoritesTextView);
		continueWatchingTextView = (TextViewCustom) section.findViewById(R.id.continueWatchingTextView);

		// No state method touches this button, so settings stays visible and clickable in all four
		// states.
		settingsButton.setVisibility(VISIBLE);
		settingsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoogleTracker.trackEvents(GoogleTracker.EventCategories.SIDE_MENU.getName(), "Menu_Settings", "SideMenu", null, null,
						GoogleCustomDimen.buildCustomDimensions());
				listener.closeMenuDrawer();
				Intent intent = new Intent(AppManager.getContext(), SettingsActivity.class);
				// NEW_TASK is required when starting from a context that may not be an Activity;
				// CLEAR_TOP finishes any activities above an existing SettingsActivity instead of
				// stacking a second one.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				AppManager.getContext().startActivity(intent);
			}
		});
		setDetails();
	}

	public void setDetails() {
		// The order of checks matters: a null account always wins; a logged-in user with
		// userFunctionalities off gets the status-only state; and the full state needs
		// canSelectProfile, a non-null profile and a verified email. For example, a profile with
		// isEmailVerified false falls through to setupForNotComplete.
		if (_Current.getAccount() == null) {
			setupForNotLoggedIn();
		} else if (!AppData.getSettings().userFunctionalities) {
			setupForNoUserFunctionality();
		} else if (_Current.getAccount().canSelectProfile() && _Current.getProfile() != null
				&& _Current.getProfile().isEmailVerified) {
			setupForFullProfile();
		} else {
			setupForNotComplete();
		}
	}

	public void setupForNotLoggedIn() {
		Log.e("UserMenuWidget", "setupForNotLoggedIn");
		genericTextView.setVisibility(VISIBLE);
		// The AKAMAI and BOTH purchase models use user_subscribe; every other model uses
		// menu_subscribe.
		if (AppData.getSettings().model == AppConstants.PurchaseModel.AKAMAI || AppData.getSettings().model == AppConstants.PurchaseModel.BOTH) {
			genericTextView.setTText(R.string.user_subscribe);
		} else {
			genericTextView.setTText(R.string.menu_subscribe);
		}
		genericTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoogleTracker.trackEvents(GoogleTracker.EventCategories.SIDE_MENU.getName(), "Menu_Subscribe", "SideMenu", null, null,
						GoogleCustomDimen.buildCustomDimensions());
				listener.closeMenuDrawer();
				listener.openLoginDialog();
			}
		});
		myFavoritesTextView.setVisibility(GONE);
		continueWatchingTextView.setVisibility(GONE);
		userAvatar.setVisibility(GONE);
	}

	public void setupForNotComplete() {
		Log.e("UserMenuWidget", "setupForNotComplete");

		genericTextView.setVisibility(VISIBLE);
		genericTextView.setTextColor(getResources().getColor(R.color.ngp_white));
		genericTextView.setTText(R.string.user_menu_complete_profile);
		genericTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("UserMenuWidget", "genericTextView click");
				GoogleTracker.trackEvents(GoogleTracker.EventCategories.SIDE_MENU.getName(), "Menu_Profile_Complete", "SideMenu", null,
						null, GoogleCustomDimen.buildCustomDimensions());
				listener.closeMenuDrawer();
				listener.openCreateProfileDialog();
			}
		});

		// The items stay visible but disabled, so they show as grayed entries; any listener left
		// from the full-profile state is not triggered because disabled views do not perform
		// clicks.
		myFavoritesTextView.setVisibility(VISIBLE);
		myFavoritesTextView.setTextColor(getResources().getColor(R.color.ngp_light_gray));
		myFavoritesTextView.setEnabled(false);

		continueWatchingTextView.setVisibility(VISIBLE);
		continueWatchingTextView.setTextColor(getResources().getColor(R.color.ngp_light_gray));
		continueWatchingTextView.setEnabled(false);

		userAvatar.setVisibility(GONE);

	}

	public void setupForFullProfile() {
		Log.e("UserMenuWidget", "setupForFullProfile");

		genericTextView.setVisibility(VISIBLE);
		genericTextView.setTextColor(getResources().getColor(R.color.ngp_white));
		// Relies on a non-null profile, which setDetails checks before choosing this state;
		// calling it directly with no profile would throw.
		genericTextView.setTText(_Current.getProfile().name);
		genericTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.closeMenuDrawer();
				Intent intent = new Intent(context, UserProfilesManageActivity.class);
				// NEW_TASK is set because context may be a non-Activity context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		myFavoritesTextView.setVisibility(VISIBLE);
		// Re-enabling is needed because setupForNotComplete may have disabled these items earlier.
		myFavoritesTextView.setEnabled(true);
		myFavoritesTextView.setTextColor(getResources().getColor(R.color.ngp_light_gray));
		myFavoritesTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoogleTracker.trackEvents(GoogleTracker.EventCategories.SIDE_MENU.getName(), "Menu_Profile_Favorites", "SideMenu",
						null, null, GoogleCustomDimen.buildCustomDimensions());
				listener.closeMenuDrawer();
				Intent intent = new Intent(context, UserFavouritesActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		continueWatchingTextView.setVisibility(VISIBLE);
		continueWatchingTextView.setEnabled(true);
		continueWatchingTextView.setTextColor(getResources().getColor(R.color.ngp_light_gray));
		continueWatchingTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoogleTracker.trackEvents(GoogleTracker.EventCategories.SIDE_MENU.getName(), "Menu_Profile_Continue_Watching",
						"SideMenu", null, null, GoogleCustomDimen.buildCustomDimensions());
				listener.closeMenuDrawer();
				Intent intent = new Intent(context, UserContinueWatchingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		userAvatar.setVisibility(VISIBLE);
		// With an avatar, its URL is loaded and the placeholder shows while loading; without one,
		// the placeholder drawable itself is loaded. Both paths apply the same circle transform
		// and sizing, so the look stays the same.
		if (_Current.getProfile().avatar != null) {
			Picasso.with(context).load(_Current.getProfile().avatar.url).placeholder(R.drawable.ic_profile_placeholder_88)
					.transform(new PicassoCircleTransform()).fit().centerInside().into(userAvatar);
		} else {
			Picasso.with(context).load(R.drawable.ic_profile_placeholder_88).transform(new PicassoCircleTransform()).fit()
					.centerInside().into(userAvatar);
		}
	}

	public void setupForNoUserFunctionality() {
		Log.e("UserMenuWidget", "setupForNoUserFunctionality");
		genericTextView.setVisibility(VISIBLE);
		if (AppData.getSettings().model == AppConstants.PurchaseModel.AKAMAI || AppData.getSettings().model == AppConstants.PurchaseModel.BOTH) {
			genericTextView.setTText(R.string.menu_authenticated);
		} else {
			genericTextView.setTText(R.string.menu_subscribed);
		}
		// Clearing the handler stops this label from triggering the login or profile action
		// attached by an earlier state.
		genericTextView.setOnClickListener(null);
		myFavoritesTextView.setVisibility(GONE);
		continueWatchingTextView.setVisibility(GONE);
		userAvatar.setVisibility(GONE);
	}

}
