/*
 * Backs a ListView of profiles for managing them, where each row is either a Profile or an
 * add-profile footer. profileList holds both kinds as Objects, and addSectionFooterItem records
 * the footer's index in sectionFooter. getItemViewType uses that set to route getView to
 * getItemView or getAdditionView. Both row kinds inflate the same layout and cache child views as
 * tags keyed by their ids. Item rows show the avatar, the name and a main or active label, plus
 * edit and delete buttons that appear only in edit mode; taps go to the profile-manage listener.
 */
package nat.geo.svod.adapters.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.TreeSet;

import nat.geo.svod.R;
import nat.geo.svod.interfaces.Listener_User_FIC_Profile_Manage_Action;
import nat.geo.svod.model.user.Profile;
import nat.geo.svod.util.AppManager;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.PicassoCircleTransform;
import nat.geo.svod.util.generic.TranslationManager;
import nat.geo.svod.widget.controls.AspectRatioImageView;
import nat.geo.svod.widget.controls.ButtonCustom;
import nat.geo.svod.widget.controls.TextViewCustom;

public class ProfileManageItemAdapter extends BaseAdapter {
    /**
     * This list mixes Profile entries with footer Strings. Only positions listed in sectionFooter
     * may hold a String, since getItemView casts every other entry to Profile.
     */
    private ArrayList<Object> profileList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    private Listener_User_FIC_Profile_Manage_Action listener;
    private boolean isInEditMode = false;

    // Sections
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_ADDITION = 1;
    /**
     * These are the indexes of footer entries in profileList, recorded when each footer is
     * appended. They are never shifted, so an entry inserted before a footer would move it off its
     * recorded index.
     */
    private TreeSet<Integer> sectionFooter = new TreeSet<Integer>();

    // Tablet
    private boolean isTablet;

    public ProfileManageItemAdapter(Context c, Listener_User_FIC_Profile_Manage_Action listener, boolean isInEditMode) {
        mContext = c;
        inflater = LayoutInflater.from(mContext);
        isTablet = c.getResources().getBoolean(R.bool.isTablet);
        this.listener = listener;
        this.isInEditMode = isInEditMode;
    }

    public void setProfileList(ArrayList<Object> profileList) {
        // This keeps the caller's list itself rather than a copy and does not refresh. addItem and
        // addSectionFooterItem then append to that same list, and sectionFooter is left unchanged.
        this.profileList = profileList;
    }

    public void addSectionFooterItem(String item) {
        profileList.add(item);
        // The footer's index is its position after appending, so with three profiles already in
        // the list the footer is recorded at index 3.
        sectionFooter.add(profileList.size() - 1);
        notifyDataSetChanged();
    }

    public void addItem(Profile item) {
        profileList.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionFooter.contains(position) ? TYPE_ADDITION : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // With two view types, the list recycles a row only into a row of the same kind, so an add
        // row is never passed to getItemView as convertView.
        return 2;
    }

    @Override
    public int getCount() {
        return profileList.size();
    }

    @Override
    public Object getItem(int position) {
        return profileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever entries move.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int rowType = getItemViewType(position);

        switch (rowType)
        {
            // ITEM
            case TYPE_ITEM:
                convertView = getItemView(position, convertView, parent);
                break;

            // ADDITION
            case TYPE_ADDITION:
                convertView = getAdditionView(position, convertView, parent);
                break;

            // DEFAULT
            default:

                break;
        }

        return convertView;
    }

    public View getAdditionView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_user_profile_manage, parent, false);
            // Caching children as tags keyed by their own ids saves repeated findViewById lookups
            // when the row is recycled.
            convertView.setTag(R.id.userAvatar, convertView.findViewById(R.id.userAvatar));
            convertView.setTag(R.id.usernameTextView, convertView.findViewById(R.id.usernameTextView));
        }

        AspectRatioImageView userAvatar = (AspectRatioImageView) convertView.getTag(R.id.userAvatar);
        TextViewCustom usernameTextView = (TextViewCustom) convertView.getTag(R.id.usernameTextView);

        // The footer's String in profileList is not shown; the row uses the plus icon and the
        // add-profile label.
        Picasso.with(AppManager.getContext())
                .load(R.drawable.ic_plus_ingraycircle)
                .transform(new PicassoCircleTransform())
                .fit()
                .centerInside()
                .into(userAvatar);

        usernameTextView.setTText(R.string.user_add_profile_button);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.listener_user_fic_profile_add_request();
            }
        });

        return convertView;
    }

    public View getItemView(int position, View convertView, ViewGroup parent) {
        final Profile currentProfile = (Profile) getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_user_profile_manage, parent, false);
            convertView.setTag(R.id.userAvatar, convertView.findViewById(R.id.userAvatar));
            convertView.setTag(R.id.usernameTextView, convertView.findViewById(R.id.usernameTextView));
            convertView.setTag(R.id.mainAccountTextView, convertView.findViewById(R.id.mainAccountTextView));
            convertView.setTag(R.id.actionsHolder, convertView.findViewById(R.id.actionsHolder));
            convertView.setTag(R.id.editButton, convertView.findViewById(R.id.editButton));
            convertView.setTag(R.id.deleteButton, convertView.findViewById(R.id.deleteButton));
        }

        AspectRatioImageView userAvatar = (AspectRatioImageView) convertView.getTag(R.id.userAvatar);
        TextViewCustom usernameTextView = (TextViewCustom) convertView.getTag(R.id.usernameTextView);
        TextViewCustom mainAccountTextView = (TextViewCustom) convertView.getTag(R.id.mainAccountTextView);
        ButtonCustom editButton = (ButtonCustom) convertView.getTag(R.id.editButton);
        ButtonCustom deleteButton = (ButtonCustom) convertView.getTag(R.id.deleteButton);
        LinearLayout actionsHolder = (LinearLayout) convertView.getTag(R.id.actionsHolder);


        // Placeholder
        if (currentProfile != null && currentProfile.avatar == null) {
            // Placeholder
            Picasso.with(AppManager.getContext())
                    .load(R.drawable.ic_profile_placeholder_88)
                    .transform(new PicassoCircleTransform())
                    .fit()
                    .centerInside()
                    .into(userAvatar);

        } else {
            // A profile with an avatar loads its url and shows the placeholder until the image
            // arrives. Both branches crop to a circle and fit the view.
            if (currentProfile != null) {
                // Avatar
                Picasso.with(AppManager.getContext())
                        .load(currentProfile.avatar.url)
                        .placeholder(R.drawable.ic_profile_placeholder_88)
                        .transform(new PicassoCircleTransform())
                        .fit()
                        .centerInside()
                        .into(userAvatar);
            }
        }

        // Name
        if (currentProfile != null) {
            usernameTextView.setTText(currentProfile.name);
        }

        // Edit / delete buttons
        actionsHolder.setVisibility(isInEditMode ? View.VISIBLE : View.GONE);

        // The edit handler is attached on every bind and reports the profile id. The buttons can
        // be reached only when the edit-mode flag given to the constructor made actionsHolder
        // visible.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && currentProfile != null) {
                    listener.listener_user_fic_profile_edit_request(currentProfile.id);
                }
            }
        });

        // The main profile and the active profile cannot be deleted. The delete button is made
        // INVISIBLE, which keeps its layout space, and the main label is shown.
        if (currentProfile != null && (currentProfile.isMainProfile || currentProfile.id == _Current.getProfile().id)) {
            // Hide DELETE button
            if (deleteButton != null) {
                deleteButton.setVisibility(View.INVISIBLE);
            }

            // Main account
            mainAccountTextView.setTText(isTablet ? "- " + TranslationManager.getTString(R.string.user_profile_main) : TranslationManager.getTString(R.string.user_profile_main));
            // On tablets the label is prefixed with a dash.
            mainAccountTextView.setVisibility(View.VISIBLE);
        } else {
            // Hide main account title
            mainAccountTextView.setVisibility(View.GONE);

            // Both the label and the button are set explicitly in each branch, because convertView
            // may come from a row that took the other branch.
            if (deleteButton != null) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.listener_user_fic_profile_delete_request(currentProfile.id);
                        }
                    }
                });
            }
        }

        // This block runs after the main-profile block, so its text overrides the label. An active
        // profile that is not the main one shows the active-profile label, while the main profile
        // keeps the main label even when active.
        if (currentProfile != null && currentProfile.id == _Current.getProfile().id) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.ngp_gray_background));
            if (!currentProfile.isMainProfile){
                mainAccountTextView.setTText("- " + TranslationManager.getTString(R.string.user_profile_active_profile));
                mainAccountTextView.setVisibility(View.VISIBLE);
            }
        } else {
            // Clears the gray background that a recycled row may carry from the active profile.
            convertView.setBackgroundResource(0);
        }

        return convertView;
    }
}
