/*
 * Shows a dialog that lets the user either pick a TV operator from a web page or buy an in-app
 * subscription, with the layout chosen by the purchase model in AppData settings: AKAMAI shows the
 * web list, SUBSCRIBE shows the billing buttons, and BOTH shows the two side by side. onCreateView
 * finds the views and starts the sale image, then setupFragment builds the layout, and the billing
 * layouts start IabHelper setup. A purchase or a restored purchase sends its token through an
 * AccountServerManager Create request; that request's success starts a Load request, and the Load
 * success stores the account, posts an update event and redirects. iabHelper, progressBar and the
 * two buttons are shared by all these callbacks, and context from onAttach is used for toasts and
 * navigation even after dismissal.
 */
package nat.geo.svod.fragment.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import nat.geo.svod.R;
import nat.geo.svod.UserLoginActivity;
import nat.geo.svod.UserProfileSelectActivity;
import nat.geo.svod._BaseActivity;
import nat.geo.svod.events.Event_Dismiss_Subscription;
import nat.geo.svod.events.Event_Update_Subscription_Bar;
import nat.geo.svod.interfaces.Listener_User_FIC_Account_Create;
import nat.geo.svod.interfaces.Listener_User_FIC_Account_Load;
import nat.geo.svod.loader.user.AccountServerManager;
import nat.geo.svod.model.GoogleCustomDimen;
import nat.geo.svod.model.user.Account;
import nat.geo.svod.model.user.AccountStoredInfo;
import nat.geo.svod.util.AppConstants.PurchaseModel;
import nat.geo.svod.util.AppData;
import nat.geo.svod.util.AppManager;
import nat.geo.svod.util.GoogleTracker;
import nat.geo.svod.util.GoogleTracker.EventCategories;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.BusProvider;
import nat.geo.svod.util.generic.TranslationManager;
import nat.geo.svod.util.purchase.IabHelper;
import nat.geo.svod.util.purchase.IabResult;
import nat.geo.svod.util.purchase.Inventory;
import nat.geo.svod.util.purchase.Purchase;
import nat.geo.svod.widget.controls.ButtonCustom;
import nat.geo.svod.widget.controls.TextViewCustom;

/**
 * Acts as its own click listener and as the callback target for the Create and Load requests it
 * starts, so account results come back to this instance.
 */
public class UserLoginTypeSelectionDialog extends DialogFragment implements View.OnClickListener,
		Listener_User_FIC_Account_Create, Listener_User_FIC_Account_Load {

	/**
	 * Used as the request code of the purchase flow started from the subscribe button.
	 */
	public static final int REQUEST_CODE = 10002;

	/**
	 * Holds the host activity set in onAttach; the redirects cast it to Activity and
	 * _BaseActivity, so the host must be one.
	 */
	private Context context;

	private View rootView;

	private ImageView closeButton, saleImage;
	/**
	 * Created once by setupIAB, then disposed and set to null in onDestroy; the billing callbacks
	 * test it for null to tell whether the dialog is already gone.
	 */
	private IabHelper iabHelper;

	private ScrollView scrollView;
	private LinearLayout akamaiWrapper;
	private LinearLayout googleWrapper;
	private LinearLayout buttonsWrapper;
	private View separator;

	private TextView disclaimer;
	private TextView akamaiTitle, googleTitle;

	private ButtonCustom subscribeButton;
	private ButtonCustom restoreSubscriptionButton;

	private ProgressBar progressBar;

	/**
	 * Kept hidden until the first page finishes loading, when onPageFinished makes it visible.
	 */
	private WebView webView;

	private boolean isTablet;
	/**
	 * Holds only the orientation, which is read once here, so the code always pairs it with
	 * isTablet to mean a tablet in portrait.
	 */
	private boolean isTabletPortrait;

	public static UserLoginTypeSelectionDialog newInstance() {

		return new UserLoginTypeSelectionDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		isTablet = this.getResources().getBoolean(R.bool.isTablet);
		isTabletPortrait = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		// Must run in onCreate, before the dialog is built, for the untitled Holo dialog style to
		// apply.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		context = activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = super.onCreateDialog(savedInstanceState);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touching outside does nothing; the close button is the on-screen way to close the
		// dialog.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	@Override
	public void onStart() {

		super.onStart();

		if (getDialog() != null) {

			Window window = getDialog().getWindow();

			// BOTH gets the larger hybrid size because it shows the web list and the billing
			// section together.
			if (AppData.getSettings().model == PurchaseModel.BOTH) {

				window.setLayout(getResources().getDimensionPixelSize(R.dimen.ngp_login_dialog_hybrid_width), getResources().getDimensionPixelSize(R.dimen.ngp_login_dialog_hybrid_height));

			} else {

				window.setLayout(getResources().getDimensionPixelSize(R.dimen.ngp_login_dialog_single_width), getResources().getDimensionPixelSize(R.dimen.ngp_login_dialog_single_height));
			}

			// scrollView is non-null only when the inflated layout variant has that id; in that
			// case the window takes the single width and wraps its height, replacing the size set
			// just above for any model.
			if (scrollView != null) {

				window.setLayout(getResources().getDimensionPixelSize(R.dimen.ngp_login_dialog_single_width), RelativeLayout.LayoutParams.WRAP_CONTENT);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_user_login_type_selection, container, false);

		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

		closeButton = (ImageView) rootView.findViewById(R.id.closeButton);

		akamaiWrapper = (LinearLayout) rootView.findViewById(R.id.option1Wrapper);
		googleWrapper = (LinearLayout) rootView.findViewById(R.id.option2Wrapper);
		buttonsWrapper = (LinearLayout) rootView.findViewById(R.id.buttonsWrapper);
		separator = rootView.findViewById(R.id.separator);

		disclaimer = (TextViewCustom) rootView.findViewById(R.id.disclaimer);

		// All three sections start hidden; setupFragment shows only the ones the current model
		// needs.
		akamaiWrapper.setVisibility(View.GONE);
		googleWrapper.setVisibility(View.GONE);
		separator.setVisibility(View.GONE);

		akamaiTitle = (TextViewCustom) rootView.findViewById(R.id.option1Title);
		googleTitle = (TextViewCustom) rootView.findViewById(R.id.option2Title);

		// Looks up the billing buttons and starts the sale image; it must run before
		// setupFragment, because the setup methods use subscribeButton and
		// restoreSubscriptionButton.
		inflateGoogleWrapper();

		webView = (WebView) rootView.findViewById(R.id.webView);

		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

		setupFragment();

		return rootView;
	}

	private void inflateGoogleWrapper() {

		subscribeButton = (ButtonCustom) rootView.findViewById(R.id.subscribeButton);
		restoreSubscriptionButton = (ButtonCustom) rootView.findViewById(R.id.restoreSubscriptionButton);

		saleImage = (ImageView) rootView.findViewById(R.id.saleImageView);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

		progressBar.setVisibility(View.VISIBLE);

		// The sale image is hidden unless the model is SUBSCRIBE or the device is a tablet in
		// landscape. For example, a phone with BOTH hides it, while a landscape tablet with BOTH
		// loads it when the country has an image URL.
		if ((!isTablet && AppData.getSettings().model != PurchaseModel.SUBSCRIBE) || (isTablet && isTabletPortrait && AppData.getSettings().model != PurchaseModel.SUBSCRIBE)) {

			saleImage.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);

		} else if (!TextUtils.isEmpty(AppData.getCountry().imageUrl)) {

			// Both callbacks hide the spinner, so a failed download ends the loading state just as
			// a successful one does.
			Picasso.with(getActivity().getApplicationContext()).load(AppData.getCountry().imageUrl).fit()
					.into(saleImage, new Callback() {

						@Override
						public void onSuccess() {

							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onError() {

							progressBar.setVisibility(View.GONE);
						}
					});
		} else {

			// With no image URL there is nothing to wait for, so the spinner goes away at once.
			progressBar.setVisibility(View.GONE);
		}
	}

	public void setupFragment() {

		// If the model matches none of the three, only a toast appears and the dialog stays open
		// with every section hidden; the close button still works.
		if (AppData.getSettings().model == PurchaseModel.AKAMAI) {

			setupAkamaiLayout();

		} else if (AppData.getSettings().model == PurchaseModel.SUBSCRIBE) {

			setupSubscriptionLayout();

		} else if (AppData.getSettings().model == PurchaseModel.BOTH) {

			setupSplitLayout();

		} else {

			Toast.makeText(AppManager.getContext(), TranslationManager.getTString(R.string.login_unavailable), Toast.LENGTH_SHORT).show();
		}

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The close event is tracked before dismiss, which also triggers onDestroy and its
				// dismiss event.
				GoogleTracker.trackEvents(EventCategories.OFFER.getName(), "Offer_Close", null, null, null, GoogleCustomDimen.buildCustomDimensions());
				dismiss();
			}
		});
	}

	private void launchWebview(String url) {

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// Page loads show the spinner, and a finished load hides it and reveals the web view.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {

				// Any navigation from the operator list opens the login screen instead
				GoogleTracker.trackEvents(EventCategories.OFFER.getName(), "Offer_Login", null, null, null, GoogleCustomDimen.buildCustomDimensions());
				Log.e("UserLoginActivity", "URL: " + url);
				// Any link tapped in the list opens the login activity with the tapped URL in the
				// "loginUrl" extra; returning true stops the WebView from loading that URL itself,
				// and the dialog stays open.
				Intent intent = new Intent(context, UserLoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("loginUrl", url);
				context.startActivity(intent);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				progressBar.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
		});

		webView.loadUrl(url);
	}

	/**
	 * Also used as the fallback from setupIAB when billing fails in BOTH, so it hides the billing
	 * section and separator and loads the operator list again.
	 */
	private void setupAkamaiLayout() {

		googleWrapper.setVisibility(View.GONE);
		separator.setVisibility(View.GONE);

		akamaiWrapper.setVisibility(View.VISIBLE);

		LinearLayout.LayoutParams paramsTitle = (LinearLayout.LayoutParams) akamaiTitle.getLayoutParams();
		paramsTitle.gravity = Gravity.CENTER_HORIZONTAL;
		// Margin priority: the bottom margin is always set, a tablet in portrait also gets top and
		// side margins, and when scrollView exists the bottom and top margins are replaced by the
		// smaller values below.
		paramsTitle.bottomMargin = (int) getResources().getDimension(R.dimen.ngp_margin_xxl);

		if (isTablet && isTabletPortrait) {

			paramsTitle.topMargin = (int) getResources().getDimension(R.dimen.ngp_margin_xxl);
			paramsTitle.leftMargin = (int) getResources().getDimension(R.dimen.ngp_margin_xxl);
			paramsTitle.rightMargin = (int) getResources().getDimension(R.dimen.ngp_margin_xxl);
		}

		if (scrollView != null) {

			paramsTitle.bottomMargin = (int) getResources().getDimension(R.dimen.ngp_margin_m);
			paramsTitle.topMargin = 0;
			// Lets the scrolled content draw into the scroll view's padding instead of being cut
			// off at it.
			scrollView.setClipToPadding(false);
		}

		akamaiTitle.setLayoutParams(paramsTitle);

		if (isTablet && isTabletPortrait) {

			// The cast requires akamaiWrapper's parent to be a RelativeLayout in the tablet
			// portrait layout.
			RelativeLayout.LayoutParams paramsWrapper = (RelativeLayout.LayoutParams) akamaiWrapper.getLayoutParams();
			paramsWrapper.setMargins((int) getResources().getDimension(R.dimen.ngp_margin_xxxxl), 0, (int) getResources().getDimension(R.dimen.ngp_margin_xxxxl), 0);
			akamaiWrapper.setLayoutParams(paramsWrapper);
		}

		launchWebview(AppData.getWebviews().tvOperatorList);
	}

	private void setupSubscriptionLayout() {

		googleTitle.setVisibility(View.GONE);
		googleWrapper.setVisibility(View.VISIBLE);

		disclaimer.setVisibility(View.GONE);

		if (scrollView != null) {

			// The scroll view stops being placed below its sibling and is pushed down by margin_m
			// plus 50 px; the close button is then brought to the front so it stays drawn above
			// the scroll view.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
			params.removeRule(RelativeLayout.BELOW);
			params.topMargin = getResources().getDimensionPixelSize(R.dimen.ngp_margin_m) + 50;
			scrollView.setLayoutParams(params);
			closeButton.bringToFront();
		}

		// buttonsWrapper is taken out here and added back at the end of the method, so it becomes
		// the last child of googleWrapper; the params set while it is detached are kept when it is
		// added again.
		googleWrapper.removeView(buttonsWrapper);

		LinearLayout.LayoutParams paramsSubscribeButton = (LinearLayout.LayoutParams) subscribeButton.getLayoutParams();
		paramsSubscribeButton.gravity = Gravity.CENTER_HORIZONTAL;
		subscribeButton.setLayoutParams(paramsSubscribeButton);

		if (isTablet) {

			subscribeButton.setTText(R.string.dialog_subscribe);

		} else {

			subscribeButton.setTText(R.string.dialog_subscribe_small);
			subscribeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ngp_font_size_l));

			restoreSubscriptionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ngp_font_size_l));
		}

		// Only setupFragment calls this method, and only for SUBSCRIBE, so this branch always runs
		// and the restore button is always wired here.
		if (isTablet || AppData.getSettings().model != PurchaseModel.BOTH) {

			LinearLayout.LayoutParams paramsRestoreButton = (LinearLayout.LayoutParams) restoreSubscriptionButton.getLayoutParams();
			paramsRestoreButton.gravity = Gravity.CENTER_HORIZONTAL;
			restoreSubscriptionButton.setLayoutParams(paramsRestoreButton);
			restoreSubscriptionButton.setOnClickListener(this);
		}

		// On tablets the starting margin of 200 or -200 px lasts only until the first draw, when
		// the pre-draw listener replaces it with the negative measured height.
		if (isTablet) {

			LinearLayout.LayoutParams paramsButtonsWrapper = (LinearLayout.LayoutParams) buttonsWrapper.getLayoutParams();

			if (isTablet && isTabletPortrait) {

				paramsButtonsWrapper.topMargin = 200;

			} else {

				paramsButtonsWrapper.topMargin = -200;
			}

			buttonsWrapper.setLayoutParams(paramsButtonsWrapper);

			// Once measured, shift the buttons up by their own height
			ViewTreeObserver vto = buttonsWrapper.getViewTreeObserver();
			// The listener removes itself first, so it runs once; for example, a measured height
			// of 120 px gives topMargin -120. Returning true lets that frame draw.
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {

					buttonsWrapper.getViewTreeObserver().removeOnPreDrawListener(this);
					buttonsWrapper.getMeasuredWidth();
					int height = buttonsWrapper.getMeasuredHeight();

					LinearLayout.LayoutParams paramsButtonsWrapper = (LinearLayout.LayoutParams) buttonsWrapper.getLayoutParams();
					paramsButtonsWrapper.topMargin = height * -1;
					buttonsWrapper.setLayoutParams(paramsButtonsWrapper);
					return true;
				}
			});

		} else {

			// On phones the buttons take the full width with wide side margins and a small top
			// gap, and they are not shifted.
			LinearLayout.LayoutParams paramsButtonsWrapper = (LinearLayout.LayoutParams) buttonsWrapper.getLayoutParams();
			paramsButtonsWrapper.width = LinearLayout.LayoutParams.MATCH_PARENT;
			paramsButtonsWrapper.setMargins((int) getResources().getDimension(R.dimen.ngp_margin_xxxl), (int) getResources().getDimension(R.dimen.ngp_margin_l), (int) getResources().getDimension(R.dimen.ngp_margin_xxxl), 0);

			buttonsWrapper.setLayoutParams(paramsButtonsWrapper);
		}

		googleWrapper.addView(buttonsWrapper);

		subscribeButton.setOnClickListener(this);

		// The billing helper is set up only after the buttons have their listeners, and its
		// success callback enables them.
		setupIAB();
	}

	/**
	 * Shows the web list, separator and billing section together; on phones the restore button is
	 * hidden and gets no listener.
	 */
	private void setupSplitLayout() {

		separator.setVisibility(View.VISIBLE);
		akamaiWrapper.setVisibility(View.VISIBLE);
		googleWrapper.setVisibility(View.VISIBLE);

		subscribeButton.setOnClickListener(this);
		subscribeButton.setTText(R.string.dialog_subscribe_hybrid);

		if (scrollView != null) {

			// With scrollView present, the buttons' weights are measured against a total of 1.0.
			buttonsWrapper.setWeightSum(1.0f);
		}

		if (isTablet) {

			restoreSubscriptionButton.setOnClickListener(this);

		} else {

			restoreSubscriptionButton.setVisibility(View.GONE);
		}

		// The list loads first, so if billing setup fails, setupAkamaiLayout hides the billing
		// side and loads the list a second time.
		launchWebview(AppData.getWebviews().tvOperatorList);
		setupIAB();
	}

	/**
	 * Does nothing once a helper exists. A failed result or a thrown exception falls back to the
	 * web-only layout in BOTH; in any other model it shows a toast and dismisses. A success that
	 * finds iabHelper null means onDestroy ran first, so it dismisses.
	 */
	public void setupIAB() {

		if (iabHelper == null) {

			try {

				iabHelper = new IabHelper(getActivity(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");

				iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) {

							if (AppData.getSettings().model == PurchaseModel.BOTH) {

								setupAkamaiLayout();
							} else {

								Toast.makeText(context, TranslationManager.getTString(R.string.billing_unavailable), Toast.LENGTH_SHORT).show();
								// dismissAllowingStateLoss is used because this callback can
								// arrive after the host has saved its state.
								dismissAllowingStateLoss();
							}

						} else if (iabHelper == null) {

							dismissAllowingStateLoss();

						} else {

							Log.e("in-app billing", "Setup complete" + result);

							subscribeButton.setEnabled(true);

							if (restoreSubscriptionButton != null) {

								restoreSubscriptionButton.setEnabled(true);
							}
						}
					}
				});

			} catch (Exception e) {

				if (AppData.getSettings().model == PurchaseModel.BOTH) {

					setupAkamaiLayout();
				} else {

					Toast.makeText(context, TranslationManager.getTString(R.string.billing_unavailable), Toast.LENGTH_SHORT).show();
					dismissAllowingStateLoss();
				}
			}
		}
	}

	/**
	 * Returns null until setupIAB creates the helper, and again after onDestroy.
	 */
	public IabHelper getIABHelper() {

		return iabHelper;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// Posted on every destroy, including the dismissals that follow a purchase or a loaded
		// account.
		BusProvider.getInstance().post(new Event_Dismiss_Subscription());

		try {

			if (iabHelper != null) {

				iabHelper.dispose();
			}

			// Set to null even when dispose throws, so pending billing callbacks see the dialog as
			// gone.
			iabHelper = null;

		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.subscribeButton: {

				try {

					GoogleTracker.trackEvents(EventCategories.OFFER.getName(), "Offer_Register", null, null, null, GoogleCustomDimen.buildCustomDimensions());
					// The button stays disabled and the spinner shown until the purchase callback
					// or the exception handler resets them.
					subscribeButton.setEnabled(false);
					progressBar.setVisibility(View.VISIBLE);

					if (iabHelper != null) {

						iabHelper.launchPurchaseFlow(getActivity(), "natgeotvmonthly", "subs", REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {

							public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

								subscribeButton.setEnabled(true);
								progressBar.setVisibility(View.GONE);

								// Outcomes: an already owned item updates the subscription bar and
								// dismisses; either cancel code only re-enables the button; a
								// purchase of "natgeotvmonthly" starts account creation with its
								// token and saves it locally; anything else, including a failure
								// with no purchase, posts a bar update.
								if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {

									BusProvider.getInstance().post(new Event_Update_Subscription_Bar());
									dismissAllowingStateLoss();

								} else if (result.getResponse() != IabHelper.IABHELPER_USER_CANCELLED && result.getResponse() != IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED && iabHelper != null) {

									if (purchase != null && purchase.getSku().equals("natgeotvmonthly")) {

										// Create reports back to
										// listener_user_fic_account_create_success or
										// listener_user_fic_account_create_failed on this dialog.
										new AccountServerManager().new Create(UserLoginTypeSelectionDialog.this).startRequest(purchase.getToken(), PurchaseModel.SUBSCRIBE.getName());
										new AccountStoredInfo(purchase).save();

									} else {

										BusProvider.getInstance().post(new Event_Update_Subscription_Bar());
									}
								}
							}
						}, "");
					}

				} catch (Exception e) {

					subscribeButton.setEnabled(true);
					progressBar.setVisibility(View.GONE);
					BusProvider.getInstance().post(new Event_Update_Subscription_Bar());
				}

				break;
			}

			case R.id.restoreSubscriptionButton: {

				try {

					// While a restore runs, the button stays disabled; the query branches and the
					// account failure callbacks enable it again.
					restoreSubscriptionButton.setEnabled(false);
					progressBar.setVisibility(View.VISIBLE);

					if (iabHelper != null) {

						iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

							@Override
							public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

								// A failed query also clears the stored purchase, so local
								// purchase info is removed whenever ownership can't be confirmed.
								if (result.isFailure()) {

									Toast.makeText(context, TranslationManager.getTString(R.string.iab_setup_error), Toast.LENGTH_SHORT).show();
									AccountStoredInfo.remove();

									restoreSubscriptionButton.setEnabled(true);
									progressBar.setVisibility(View.GONE);

								} else {

									boolean hasValidPurchase = inventory.hasPurchase("natgeotvmonthly");

									if (!hasValidPurchase) {

										AccountStoredInfo.remove();
										Log.e("purchase", "no purchase found");

										Toast.makeText(context, TranslationManager.getTString(R.string.no_subscription), Toast.LENGTH_SHORT).show();

										restoreSubscriptionButton.setEnabled(true);
										progressBar.setVisibility(View.GONE);

									} else {

										// The found purchase follows the same Create and then Load
										// chain as a new purchase, and its details are saved
										// locally.
										new AccountServerManager().new Create(UserLoginTypeSelectionDialog.this).startRequest(inventory.getPurchase("natgeotvmonthly").getToken(), PurchaseModel.SUBSCRIBE.getName());
										Log.e("purchase", "purchase found");

										AccountStoredInfo storedInfo = new AccountStoredInfo(inventory.getPurchase("natgeotvmonthly"));
										storedInfo.save();
									}
								}
							}
						});
					}

				} catch (Exception e) {

					// An exception re-enables the button, hides the spinner and still posts a bar
					// update.
					restoreSubscriptionButton.setEnabled(true);
					progressBar.setVisibility(View.GONE);
					BusProvider.getInstance().post(new Event_Update_Subscription_Bar());
				}

				break;
			}

			default: {

				break;
			}
		}
	}

	/**
	 * Chains account creation into loading: the new user id starts a Load request, whose result
	 * comes back to the two load callbacks below.
	 */
	@Override
	public void listener_user_fic_account_create_success(String userId) {

		(new AccountServerManager()).new Load(UserLoginTypeSelectionDialog.this).startRequest(userId);
	}

	/**
	 * Only the restore button is re-enabled here; the subscribe button was already re-enabled in
	 * the purchase callback.
	 */
	@Override
	public void listener_user_fic_account_create_failed(String message) {

		Log.e("TypeSelectionDialog", "listener_user_fic_create_failed " + message);

		Toast.makeText(context, TranslationManager.getTString(R.string.fic_login_error), Toast.LENGTH_SHORT).show();

		if (restoreSubscriptionButton != null) {

			restoreSubscriptionButton.setEnabled(true);
		}

		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Order matters: the account is stored before the event is posted and before canSelectProfile
	 * is read from _Current.
	 */
	@Override
	public void listener_user_fic_account_load_success(Account account) {

		_Current.setAccount(account);

		BusProvider.getInstance().post(new Event_Update_Subscription_Bar());

		// The redirect goes through the host kept from onAttach, which the dialog may have left
		// already if the user closed it while the account loaded.
		dismissAllowingStateLoss();

		// Accounts that can pick a profile go to profile selection; all others go to the host's
		// main screen.
		if (_Current.getAccount().canSelectProfile()) {

			redirectToProfileSelect();

		} else {

			((_BaseActivity) context).redirectToMain();
		}
	}

	/**
	 * Leaves the dialog open so the user can try again.
	 */
	@Override
	public void listener_user_fic_account_load_failed(String message) {

		Toast.makeText(context, TranslationManager.getTString(R.string.fic_login_error), Toast.LENGTH_SHORT).show();

		if (restoreSubscriptionButton != null) {

			restoreSubscriptionButton.setEnabled(true);
		}

		progressBar.setVisibility(View.GONE);
	}

	/**
	 * finishAffinity closes the host and the activities below it in the same task affinity, so
	 * back does not return to the login flow.
	 */
	private void redirectToProfileSelect() {

		context.startActivity(new Intent(context, UserProfileSelectActivity.class));
		ActivityCompat.finishAffinity((Activity) context);
	}
}
