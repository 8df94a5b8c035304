/*
 * Lists profiles for picking one, each row showing a circular avatar and the profile name. The
 * list is the profiles field of the account returned by _Current.getAccount() when the adapter is
 * constructed. getView fills a recycled or newly inflated widget_user_profile_select row for each
 * entry.
 */
package nat.geo.svod.adapters.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import nat.geo.svod.R;
import nat.geo.svod.model.user.Profile;
import nat.geo.svod.util.AppManager;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.PicassoCircleTransform;
import nat.geo.svod.widget.controls.TextViewCustom;

public class UserProfileSelectAdapter extends BaseAdapter {
    private ArrayList<Profile> profileList;
    private Context mContext;
    private LayoutInflater inflater;

    public UserProfileSelectAdapter(Context c) {
        mContext = c;
        // The field holds that account's list itself, taken once here. getCount and getView read
        // it on each call, and nothing in this adapter calls notifyDataSetChanged.
        profileList = _Current.getAccount().profiles;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return profileList.size();
    }

    @Override
    public Profile getItem(int position) {
        return profileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are profile ids rather than positions.
        return profileList.get(position).id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Profile currentProfile = profileList.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.widget_user_profile_select, parent, false);
            // Child views are cached as tags keyed by their ids, so a recycled row skips
            // findViewById.
            convertView.setTag(R.id.picture, convertView.findViewById(R.id.picture));
            convertView.setTag(R.id.title, convertView.findViewById(R.id.title));
        }

        ImageView picture = (ImageView) convertView.getTag(R.id.picture);


        // A profile without an avatar gets the bundled placeholder. Otherwise the avatar url is
        // loaded with the placeholder shown meanwhile, and both are cropped to a circle.
        if (currentProfile.avatar == null) {
            Picasso.with(AppManager.getContext())
                    .load(R.drawable.ic_profile_placeholder_88)
                    .transform(new PicassoCircleTransform())
                    .fit()
                    .centerInside()
                    .into(picture);

        } else {
            // Avatar
            Picasso.with(AppManager.getContext())
                    .load(currentProfile.avatar.url)
                    .placeholder(R.drawable.ic_profile_placeholder_88)
                    .transform(new PicassoCircleTransform())
                    .fit()
                    .centerInside()
                    .into(picture);
        }

        TextViewCustom title = (TextViewCustom) convertView.getTag(R.id.title);
        title.setTText(currentProfile.name);

        return convertView;

    }
}
