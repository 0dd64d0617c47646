/*
 * Shows the signed-in user's profile, read-only, from the session, with a menu action that opens
 * EditProfile in its place. The session user is loaded when the view is created, and the views are
 * refilled on every resume. After EditProfile saves and pops the back stack, this fragment's view
 * is created again, so bindViews reads the updated session user.
 */
package com.welvalia.m7trf.controllers.fragments.settings.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalia.m7trf.R;
import com.welvalia.m7trf.controllers.activities.ProfileActivity;
import com.welvalia.m7trf.models.User;
import com.welvalia.m7trf.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

public class Profile extends Fragment {

    private ImageView coverImg;
    private CircleImageView avatarImg;
    private TextView userNameTv;
    private TextView userEmailTv;
    private TextView userPhoneTv;
    private TextView userLocationTv;
    /**
     * Copy of the session user taken in bindViews; showProfile reads from it.
     */
    private User user;

    public Profile() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        // Required for onCreateOptionsMenu to be called and add the edit action.
        setHasOptionsMenu(true);

        bindViews(v);

        return v;
    }

    void bindViews(View view) {
        coverImg = (ImageView) view.findViewById(R.id.profile_cover_img);
        avatarImg = (CircleImageView) view.findViewById(R.id.profile_avatar_img);
        userNameTv = (TextView) view.findViewById(R.id.profile_username_tv);
        userEmailTv = (TextView) view.findViewById(R.id.profile_email_tv);
        userPhoneTv = (TextView) view.findViewById(R.id.profile_phone_tv);
        userLocationTv = (TextView) view.findViewById(R.id.profile_location_tv);

        user = Utils.getUserSession(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit_profile:
                // replace with addToBackStack lets the back button, or EditProfile's popBackStack
                // after a save, return to this screen.
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.profile_container,
                                new EditProfile())
                        .addToBackStack(null)
                        .commit();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refilled on each resume, including the return from EditProfile.
        showProfile();
    }

    void showProfile() {
        ProfileActivity.setTitle(getString(R.string.profile));

        Utils.loadImage(getActivity(), user.getProfileImage(), coverImg);
        Utils.loadImage(getActivity(), user.getProfileImage(), avatarImg);

        userNameTv.setText(user.getName());
        userEmailTv.setText(user.getEmail());
        userPhoneTv.setText(user.getPhoneNumber());

        // With no city, the location row is hidden, unlike EditProfile, which shows a prompt
        // there.
        if (user.getCity() != null) {
            userLocationTv.setText(user.getCity());
        } else userLocationTv.setVisibility(View.GONE);
    }
}
