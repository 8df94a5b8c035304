/*
 * Runs a two-step PIN setup in a dialog that cannot be cancelled: a four-digit PIN is typed on an
 * on-screen keypad, stored, and then must be typed again. When the second entry matches, the
 * listener gets the PIN through onPinOk and the dialog closes. Taps on the keypad grid go through
 * keyEntered, which fills the four fields in order and calls checkPin once the last field is
 * filled. clear empties the fields and resets the position. The listener is either the host
 * activity, when it implements the interface, or one passed to setListener.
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
import android.widget.GridView;
import android.widget.ImageView;

import nat.geo.svod.R;
import nat.geo.svod.adapters.user.UserPinVerificationAdapter;
import nat.geo.svod.interfaces.Listener_User_Pin_Create;
import nat.geo.svod.model.GoogleCustomDimen;
import nat.geo.svod.util.AppManager;
import nat.geo.svod.util.GoogleTracker;
import nat.geo.svod.widget.controls.TextViewCustom;

public class UserPinCreateFragment extends DialogFragment
{

    private View                rootView;
    private GridView            keysGrid;

    private TextViewCustom      closeIcon;
    private ImageView           clearIcon;

    private TextViewCustom      instructionTextView;
    private TextViewCustom      errorTextView;

    /**
     * Four digit slots, found in onCreateView. Their length sets the point at which keyEntered
     * calls checkPin.
     */
    private TextViewCustom[]    pinFields           = new TextViewCustom[4];
    /**
     * Index of the last filled slot. -1 means nothing is entered yet, so the next key goes to slot
     * 0.
     */
    private int                 currentIndex        = -1;

    /**
     * Empty while the first entry is being typed. It holds the first full PIN during the
     * confirming step, and clear does not reset it.
     */
    private String              pinEntered          = "";
    private boolean             isTablet            ;

    Listener_User_Pin_Create mListener;

    // ------------------------------------------------------------
    // init
    // ------------------------------------------------------------
    public static UserPinCreateFragment newInstance()
    {
        UserPinCreateFragment fragment = new UserPinCreateFragment();
        Bundle b = new Bundle();
        // Back presses and touches outside the dialog do not close it, so only the close icon or a
        // matching PIN ends it.
        fragment.setCancelable(false);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Shows the dialog without the platform frame, using the Holo light dialog theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
        isTablet = AppManager.getContext().getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_user_pin_create, container, false);

        keysGrid = (GridView) rootView.findViewById(R.id.keysGrid);

        closeIcon = (TextViewCustom) rootView.findViewById(R.id.closeIcon);
        closeIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Records the cancel event, then notifies the listener if there is one, then
                // dismisses whether or not a listener exists.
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
        instructionTextView = (TextViewCustom) rootView.findViewById(R.id.instructionTextView);

        pinFields[0] = (TextViewCustom) rootView.findViewById(R.id.pinField1);
        pinFields[1] = (TextViewCustom) rootView.findViewById(R.id.pinField2);
        pinFields[2] = (TextViewCustom) rootView.findViewById(R.id.pinField3);
        pinFields[3] = (TextViewCustom) rootView.findViewById(R.id.pinField4);

        // Must run after keysGrid has been found above, because it sets that grid's adapter and
        // click handler.
        setupKeysGrid();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // getDialog is null when the fragment is not shown as a dialog, and then the window setup
        // is skipped.
        if (getDialog() != null)
        {
            // Sets the custom window animation and a transparent window background, so only the
            // inflated layout is drawn.
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (getDialog() == null) return;

        Window window = getDialog().getWindow();
        // Gives the dialog window a fixed pixel size from dimension resources each time the
        // fragment starts.
        window.setLayout(getResources().getDimensionPixelSize(R.dimen.ngp_pin_dialog_width), getResources().getDimensionPixelSize(R.dimen.ngp_pin_dialog_height));
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // When the activity implements the interface, it replaces any listener set earlier
            // through setListener. Otherwise the cast failure is ignored and the earlier listener
            // stays.
            mListener = (Listener_User_Pin_Create) activity;
        }
        catch (ClassCastException e)
        {

        }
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
                // Empty adapter labels are ignored. Any other label is parsed as an int, so
                // non-empty labels must be digits.
                String valTxt = adapter.getItem(position);
                if (!TextUtils.isEmpty(valTxt)) keyEntered(Integer.parseInt(valTxt));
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

        // if pin was not entered yet, save for re-check
        if (TextUtils.isEmpty(pinEntered))
        {
            // First full entry: for example, "1234" is kept, the instruction changes to the
            // re-enter text, and the fields are emptied for the second entry.
            pinEntered = pin;
            instructionTextView.setTText(R.string.profile_pin_re_enter);
            clear();
        }

        // if already entered, check ok, dismiss
        // else show error
        else
        {
            // On digits this works like equals. After a mismatch the fields keep their digits and
            // currentIndex stays at 3, so later keys only re-run checkPin on those same digits
            // until clear is pressed.
            if (pin.equalsIgnoreCase(pinEntered))
            {
                // The confirmed PIN goes to the listener, and the dialog closes even when no
                // listener is set.
                if (mListener != null) mListener.onPinOk(pinEntered);
                dismiss();
            }
            else
            {
                errorTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void clear()
    {
        for (TextViewCustom tv : pinFields)
            tv.setTText("");

        // -1 makes the next key fill slot 0. pinEntered is kept, so clearing during the confirm
        // step still compares against the first PIN.
        currentIndex = -1;
    }

    public void keyEntered(int val)
    {
        // hide error
        errorTextView.setVisibility(View.INVISIBLE);
        // Trace: the first key moves -1 to 0 and fills slot 0; the fourth key reaches 3 and
        // triggers checkPin. Because the check uses >=, indexes past 3 also trigger it.
        currentIndex++;

        // update display
        if (currentIndex <= pinFields.length - 1)
            pinFields[currentIndex].setTText(val + "");

        // if all entered, check
        if (currentIndex >= (pinFields.length - 1))
            checkPin();
    }

    /**
     * Sets the listener that receives onPinOk and onCancel. When the activity implements the
     * interface, onAttach replaces this listener.
     */
    public void setListener(Listener_User_Pin_Create listener)
    {
        mListener = listener;
    }

}
