/*
 * Runs a form dialog that creates a new profile or edits an existing one on the current account,
 * and can prefill the form from a Facebook or Google+ login or from a picked image. Whether it
 * saves by create or by edit depends on currentProfile, which onCreate looks up from _Current
 * using the id that newInstance(int) stores. Saving validates the fields and sends a create or
 * edit request. Its success may start an avatar upload of a pending bitmap, and the chain ends
 * with an account reload that refreshes _Current and dismisses the dialog. Deleting follows the
 * same path through the account reload. The fragment is registered with the bus between onStart
 * and onStop, and all server results arrive through the listener methods it implements.
 */
package nat.geo.svod.fragment.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import nat.geo.svod.R;
import nat.geo.svod._BaseActivity;
import nat.geo.svod._DrawerActivity;
import nat.geo.svod.interfaces.Listener_User_FIC_Account_Load;
import nat.geo.svod.interfaces.Listener_User_FIC_Profile_Avatar;
import nat.geo.svod.interfaces.Listener_User_FIC_Profile_Create;
import nat.geo.svod.interfaces.Listener_User_FIC_Profile_Delete;
import nat.geo.svod.interfaces.Listener_User_FIC_Profile_Edit;
import nat.geo.svod.loader.user.AccountServerManager;
import nat.geo.svod.loader.user.ProfileServerManager;
import nat.geo.svod.model.FICBaseImage;
import nat.geo.svod.model.GoogleCustomDimen;
import nat.geo.svod.model.user.Account;
import nat.geo.svod.model.user.FacebookUser;
import nat.geo.svod.model.user.Profile;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.AppData;
import nat.geo.svod.util.AppManager;
import nat.geo.svod.util.GoogleTracker;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.BusProvider;
import nat.geo.svod.util.generic.ImageUtils;
import nat.geo.svod.util.generic.PicassoCircleTransform;
import nat.geo.svod.util.generic.TimeUtils;
import nat.geo.svod.util.generic.TranslationManager;
import nat.geo.svod.widget.controls.AspectRatioImageView;
import nat.geo.svod.widget.controls.ButtonCustom;
import nat.geo.svod.widget.controls.DatePickerDialogCustom;
import nat.geo.svod.widget.controls.EditTextCustom;
import nat.geo.svod.widget.controls.SpinnerDialog;
import nat.geo.svod.widget.controls.TextViewCustom;

import org.json.JSONObject;

/**
 * Serves as the listener for all five server request types it starts, so each ProfileServerManager
 * or AccountServerManager request is built with this dialog as its callback.
 */
public class UserProfileCreateDialog extends DialogFragment implements
        Listener_User_FIC_Profile_Create,
        Listener_User_FIC_Profile_Edit,
        Listener_User_FIC_Profile_Avatar,
        Listener_User_FIC_Account_Load,
        Listener_User_FIC_Profile_Delete {

    /**
     * Passed to startResolutionForResult when a Google connection failure has a resolution; that
     * flow is started on the activity, and the switch in onActivityResult handles only
     * RESULT_LOAD_IMAGE.
     */
    public static final int REQUEST_CODE = 10015;

    /**
     * Request code for the image chooser started by openImagePicker and matched in
     * onActivityResult.
     */
    private static final int RESULT_LOAD_IMAGE = 200;

    private Context context;

    private static final String ARG_PROFILE_ID = "profile_id";

    /**
     * Keeps its default when newInstance() builds the dialog without arguments; after a create
     * succeeds it is overwritten with the server's new id so the account reload can find that
     * profile.
     */
    private int profileId = -2; /* -2 means a new profile */
    /**
     * Looked up from the current account in onCreate; null makes saveButtonClick send a create
     * request, and it also decides whether the pickers move focus on to the next field.
     */
    private Profile currentProfile;

    /**
     * Pending avatar to upload after a create or edit succeeds; filled either by decoding a picked
     * image or by the Picasso target when Facebook or Google+ data is loaded, whichever finished
     * last.
     */
    private Bitmap selectedImageBmp;

    private AccessToken accessToken;

    /**
     * Both are read once in onCreate, so isTabletPortrait reflects the orientation at creation
     * time; together they decide the fixed dialog size, whether the delete button can show and
     * which privacy screen the terms link opens.
     */
    private boolean isTablet;
    private boolean isTabletPortrait;

    private ImageView closeButton;
    private ButtonCustom saveButton;
    private ButtonCustom deleteButton;
    private ButtonCustom setPictureButton;

    private FrameLayout progressHolder;

    private AspectRatioImageView userAvatar;

    private EditTextCustom profileNameTxt;
    private EditTextCustom genderTxt;
    private EditTextCustom birthdateTxt;
    private EditTextCustom emailTxt;

    private CheckBox termsCheckBox;
    private TextViewCustom termsTextView;

    private TextViewCustom title;

    private LinearLayout facebookButton;
    private LinearLayout googlePlusButton;

    private LinearLayout actionsHolder;
    private View termsHolder;

    /**
     * Both pickers are built once in setupFragment and reused on every tap; the birthday picker is
     * moved to a known date through updateDate whenever profile data is loaded.
     */
    private SpinnerDialog genderSpinnerDialog;
    private DatePickerDialogCustom birthdayPickerDialog;

    /**
     * Set only after a Facebook Graph response parses; when no bitmap is pending, its presence
     * makes a successful create upload the avatar view's drawable instead.
     */
    private FacebookUser fbUser;

    /**
     * Builds the dialog with no arguments, so profileId keeps -2 and currentProfile stays null.
     */
    public static UserProfileCreateDialog newInstance() {
        return new UserProfileCreateDialog();
    }

    /**
     * Stores the id in the arguments bundle so it survives fragment re-creation; onCreate reads it
     * back and looks the profile up on the current account.
     */
    public static UserProfileCreateDialog newInstance(final int profileId) {
        UserProfileCreateDialog fragment = new UserProfileCreateDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_PROFILE_ID, profileId);
        fragment.setArguments(args);
        return fragment;
    }

    public UserProfileCreateDialog() {}

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            try {
                // Any exception while reading is swallowed and leaves currentProfile null, which
                // makes saveButtonClick send a create request.
                this.profileId = getArguments().getInt(ARG_PROFILE_ID);
                if (_Current.getAccount() != null) {
                    this.currentProfile = _Current.getAccount().getProfileById(profileId);
                }
            } catch (final Exception e) {}
        }

        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        this.isTabletPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the Context for the spinner, picker and alert dialogs, toasts and Picasso loads;
        // onAttach runs before onCreateView, where setupFragment builds those dialogs.
        this.context = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The layout brings its own title view, so the platform title bar is removed; taps outside
        // the window leave the dialog and its half-filled form open.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_user_profile_create, container, false);

        this.closeButton = (ImageView) rootView.findViewById(R.id.closeButton);
        this.setPictureButton = (ButtonCustom) rootView.findViewById(R.id.setPictureButton);
        this.userAvatar = (AspectRatioImageView) rootView.findViewById(R.id.userAvatar);

        this.title = (TextViewCustom) rootView.findViewById(R.id.title);
        this.profileNameTxt = (EditTextCustom) rootView.findViewById(R.id.profileNameTxt);
        this.genderTxt = (EditTextCustom) rootView.findViewById(R.id.genderTxt);
        this.birthdateTxt = (EditTextCustom) rootView.findViewById(R.id.birthdateTxt);
        this.emailTxt = (EditTextCustom) rootView.findViewById(R.id.emailTxt);

        this.termsCheckBox = (CheckBox) rootView.findViewById(R.id.termsCheckBox);
        this.termsTextView = (TextViewCustom) rootView.findViewById(R.id.termsTextView);
        this.termsHolder = rootView.findViewById(R.id.termsHolder);

        this.saveButton = (ButtonCustom) rootView.findViewById(R.id.saveButton);
        // The delete button is shown only when editing an existing, non-main profile on a phone;
        // in every other case deleteButton stays null, which skips its listener in setupFragment
        // and also gates the verify dialog after the account reload.
        if (this.profileId != -2 && !isTablet && !currentProfile.isMainProfile) {
            this.deleteButton = (ButtonCustom) rootView.findViewById(R.id.deleteButton);
            this.deleteButton.setVisibility(View.VISIBLE);
        } else {
            this.actionsHolder = (LinearLayout) rootView.findViewById(R.id.actionsHolder);
            if (this.actionsHolder != null) {
                this.actionsHolder.setWeightSum(3);
            }
        }

        this.progressHolder = (FrameLayout) rootView.findViewById(R.id.progressBarHolder);

        this.facebookButton = (LinearLayout) rootView.findViewById(R.id.facebookButton);
        this.googlePlusButton = (LinearLayout) rootView.findViewById(R.id.googlePlusButton);

        // Must run after every view field above is bound, because setupFragment attaches listeners
        // to them and may fill them through populateWithData.
        setupFragment();

        // Taps on empty parts of the form close the soft keyboard; taps on child controls go to
        // their own listeners.
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                android.util.Log.e("EditTextCustom", "Outside click: hide keyboard");
                hideKeyboard();
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with unregister in onStop, so the dialog receives bus events only while it is
        // started.
        BusProvider.getInstance().register(this);

        // Only a tablet in portrait gets a fixed width and height from dimension resources; other
        // cases keep the default dialog size.
        if (getDialog() != null && isTablet && isTabletPortrait) {
            final Window window = getDialog().getWindow();
            window.setLayout(
                    getResources().getDimensionPixelSize(R.dimen.ngp_create_profile_dialog_width),
                    getResources().getDimensionPixelSize(R.dimen.ngp_create_profile_dialog_height));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closes a soft keyboard that could otherwise remain up after the dialog window goes away.
        hideKeyboard();
    }

    @Override
    public void onStop() {
        super.onStop();

        BusProvider.getInstance().unregister(this);

        // Drops a Google connection that is still open, for example when the dialog stops before
        // onConnected ran its own disconnect.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            disconnectGooglePlus();
        }
    }

    /**
     * Wires every control of the form; called from onCreateView once the views exist, and ends by
     * filling the fields when an existing profile is being edited.
     */
    private void setupFragment() {

        setupTermsTextLink();

        this.closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                GoogleTracker.trackEvents(
                        GoogleTracker.EventCategories.PROFILE.getName(),
                        "Profile_Complete_Profile_Close", null, null, null,
                        GoogleCustomDimen.buildCustomDimensions());
                hideKeyboard();
                dismiss();
            }
        });

        this.saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                GoogleTracker.trackEvents(
                        GoogleTracker.EventCategories.PROFILE.getName(),
                        "Profile_Complete_Profile_Save", null, null, null,
                        GoogleCustomDimen.buildCustomDimensions());
                saveButtonClick();
            }
        });

        if (this.deleteButton != null) {
            this.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    new AlertDialog.Builder(context)
                            .setMessage(TranslationManager.getTString(R.string.user_delete_profile_confirm))
                            .setPositiveButton(TranslationManager.getTString(R.string.ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    showProgressBar();
                                    // The Delete result comes back through
                                    // listener_user_fic_profile_delete_success or _failed; success
                                    // reloads the account, and that reload dismisses the dialog.
                                    new ProfileServerManager().new Delete(UserProfileCreateDialog.this).startRequest(profileId);
                                }
                            })
                            .setNegativeButton(TranslationManager.getTString(R.string.cancel), null)
                            .show();
                }
            });
        }

        termsCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GoogleTracker.trackEvents(
                        GoogleTracker.EventCategories.PROFILE.getName(),
                        "Profile_Complete_Profile_Accept_Terms", null, null, null,
                        GoogleCustomDimen.buildCustomDimensions());
            }
        });

        // Picking a gender writes its text into genderTxt; in create mode focus then moves to the
        // next focusable view below it.
        this.genderSpinnerDialog = new SpinnerDialog(
                this.context, TranslationManager.getTString(R.string.user_create_profile_gender),
                AppData.getGendersStringList(), new SpinnerDialog.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final int position, final String value) {
                UserProfileCreateDialog.this.genderTxt.setTText(value);
                if (currentProfile == null) {
                    UserProfileCreateDialog.this.genderTxt.focusSearch(View.FOCUS_DOWN).requestFocus();
                }
            }

            @Override
            public void onCancel() {}
        });

        // TYPE_NULL keeps the soft keyboard from opening on gender and birthdate, which are filled
        // only through their picker dialogs.
        this.genderTxt.setInputType(InputType.TYPE_NULL);
        this.genderTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                hideKeyboard();
                genderSpinnerDialog.show();
            }
        });

        // The picker starts at today's date until populateWithData, populateWithFBData or
        // populateWithGooglePlusData moves it to a known birthday.
        final Calendar newCalendar = Calendar.getInstance();
        this.birthdayPickerDialog = new DatePickerDialogCustom(
                this.context, TranslationManager.getTString(R.string.user_create_profile_birthdate),
                newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),
                newCalendar.get(Calendar.DAY_OF_MONTH), new DatePickerDialogCustom.OnDateSetListener() {

            @Override
            public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                final Calendar newDate = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so the values go straight into
                // set: picking 5 March 1990 gives monthOfYear 2 and Calendar.set(1990, 2, 5); the
                // date is then written as text through TimeUtils' simple formatter.
                newDate.set(year, monthOfYear, dayOfMonth);
                UserProfileCreateDialog.this.birthdateTxt.setTText(TimeUtils.getSimpleFormatter().format(newDate.getTime()));
                // In create mode the flow continues to the email field with the keyboard raised;
                // in edit mode focus is left where it was.
                if (currentProfile == null) {
                    UserProfileCreateDialog.this.emailTxt.requestFocus();
                    showKeyboard();
                }
            }
        });

        this.birthdateTxt.setInputType(InputType.TYPE_NULL);
        this.birthdateTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                hideKeyboard();
                birthdayPickerDialog.show();
            }
        });

        // The avatar image and the set-picture button open the same chooser and log the same
        // tracking event.
        this.userAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                GoogleTracker.trackEvents(
                        GoogleTracker.EventCategories.PROFILE.getName(),
                        "Profile_Complete_Profile_Picture", null, null, null,
                        GoogleCustomDimen.buildCustomDimensions());

                openImagePicker();
            }
        });

        this.setPictureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                GoogleTracker.trackEvents(
                        GoogleTracker.EventCategories.PROFILE.getName(),
                        "Profile_Complete_Profile_Picture", null, null, null,
                        GoogleCustomDimen.buildCustomDimensions());

                openImagePicker();
            }
        });

        // Runs after the birthday picker exists, because populateWithData moves that picker to the
        // stored birthdate.
        if (currentProfile != null) {
            populateWithData();
        }

        this.facebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                GoogleTracker.trackEvents(
                        GoogleTracker.EventCategories.PROFILE.getName(),
                        "SC_Profile_FacebookConnect", null, null, null,
                        GoogleCustomDimen.buildCustomDimensions());

                connectWithFB();
            }
        });

        this.googlePlusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                connectWithGooglePlus();
            }
        });
    }

    private void setupTermsTextLink() {
        final String termsText = ((String) this.termsTextView.getText());
        final String linkText = TranslationManager.getTString(R.string.user_create_profile_terms_link);
        final int startIndex = termsText.toLowerCase().indexOf(linkText.toLowerCase());
        final int endIndex = startIndex + linkText.length();

        final ClickableSpan click = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // Tablets open the privacy screen as a dialog, phones open it in a web activity
                // with the privacy content type; both need the host to be a _BaseActivity.
                if (UserProfileCreateDialog.this.isTablet) {
                    ((_BaseActivity)getActivity()).openPrivacyDialog();
                } else {
                    ((_BaseActivity)getActivity()).openWebActivity(AppConstants.ContentType.WEBVIEW_PRIVACY);
                }
            }
        };

        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(this.termsTextView.getText());
        spannableStringBuilder.setSpan(click, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        this.termsTextView.setText(spannableStringBuilder);
    }

    /**
     * Starts a Facebook login and, on success, a Graph request for the user's own data, which then
     * fills the form through populateWithFBData. The SDK is set up with the app id from the
     * settings on each tap, and a missing id stops at once with a connection-error toast.
     */
    private void connectWithFB() {
        Log.e("_DEBUG", "connectWithFB()");

        if (TextUtils.isEmpty(AppData.getSettings().facebookAppId)) {
            ((_BaseActivity) getActivity()).showToastError(TranslationManager.getTString(R.string.connection_error));
            return;
        }

        FacebookSdk.setApplicationId(AppData.getSettings().facebookAppId);
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);

        // user_birthday is requested only when the settings' useDOBforFBConnect flag is set;
        // populateWithFBData copes with a missing birthday by clearing the field.
        List<String> permissions = new ArrayList<>();
        permissions.add("public_profile");
        permissions.add("email");
        if (AppData.getSettings().useDOBforFBConnect) {
            permissions.add("user_birthday");
        }

        LoginManager.getInstance().logInWithReadPermissions(getActivity(), permissions);
        // The callback is registered on the shared callback manager from AppManager, the same
        // manager that onActivityResult forwards results to.
        LoginManager.getInstance().registerCallback(AppManager.getFacebookCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                Log.e("_facebookToken", AccessToken.getCurrentAccessToken().toString());

                GoogleTracker.trackEvents(
                        GoogleTracker.EventCategories.PROFILE.getName(),
                        "SC_Profile_FacebookConnect_Success ", null, null, null,
                        GoogleCustomDimen.buildCustomDimensions());

                // newMeRequest fetches the logged-in user's own data asynchronously, and the
                // fields come back in onCompleted as JSON.
                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    // fbUser is kept in the field as well as passed on, because
                                    // listener_user_fic_profile_create_success later checks it to
                                    // choose the avatar upload; parse errors are only printed and
                                    // leave the form as it was.
                                    fbUser = new FacebookUser(object);
                                    if (fbUser != null) {
                                        populateWithFBData(fbUser);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                request.executeAsync();

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {

                GoogleTracker.trackEvents(
                        GoogleTracker.EventCategories.PROFILE.getName(),
                        "SC_Profile_FacebookConnect_Failed ", null, null, null,
                        GoogleCustomDimen.buildCustomDimensions());

                try {
                    ((_BaseActivity) getActivity()).showToastError(TranslationManager.getTString(R.string.connection_error));
                } catch (final Exception e) {}
            }
        });
    }

    /**
     * Copies Facebook data into the fields and replaces whatever was typed; birthday and gender
     * fall back to empty text when absent or unreadable, and validateForm then flags them on save.
     */
    private void populateWithFBData(FacebookUser fbUser) {

        if (this.profileId == -2) { // Facebook on new user --> set profile email
            this.emailTxt.setTText(fbUser.email);
        }

        this.profileNameTxt.setTText(fbUser.name);

        if (fbUser.getBirthday() != null) {
            try {
                this.birthdateTxt.setTText(TimeUtils.getSimpleFormatter().format(fbUser.getBirthday()));
            } catch (Exception e) {
                this.birthdateTxt.setText("");
            }
        } else {
            this.birthdateTxt.setText("");
        }

        try {
            this.genderTxt.setTText(fbUser.getGender().title);
        } catch (final Exception e) {
            this.genderTxt.setText("");
        }

        // The same image is loaded twice: once into target, which keeps the raw bitmap in
        // selectedImageBmp for upload, and once circle-cropped into the avatar view for display.
        Picasso.with(context).load(fbUser.getImageUrl()).into(target);

        this.userAvatar.setImageResource(R.color.ngp_transparent);

        Picasso.with(context)
                .load(fbUser.getImageUrl())
                .placeholder(R.drawable.ic_profile_placeholder_88)
                .transform(new PicassoCircleTransform())
                .fit()
                .centerInside()
                .into(this.userAvatar);

        Calendar birthdayCalendar = Calendar.getInstance();
        // Without a birthday the picker is reset to today, so it does not keep a date from an
        // earlier fill.
        birthdayCalendar.setTime((fbUser.getBirthday() == null) ? Calendar.getInstance().getTime() : fbUser.getBirthday());
        this.birthdayPickerDialog.updateDate(
                birthdayCalendar.get(Calendar.YEAR),
                birthdayCalendar.get(Calendar.MONTH),
                birthdayCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Clears the default Google account, revokes the app's access and closes the client; called
     * from onConnected after the data is read and from onStop if a connection is still open, and
     * it expects connectWithGooglePlus to have built googleApiClient.
     */
    public void disconnectGooglePlus() {
        Plus.AccountApi.clearDefaultAccount(googleApiClient);
        Plus.AccountApi.revokeAccessAndDisconnect(googleApiClient);
        googleApiClient.disconnect();
    }

    /**
     * Built anew by each connectWithGooglePlus call and left in the field, so onStop can still
     * disconnect it.
     */
    private GoogleApiClient googleApiClient;
    private boolean intentInProgress;

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    /**
     * Shows progress and connects a Plus API client with the profile scope; data flows back
     * through onConnected into populateWithGooglePlusData, and failures are either handed to a
     * resolution flow or shown as a toast.
     */
    private void connectWithGooglePlus() {
        showProgressBar();

        this.googleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnected(final Bundle bundle) {
                        android.util.Log.e("g+", "connected");
                        hideProgressBar();

                        // The person is read while the client is connected;
                        // populateWithGooglePlusData also reads the account name from this client,
                        // so both must run before disconnectGooglePlus revokes access.
                        final Person googlePlusUser = Plus.PeopleApi.getCurrentPerson(googleApiClient);
                        populateWithGooglePlusData(googlePlusUser);

                        disconnectGooglePlus();
                    }

                    @Override
                    public void onConnectionSuspended(final int cause) {
                        android.util.Log.e("g+", "suspended");
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        // A failure that has a resolution starts it on the activity with
                        // REQUEST_CODE; if that intent cannot be sent, the client simply tries to
                        // connect again.
                        if (connectionResult.hasResolution()) {
                            try {
                                connectionResult.startResolutionForResult(getActivity(), REQUEST_CODE);
                            } catch (final IntentSender.SendIntentException e) {
                                android.util.Log.e("g+", "Could not resolve ConnectionResult.", e);
                                googleApiClient.connect();
                            }
                        } else {
                            Toast.makeText(context, TranslationManager.getTString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .build();

        this.googleApiClient.connect();
    }

    /**
     * A null person hides progress and shows a connection error; otherwise the form is filled the
     * same way as from Facebook, except that the birthday text is copied as returned and parsed
     * separately for the picker.
     */
    private void populateWithGooglePlusData(final Person googlePlusUser) {
        if (googlePlusUser == null) {
            hideProgressBar();
            Toast.makeText(context, TranslationManager.getTString(R.string.connection_error), Toast.LENGTH_SHORT).show();
        } else {

            if (this.profileId == -2) { // Google+ on new user --> set profile email
                this.emailTxt.setTText(Plus.AccountApi.getAccountName(googleApiClient));
            }

            this.profileNameTxt.setTText(googlePlusUser.getDisplayName());

            try {
                this.genderTxt.setTText(getGender(googlePlusUser.getGender()));
            } catch (final Exception e) {
                this.genderTxt.setText("");
            }

            // As with Facebook, one load keeps the bitmap in selectedImageBmp through target and
            // the other shows the circle-cropped image.
            Picasso.with(context).load(googlePlusUser.getImage().getUrl()).into(target);

            this.userAvatar.setImageResource(R.color.ngp_transparent);

            Picasso.with(context)
                    .load(googlePlusUser.getImage().getUrl())
                    .placeholder(R.drawable.ic_profile_placeholder_88)
                    .transform(new PicassoCircleTransform())
                    .fit()
                    .centerInside()
                    .into(this.userAvatar);

            try {
                this.birthdateTxt.setTText(googlePlusUser.getBirthday());
            } catch (Exception e) {
                this.birthdateTxt.setText("");
            }

            Calendar birthdayCalendar = Calendar.getInstance();

            // If the birthday text does not parse, the exception is printed and the calendar keeps
            // the current date it got from getInstance; an empty birthday resets it to today
            // explicitly.
            if (!TextUtils.isEmpty(googlePlusUser.getBirthday())) {
                try {
                    birthdayCalendar.setTime(TimeUtils.getSimpleFormatter().parse(googlePlusUser.getBirthday()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                birthdayCalendar.setTime(Calendar.getInstance().getTime());
            }

            this.birthdayPickerDialog.updateDate(
                    birthdayCalendar.get(Calendar.YEAR),
                    birthdayCalendar.get(Calendar.MONTH),
                    birthdayCalendar.get(Calendar.DAY_OF_MONTH));

            hideProgressBar();
        }
    }

    /**
     * This maps the Person gender code to the title of that gender in the launch data (1 male,
     * 0 female, as FacebookUser reads them): 0 gives male, 1 gives female, any other value null.
     */
    private String getGender(final int id) {
        if (id == 0) { /* Male */
            return AppData.getGenderByValue(1).title;
        } else if (id == 1) { /* Female */
            return AppData.getGenderByValue(0).title;
        }

        return null;
    }

    /**
     * Picasso keeps only a weak reference to a Target, so this one is held in a field to stay
     * alive until the bitmap arrives; only a successful load matters, and its bitmap becomes the
     * pending avatar.
     */
    private Target target = new Target() {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            selectedImageBmp = bitmap;
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {}

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {}
    };

    /**
     * Switches the title and save button to edit wording and fills every field from
     * currentProfile; the avatar is shown only when the profile has a non-empty URL, and since no
     * bitmap is kept, an unchanged avatar is not uploaded again on save.
     */
    private void populateWithData() {
        if (this.currentProfile != null) {
            this.title.setTText(R.string.user_edit_profile_title);
            this.saveButton.setTText(R.string.save);
            this.emailTxt.setTText(this.currentProfile.email);
            this.profileNameTxt.setTText(currentProfile.name);
            this.birthdateTxt.setTText(TimeUtils.getSimpleFormatter().format(currentProfile.birthdate));
            this.genderTxt.setTText(currentProfile.gender.title);

            if (this.currentProfile.avatar != null && !TextUtils.isEmpty(currentProfile.avatar.url)) {
                Picasso.with(context)
                        .load(this.currentProfile.avatar.url)
                        .placeholder(R.drawable.ic_profile_placeholder_88)
                        .transform(new PicassoCircleTransform())
                        .fit()
                        .centerInside()
                        .into(this.userAvatar);
            }

            Calendar birthdayCalendar = Calendar.getInstance();
            // Moves the picker to the stored birthdate so reopening it starts there.
            birthdayCalendar.setTime(this.currentProfile.birthdate);
            this.birthdayPickerDialog.updateDate(
                    birthdayCalendar.get(Calendar.YEAR),
                    birthdayCalendar.get(Calendar.MONTH),
                    birthdayCalendar.get(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * Checks every field without stopping at the first failure, so each invalid input gets a red
     * border in one pass; returns true only if every check passed.
     */
    private boolean validateForm() {
        boolean isValid = true;

        final String name = this.profileNameTxt.getText().toString();
        final String gender = this.genderTxt.getText().toString();
        final String birthdate = this.birthdateTxt.getText().toString();
        final String email = this.emailTxt.getText().toString();

        // A value of only spaces counts as empty: "   " trims to "" and is rejected.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
            isValid = false;
            this.profileNameTxt.setBackground(getResources().getDrawable(R.drawable.d_input_border_red));
        }

        if (TextUtils.isEmpty(gender) || TextUtils.isEmpty(gender.trim())) {
            isValid = false;
            this.genderTxt.setBackground(getResources().getDrawable(R.drawable.d_input_border_red));
        }

        if (TextUtils.isEmpty(birthdate) || TextUtils.isEmpty(birthdate.trim())) {
            isValid = false;
            this.birthdateTxt.setBackground(getResources().getDrawable(R.drawable.d_input_border_red));
        }

        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(email.trim())) {
            isValid = false;
            this.emailTxt.setBackground(getResources().getDrawable(R.drawable.d_input_border_red));
        }

        // The gender text must match a known gender by name; any other text, including a blank
        // field already flagged above, is rejected.
        if (AppData.getGenderByName(gender) == null) {
            isValid = false;
            this.genderTxt.setBackground(getResources().getDrawable(R.drawable.d_input_border_red));
        }

        // A birthdate after the current moment, or any exception while parsing or comparing it,
        // marks the field invalid.
        try {
            final Date birthdateAsDate = TimeUtils.getDateFromString(birthdate);
            if (birthdateAsDate.after(Calendar.getInstance().getTime())) {
                isValid = false;
                this.birthdateTxt.setBackground(getResources().getDrawable(R.drawable.d_input_border_red));
            }
        } catch (Exception e) {
            isValid = false;
            this.birthdateTxt.setBackground(getResources().getDrawable(R.drawable.d_input_border_red));
        }

        // matches() requires the whole email text to fit Patterns.EMAIL_ADDRESS, so extra
        // characters around a valid address also fail.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            isValid = false;
            this.emailTxt.setBackground(getResources().getDrawable(R.drawable.d_input_border_red));
        }

        return isValid;
    }

    /**
     * Hides the keyboard for whichever view holds focus in the activity; any exception, such as
     * getActivity returning null after detach, is ignored.
     */
    private void hideKeyboard() {
        try {
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            final View currentFocusedView = getActivity().getCurrentFocus();
            if (currentFocusedView != null) {
                // HIDE_NOT_ALWAYS does not hide a keyboard that was shown with SHOW_FORCED.
                imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (final Exception e) {}
    }

    /**
     * Asks the dialog window to show the soft keyboard; errors such as a missing dialog are
     * ignored.
     */
    private void showKeyboard() {
        try {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (final Exception e) {}
    }

    /**
     * Both show and hide do nothing until onCreateView has bound progressHolder.
     */
    public void showProgressBar() {
        if (this.progressHolder != null) {
            this.progressHolder.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar() {
        if (this.progressHolder != null) {
            this.progressHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a chooser for JPEG content only; the picked Uri comes back in onActivityResult under
     * RESULT_LOAD_IMAGE.
     */
    private void openImagePicker() {
        final Intent i = new Intent();
        i.setType("image/jpeg");
        i.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(i, TranslationManager.getTString(
                R.string.user_create_profile_picture)), RESULT_LOAD_IMAGE);
    }

    /**
     * An invalid form only shows an error toast. A valid one shows progress and sends a create
     * request when currentProfile is null, otherwise an edit request for currentProfile.id;
     * results return through the create or edit listener methods below.
     */
    public void saveButtonClick() {
        if (!validateForm()) {
            try {
                ((_BaseActivity) getActivity()).showToastError(TranslationManager.getTString(R.string.user_create_profile_invalid));
            } catch (final Exception e) {}
        } else {
            final String name = this.profileNameTxt.getText().toString();
            final String gender = this.genderTxt.getText().toString();
            final String birthdate = this.birthdateTxt.getText().toString();
            final String email = this.emailTxt.getText().toString();
            // The terms checkbox value is sent as the notifications flag of the request.
            final boolean notifications = this.termsCheckBox.isChecked();
            showProgressBar();

            // Create needs the current account's id, so _Current must hold an account before a new
            // profile is saved.
            if (currentProfile == null) { // Create Profile
                new ProfileServerManager().new Create(this).startRequest(
                        _Current.getAccount().id, name, gender, birthdate, email, notifications, false);
            } else { // Edit Profile
                new ProfileServerManager().new Edit(this).startRequest(
                        currentProfile.id, name, gender, birthdate, email, notifications, false);
            }
        }
    }

    /**
     * Decodes a picked image into selectedImageBmp for upload and shows it in the avatar view;
     * every request code, this one included, is then also passed to the Facebook callback manager.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.e("FB_TEST", "onActivityResult " + requestCode + " " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RESULT_LOAD_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    final Uri selectedImage = data.getData();
                    try {
                        InputStream input = getActivity().getContentResolver().openInputStream(selectedImage);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inSampleSize 8 decodes at one eighth of each side, so a 4000 by 3000
                        // photo becomes a 500 by 375 bitmap using about 1/64 of the memory; the
                        // view shows a separate Picasso load of the same Uri.
                        options.inSampleSize = 8;
                        options.inDither = true;
                        selectedImageBmp = BitmapFactory.decodeStream(input, null, options);
                        input.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    Picasso.with(context)
                            .load(selectedImage)
                            .placeholder(R.drawable.ic_profile_placeholder_88)
                            .transform(new PicassoCircleTransform())
                            .fit()
                            .centerInside()
                            .into(this.userAvatar);
                }
                break;
        }
        // The callback manager receives every result and acts only on the request codes it
        // recognizes.
        AppManager.getFacebookCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    /*
     * Responses
     */
    @Override
    public void listener_user_fic_profile_create_success(int profileId) {
        // Order after a create: a pending bitmap is uploaded first. If there is none but Facebook
        // data was loaded, the avatar view's drawable is converted to a 500 by 500 bitmap and
        // uploaded. Otherwise the flow goes straight to the account reload.
        Log.e("UserProfileCreateDialog", "listener_user_fic_profile_create_success | ProfileId: " + profileId);
        // The new id is stored before any further request so
        // listener_user_fic_account_load_success can look the profile up by it.
        this.profileId = profileId;
        if (this.selectedImageBmp != null) {
            new ProfileServerManager().new AvatarUpload(UserProfileCreateDialog.this).startRequest(profileId, selectedImageBmp);
        } else if (this.fbUser != null) {
            this.userAvatar.setVisibility(View.INVISIBLE);
            Bitmap fbBitmapImage = ImageUtils.getBitmap(this.userAvatar.getDrawable(), 500, 500);
            if (fbBitmapImage != null) {
                new ProfileServerManager().new AvatarUpload(UserProfileCreateDialog.this).startRequest(profileId, fbBitmapImage);
            }
        } else {
            // With nothing to upload, the account reload is the last request, and its success
            // closes the dialog.
            new AccountServerManager().new Load(UserProfileCreateDialog.this).startRequest(_Current.getAccount().id + "");
        }
    }

    @Override
    public void listener_user_fic_profile_create_failed(String message) {
        // A failed create shows the server message when an activity is still attached, then hides
        // progress and closes the form.
        try {
            ((_BaseActivity) getActivity()).showToastError(message);
        } catch (Exception e) {}
        hideProgressBar();
        dismiss();
    }

    @Override
    public void listener_user_fic_profile_edit_success() {
        android.util.Log.e("UserProfileCreateDialog", "listener_user_fic_profile_edit_success");
        // Edit success uploads only when a new bitmap is pending; edits without a new picture go
        // straight to the account reload.
        if (this.selectedImageBmp != null && currentProfile != null) {
            new ProfileServerManager().new AvatarUpload(UserProfileCreateDialog.this).startRequest(currentProfile.id, selectedImageBmp);
        } else {
            new AccountServerManager().new Load(UserProfileCreateDialog.this).startRequest(_Current.getAccount().id + "");
        }
    }

    @Override
    public void listener_user_fic_profile_edit_failed(final String message) {
        android.util.Log.e("UserProfileCreateDialog", "listener_user_fic_profile_edit_failed" + message);
        try {
            ((_BaseActivity) getActivity()).showToastError(message);
        } catch (final Exception e) {}
        hideProgressBar();
        dismiss();
    }

    @Override
    public void listener_user_fic_profile_avatar_success(FICBaseImage newAvatar) {
        android.util.Log.e("UserProfileCreateDialog", "listener_user_fic_profile_avatar_success");

        GoogleTracker.trackEvents(
                GoogleTracker.EventCategories.PROFILE.getName(),
                "Profile_Complete_Profile_Picture_Uploaded", null, null, null,
                GoogleCustomDimen.buildCustomDimensions());

        // Only the edit path has a currentProfile to update here; after a create, the new profile
        // and its avatar come from the reloaded account.
        if (currentProfile != null) {
            currentProfile.avatar = newAvatar;
        }
        // For both create and edit, the account reload is the final step, and its success
        // dismisses the dialog.
        new AccountServerManager().new Load(UserProfileCreateDialog.this).startRequest(_Current.getAccount().id + "");
    }

    @Override
    public void listener_user_fic_profile_avatar_failed(final String message) {
        android.util.Log.e("UserProfileCreateDialog", "listener_user_fic_profile_avatar_failed" + message);
        // A failed upload is only logged; the profile request already succeeded, so the flow
        // continues to the account reload just as after a successful upload.
        new AccountServerManager().new Load(UserProfileCreateDialog.this).startRequest(_Current.getAccount().id + "");
    }

    @Override
    public void listener_user_fic_account_load_success(final Account account) {
        android.util.Log.e("UserProfileCreateDialog", "listener_user_fic_account_load_success");
        // The fresh account replaces the cached one in _Current before any profile is looked up by
        // id.
        _Current.refreshAccount(account);

        hideProgressBar();

        // After a create, currentProfile is still null and profileId holds the new id, so the new
        // profile is taken from the refreshed account and becomes the current profile if none is
        // selected yet.
        if (profileId != -2 && currentProfile == null) {
            this.currentProfile = _Current.getAccount().getProfileById(profileId);
            if (_Current.getProfile() == null) {
                _Current.setProfile(this.currentProfile);
            }
        }

        if (!_Current.getProfile().isEmailVerified || !this.currentProfile.isEmailVerified) {
            // deleteButton doubles as a flag here. It is null for a new profile, on tablets and
            // for the main profile, and only then is the verify dialog opened, while the form is
            // still attached to its screen.
            if (deleteButton == null && isAdded()) {
                ((_BaseActivity)getActivity()).openProfileVerifyDialog(profileId);
                if (_Current.getProfile().id == this.currentProfile.id) {
                    this.currentProfile.isEmailVerified = true;
                    if (getActivity() instanceof _DrawerActivity) {
                        ((_DrawerActivity) getActivity()).reloadUserSection();
                    }
                }
            }
        }

        // The dialog closes whether or not the verify dialog was opened.
        dismiss();
    }

    @Override
    public void listener_user_fic_account_load_failed(final String message) {
        android.util.Log.e("UserProfileCreateDialog", "listener_user_fic_account_load_failed" + message);
        // A failed reload shows the server message, hides progress and closes the dialog without
        // changing _Current.
        try {
            ((_BaseActivity) getActivity()).showToastError(message);
        } catch (final Exception e) {}
        hideProgressBar();
        dismiss();
    }

    @Override
    public void listener_user_fic_profile_delete_success() {
        // After deletion the account is reloaded, and listener_user_fic_account_load_success then
        // refreshes _Current and dismisses the dialog.
        new AccountServerManager().new Load(UserProfileCreateDialog.this).startRequest(_Current.getAccount().id + "");
    }

    @Override
    public void listener_user_fic_profile_delete_failed(String message) {
        // A failed delete shows the message as a toast and hides progress but leaves the dialog
        // open.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        hideProgressBar();
    }
}
