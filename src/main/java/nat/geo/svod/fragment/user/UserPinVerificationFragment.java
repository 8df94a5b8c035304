/*
 * Checks a four-digit PIN against the current profile in a dialog that cannot be cancelled. On a
 * match it calls onPinOk and dismisses; otherwise it shows an error. Keypad, clear and close work
 * through keyEntered, clear and checkPin, using the same slot-and-index scheme as PIN creation. A
 * forgot-PIN link shows a progress overlay and starts a ResetPIN server request for the current
 * profile. The result comes back as Otto bus events, which this fragment receives only between
 * onStart and onStop. The handlers hide the overlay, and on success they show a translated
 * message.
 */
package nat.geo.svod.fragment.user;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;

import nat.geo.svod.R;
import nat.geo.svod._BaseActivity;
import nat.geo.svod.adapters.user.UserPinVerificationAdapter;
import nat.geo.svod.events.FICUser.Event_User_PIN_Failed;
import nat.geo.svod.events.FICUser.Event_User_PIN_Success;
import nat.geo.svod.interfaces.Listener_User_Pin_Verify;
import nat.geo.svod.loader.user.ProfileServerManager;
import nat.geo.svod.model.GoogleCustomDimen;
import nat.geo.svod.util.AppMethods;
import nat.geo.svod.util.GoogleTracker;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.BusProvider;
import nat.geo.svod.util.generic.TranslationManager;
import nat.geo.svod.widget.controls.TextViewCustom;

public class UserPinVerificationFragment extends DialogFragment
{

    private View                rootView;
    private GridView            keysGrid;

    private FrameLayout         progressHolder;
    private TextViewCustom      closeIcon;
    private ImageView           clearIcon;

    private TextViewCustom      forgotPinTextView;
    private TextViewCustom      errorTextView;

    /**
     * Four digit slots. Their length sets the point at which keyEntered calls checkPin.
     */
    private TextViewCustom[]    pinFields       = new TextViewCustom[4];
    /**
     * Index of the last filled slot. -1 means empty.
     */
    private int                 currentIndex    = -1;

    /**
     * Set through setListener, or taken from the activity in onAttach only when none was set
     * before.
     */
    Listener_User_Pin_Verify mListener;

    // ------------------------------------------------------------
    // init
    // ------------------------------------------------------------
    public static UserPinVerificationFragment newInstance()
    {
        UserPinVerificationFragment fragment = new UserPinVerificationFragment();
        Bundle b = new Bundle();
        fragment.setCancelable(false);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_user_pin_verification, container, false);

        RelativeLayout main = (RelativeLayout) rootView.findViewById(R.id.container);
        RelativeLayout headerLayout = (RelativeLayout) rootView.findViewById(R.id.headerLayout);
        // Only layouts that contain headerLayout get these margins. The container's parent must
        // hand out FrameLayout.LayoutParams for the cast to hold.
        if (headerLayout != null)
        {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) main.getLayoutParams();

            // Top margin equals the status bar height. Right margin equals the x value of the
            // navigation bar size, which keeps the content clear of both bars.
            lp.topMargin = AppMethods.getStatusBarHeight();
            lp.rightMargin = AppMethods.getNavigationBarSize(getActivity().getApplicationContext()).x;
            main.setLayoutParams(lp);
        }

        keysGrid = (GridView) rootView.findViewById(R.id.keysGrid);

        closeIcon = (TextViewCustom) rootView.findViewById(R.id.closeIcon);
        closeIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GoogleTracker.trackEvents(GoogleTracker.EventCategories.PROFILE.getName(), "Profile_Parental_Control_PIN_Cancel", null, null, null, GoogleCustomDimen.buildCustomDimensions());
                if (mListener != null) mListener.onCancel();
                dismiss();
            }
        });

        clearIcon = (ImageView) rootView.findViewById(R.id.clearIcon);
        clearIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clear();
            }
        });

        errorTextView = (TextViewCustom) rootView.findViewById(R.id.errorTextView);
        forgotPinTextView = (TextViewCustom) rootView.findViewById(R.id.forgotPinTextView);

        progressHolder = (FrameLayout) rootView.findViewById(R.id.pinProgressBarHolder);
        // The overlay starts hidden and appears only while a reset request runs. The null check
        // allows layouts without it.
        if (progressHolder != null) progressHolder.setVisibility(View.GONE);

        pinFields[0] = (TextViewCustom) rootView.findViewById(R.id.pinField1);
        pinFields[1] = (TextViewCustom) rootView.findViewById(R.id.pinField2);
        pinFields[2] = (TextViewCustom) rootView.findViewById(R.id.pinField3);
        pinFields[3] = (TextViewCustom) rootView.findViewById(R.id.pinField4);

        setupKeysGrid();

        forgotPinTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GoogleTracker.trackEvents(GoogleTracker.EventCategories.PROFILE.getName(), "Profile_Parental_Control_PIN_Forgot", null, null, null, GoogleCustomDimen.buildCustomDimensions());
                forgotPin();
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Keeps a listener already given through setListener, so the activity is used only as a
        // fallback.
        if (mListener != null) return;

        try
        {
            mListener = (Listener_User_Pin_Verify) activity;
        }
        catch (ClassCastException e)
        {

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null)
        {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registers before the null-dialog return, so reset results arrive even when the fragment
        // is not shown as a dialog. onStop undoes this.
        BusProvider.getInstance().register(this);

        if (getDialog() == null) return;

        Window window = getDialog().getWindow();
        window.setLayout(getResources().getDimensionPixelSize(R.dimen.ngp_pin_dialog_width), getResources().getDimensionPixelSize(R.dimen.ngp_pin_dialog_height));
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Pairs with the register call in onStart, so events stop once the fragment is stopped.
        BusProvider.getInstance().unregister(this);
    }

    // ------------------------------------------------------------
    // keypad
    // ------------------------------------------------------------
    public void setupKeysGrid()
    {
        final UserPinVerificationAdapter adapter = new UserPinVerificationAdapter(getActivity());
        keysGrid.setAdapter(adapter);
        keysGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Empty labels are ignored. Other labels are parsed as ints and must therefore be
                // digits.
                String valTxt = adapter.getItem(position);

                if (!TextUtils.isEmpty(valTxt))
                    keyEntered(Integer.parseInt(valTxt));
            }
        });
    }

    public void checkPin()
    {
        // Joins the four field texts. For example, keys 1, 2, 3, 4 give "1234".
        String pin = "";
        pin += pinFields[0].getText().toString();
        pin += pinFields[1].getText().toString();
        pin += pinFields[2].getText().toString();
        pin += pinFields[3].getText().toString();

        // check pin
        if (_Current.getProfile().isPinOk(pin))
        {
            if (mListener != null) mListener.onPinOk();
            dismiss();
        }
        // failed, show error
        else
        {
            // The fields keep their digits and currentIndex stays at 3. Since keyEntered checks
            // with ==, further keys move the index to 4 and beyond with no display change and no
            // check, until clear resets it.
            errorTextView.setVisibility(View.VISIBLE);
        }
    }

    public void clear()
    {
        for (TextViewCustom tv : pinFields)
            tv.setTText("");

        // -1 makes the next key fill slot 0 again.
        currentIndex = -1;
    }

    public void keyEntered(int val)
    {
        // hide error
        errorTextView.setVisibility(View.INVISIBLE);
        // Trace: the first key moves -1 to 0 and fills slot 0; the fourth key reaches 3, the one
        // value that triggers checkPin.
        currentIndex++;

        // update display
        if (currentIndex <= pinFields.length - 1)
            pinFields[currentIndex].setTText(val + "");

        // if all entered, check
        if (currentIndex == pinFields.length - 1)
            checkPin();
    }

    public void forgotPin()
    {
        // Does nothing without a current profile. Otherwise it shows the overlay and sends the
        // reset for that profile's id. The bus handlers below hide the overlay again.
        if (_Current.getProfile() != null)
        {
            if (progressHolder != null) progressHolder.setVisibility(View.VISIBLE);
            (new ProfileServerManager()).new ResetPIN().startRequest(_Current.getProfile().id);
        }
    }

    /**
     * Sets the listener. A listener set before attach is kept by onAttach.
     */
    public void setListener(Listener_User_Pin_Verify listener)
    {
        mListener = listener;
    }

    // ------------------------------------------------------------
    // receivers
    // ------------------------------------------------------------
    @Subscribe
    public void onPINEventSuccess(Event_User_PIN_Success event)
    {
        // The message is shown through the host activity's showToastError. Any exception, such as
        // a cast failure when the host is not a _BaseActivity, is ignored. The finally block hides
        // the overlay in every case.
        String msg = "";

        try
        {
            msg = TranslationManager.getTString(R.string.profile_pin_reset_success);
            ((_BaseActivity) getActivity()).showToastError(msg);
        }
        catch (Exception e)
        {

        }
        finally
        {
            if (progressHolder != null) progressHolder.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onPINEventFailed(Event_User_PIN_Failed event)
    {
        // A failed reset only hides the overlay and shows no message.
        if (progressHolder != null) progressHolder.setVisibility(View.GONE);
    }
}
