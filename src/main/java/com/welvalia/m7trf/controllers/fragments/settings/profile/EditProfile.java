/*
 * Lets the signed-in user edit their name, email, phone, city and picture, then sends the changes
 * to the server. onCreateView runs bindViews, populateFields and initListeners in turn. The image
 * button checks the storage permission before opening a picker, and onActivityResult copies the
 * chosen image into avatarHolder and previews it; the city screen's reply sets userAddress. The
 * done button validates the fields before saveProfile starts the update and shows a progress
 * dialog. Results arrive through EventBus, registered only between onResume and onPause: a User
 * event pops back to the profile screen, and a String event shows an error.
 */
package com.welvalia.m7trf.controllers.fragments.settings.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.welvalia.m7trf.Application;
import com.welvalia.m7trf.R;
import com.welvalia.m7trf.controllers.activities.CityActivity;
import com.welvalia.m7trf.controllers.activities.ProfileActivity;
import com.welvalia.m7trf.models.User;
import com.welvalia.m7trf.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EditProfile extends Fragment {

    private EventBus bus = EventBus.getDefault();
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int PERMISSION_READ_EXTERNAL = 11;
    /**
     * Request code for the image picker. It stays 1, the code onActivityResult treats as an image
     * result, and it carries the pick type across a permission request so pickImage can run after
     * the grant.
     */
    private int pickImageType = 1;
    private ImageView coverImg;
    private ImageView selectImg;
    private CircleImageView avatarImg;
    private EditText userNameEt;
    private EditText userEmailEt;
    private EditText userPhoneEt;
    private TextView userLocationTv;
    private Button doneBtn;
    private Dialog progressDialog;
    private User user;
    /**
     * File copy of the picked image, sent as the avatar by saveProfile; it is null until an image
     * is picked.
     */
    private File avatarHolder;
    /**
     * City sent with the update; populateFields sets it and the city screen's result replaces it.
     */
    private String userAddress = "";

    public EditProfile() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        // No menu for this screen, unlike Profile, which adds the edit action.
        setHasOptionsMenu(false);

        // Order matters: bindViews loads the session user that populateFields reads, and the views
        // must be bound before listeners are attached to them.
        bindViews(v);
        populateFields();
        initListeners();

        return v;
    }

    void bindViews(View view) {
        coverImg = (ImageView) view.findViewById(R.id.edit_profile_cover_img);
        selectImg = (ImageView) view.findViewById(R.id.edit_profile_select_img);
        avatarImg = (CircleImageView) view.findViewById(R.id.edit_profile_avatar_img);
        userNameEt = (EditText) view.findViewById(R.id.edit_profile_username_et);
        userEmailEt = (EditText) view.findViewById(R.id.edit_profile_email_et);
        userPhoneEt = (EditText) view.findViewById(R.id.edit_profile_phone_et);
        userLocationTv = (TextView) view.findViewById(R.id.edit_profile_location_tv);
        doneBtn = (Button) view.findViewById(R.id.edit_profile_done_btn);

        // The session user supplies the starting field values and the token that saveProfile
        // sends.
        user = Utils.getUserSession(getActivity());
    }

    void initListeners() {
        selectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current pickImageType, 1, so the result lands in the requestCode 1
                // branch of onActivityResult.
                checkPermissionAndPickImage(pickImageType);
            }
        });

        userLocationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), CityActivity.class);
                i.putExtra("parent", "profile");
                // Request code 2 is matched in onActivityResult, which reads the "address" extra
                // from the reply.
                startActivityForResult(i, 2);
            }
        });

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: all three fields non-empty, then name, phone and email
                // validity, and only the first failure is shown. For example, an empty email with
                // an invalid name shows the required-input message, not the name error.
                if ((!userNameEt.getText().toString().isEmpty()) &&
                        (!userPhoneEt.getText().toString().isEmpty()) &&
                        (!userEmailEt.getText().toString().isEmpty())) {
                    if (Utils.validateName(userNameEt.getText().toString())) {
                        if (Utils.validatePhoneNum(userPhoneEt.getText().toString())) {
                            if (Utils.validateEmail(userEmailEt.getText().toString())) {
                                // Reached only when every check passes.
                                saveProfile();
                            } else
                                Utils.showCustomSnackBarError(getActivity(),
                                        ((ProfileActivity) getActivity()).getSnackBarLayout(),
                                        getString(R.string.err),
                                        getString(R.string.emailInvalid),
                                        null,
                                        null);
                        } else
                            Utils.showCustomSnackBarError(getActivity(),
                                    ((ProfileActivity) getActivity()).getSnackBarLayout(),
                                    getString(R.string.err),
                                    getString(R.string.phoneInvalid),
                                    null,
                                    null);
                    } else
                        Utils.showCustomSnackBarError(getActivity(),
                                ((ProfileActivity) getActivity()).getSnackBarLayout(),
                                getString(R.string.err),
                                getString(R.string.nameInvalid),
                                null,
                                null);
                } else Utils.showCustomSnackBarError(getActivity(),
                        ((ProfileActivity) getActivity()).getSnackBarLayout(),
                        getString(R.string.err),
                        getString(R.string.input_required_mass),
                        null,
                        null);
            }
        });
    }

    void checkPermissionAndPickImage(final int type) {
        // Runtime permission checks apply from Android 6.0 (API 23); on older versions the
        // permission is granted at install, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // True after an earlier denial without "don't ask again", so an explanation dialog
                // is shown first, and its allow button repeats the request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.alert)
                            .setMessage(R.string.imagePermissionDenied)
                            .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            PERMISSION_READ_EXTERNAL);
                                    // Stored so onRequestPermissionsResult opens the picker with
                                    // the same request code once the grant arrives.
                                    pickImageType = type;
                                }
                            })
                            .create();
                    alertDialog.show();
                } else {
                    // The fragment's own requestPermissions, so the result is delivered to this
                    // fragment's onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            PERMISSION_READ_EXTERNAL);
                    pickImageType = type;
                }
            } else pickImage(type);
        } else pickImage(type);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any failure while reading the picked image or loading it into the views is logged and
        // otherwise ignored.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 1) {
                    // The content Uri from ACTION_GET_CONTENT is copied to a file for the later
                    // upload, and the same Uri is also loaded directly into both image views.
                    InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());
                    avatarHolder = Utils.convertInputStreamToFile(getActivity(), inputStream);
                    // NO_CACHE makes Picasso skip its memory-cache lookup, so the image is read
                    // from the Uri again. Cover and avatar both preview the picked image, just as
                    // populateFields shows the profile image in both.
                    Picasso.with(getActivity())
                            .load(data.getData())
                            .noPlaceholder()
                            .centerCrop()
                            .fit()
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(coverImg);
                    Picasso.with(getActivity())
                            .load(data.getData())
                            .noPlaceholder()
                            .centerCrop()
                            .fit()
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(avatarImg);
                }
            } else if (requestCode == 2) {
                // With no reply intent, the label and userAddress keep their current values.
                if (data != null) {
                    String userAddress = data.getStringExtra("address");
                    userLocationTv.setText(userAddress);
                    // The local variable has the same name as the field, so this is needed to set
                    // the field.
                    this.userAddress = userAddress;
                }
            }
        } catch (Exception e) {
            Log.e("SIZE", e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_READ_EXTERNAL:
                // An empty grantResults means the request was cancelled. Only an explicit grant
                // opens the picker; a denial does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    pickImage(pickImageType);
                break;
        }
    }

    /**
     * The request code is the pick type; the chooser's result returns to onActivityResult with it.
     */
    public void pickImage(int requestCode) {
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(i, getString(R.string.select_image)), requestCode);
    }

    /**
     * Integer errors only close the progress dialog; the user is shown no message.
     */
    @Subscribe
    public void onErrorMessageEvent(Integer error) {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * String errors close the dialog and show the text in the host ProfileActivity's snackbar
     * layout.
     */
    @Subscribe
    public void onErrorMessageEvent(String error) {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        Utils.showCustomSnackBarError(getActivity(),
                ((ProfileActivity) getActivity()).getSnackBarLayout(),
                getString(R.string.err),
                error,
                null,
                null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while the fragment is resumed, so events that arrive after it leaves the
        // screen are not delivered to it. The isRegistered checks avoid EventBus's exception on a
        // second register or on unregistering an unregistered subscriber.
        if (!bus.isRegistered(this)) bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bus.isRegistered(this)) bus.unregister(this);
    }

    void saveProfile() {
        // Kept in a field so whichever result event arrives can dismiss it.
        progressDialog = Utils.showProgressDialog(getActivity());

        // save profile to server
        Application.getInstance()
                .getProfileApi()
                .updateProfile(user.getToken(),
                        userNameEt.getText().toString(),
                        userEmailEt.getText().toString(),
                        userPhoneEt.getText().toString(),
                        userAddress,
                        avatarHolder);
    }

    @Subscribe
    public void updateProfileEvent(User user) {
        // The dialog always closes. A User with id -1 or a null suspension flag then gets no
        // further handling.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

        if (user.getId() != -1 && user.getIsSuspended() != null) {
            // The flag is a string, and only exactly "true" counts as suspended. Any other value
            // accepts the update: it is stored in the session and the back stack pops to Profile,
            // whose recreated view reads the new session user.
            if (!user.getIsSuspended().equals("true")) {
                this.user = user;
                Utils.addUserToSession(user, getActivity());
                Utils.showCustomSnackBar(getActivity(),
                        ((ProfileActivity) getActivity()).getSnackBarLayout(),
                        getString(R.string.done),
                        getString(R.string.profile_updated),
                        null,
                        null);
                getActivity().getSupportFragmentManager().popBackStack();
            } else
                Utils.showCustomSnackBarError(getActivity(),
                        ((ProfileActivity) getActivity()).getSnackBarLayout(),
                        getString(R.string.err),
                        getString(R.string.account_suspended),
                        null,
                        null);
        }
    }

    void populateFields() {
        // Static title setter on the host activity.
        ProfileActivity.setTitle(getString(R.string.edit_profile));
        Utils.loadImage(getActivity(), user.getProfileImage(), coverImg);
        Utils.loadImage(getActivity(), user.getProfileImage(), avatarImg);

        userNameEt.setText(user.getName());
        userPhoneEt.setText(user.getPhoneNumber());
        userEmailEt.setText(user.getEmail());

        // With no city, the label shows a select-city prompt instead.
        if (user.getCity() != null) userLocationTv.setText(user.getCity());
        else userLocationTv.setText(getString(R.string.select_city));

        userAddress = userAddress != null ? user.getCity() : "";
    }
}
