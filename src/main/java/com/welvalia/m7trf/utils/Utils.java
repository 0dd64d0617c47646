/*
 * Static helpers shared by the screens. The session is a User stored as Gson JSON in one private
 * SharedPreferences file, which also holds the two notification flags. Image helpers load through
 * Picasso, and the dialog and snackbar helpers build and show their views at once. Input checks
 * match whole strings against fixed patterns. The picker helpers start system content choosers
 * whose results come back to the activity.
 */
package com.welvalia.m7trf.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.welvalia.m7trf.R;
import com.welvalia.m7trf.models.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers shared by the screens: the saved session, images, dialogs, snackbars and input checks.
 */
public class Utils {

    /**
     * The session JSON and the "messages" and "notifications" flags all share this file.
     * MODE_PRIVATE keeps it readable only by this app.
     */
    private static final String PREFS = "m7trf_session";
    private static final String USER_KEY = "user";

    /**
     * The session is the signed-in user kept as JSON; without one this returns null.
     */
    public static User getUserSession(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(USER_KEY, null);
        return json == null ? null : new Gson().fromJson(json, User.class);
    }

    /**
     * Replaces any saved session. apply writes to disk in the background, but SharedPreferences
     * updates its in-memory copy first, so a following getUserSession in the same process already
     * sees the new user.
     */
    public static void addUserToSession(User user, Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(USER_KEY, new Gson().toJson(user)).apply();
    }

    /**
     * Stores the flag under "messages" in the session file; nothing in this class reads it back.
     */
    public static void setMessagesPrefs(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("messages", enabled).apply();
    }

    public static void setNotificationPrefs(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("notifications", enabled).apply();
    }

    /**
     * drawable is a resource id, and Picasso loads it into the view asynchronously.
     */
    public static void displayImage(Context context, int drawable, ImageView imageView) {
        Picasso.with(context).load(drawable).into(imageView);
    }

    /**
     * An empty or missing address shows the placeholder instead.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        // TextUtils.isEmpty is true for both null and "". Picasso's placeholder shows while a real
        // address loads, so both branches begin on the same image.
        if (TextUtils.isEmpty(url))
            imageView.setImageResource(R.drawable.placeholder_male1);
        else
            Picasso.with(context).load(url).placeholder(R.drawable.placeholder_male1).into(imageView);
    }

    /**
     * Returns true only when PackageManager finds the package; NameNotFoundException means no
     * installed package has that name.
     */
    public static boolean isPackageExisted(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Cannot be cancelled, so the back key does not close it. The caller has to keep the returned
     * dialog and dismiss it, or the spinner stays on screen.
     */
    public static Dialog showProgressDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void showCustomSnackBar(Context context, CoordinatorLayout layout, String title, String message,
                                          String action, View.OnClickListener listener) {
        // Success uses green and the error variant red; both go through showSnackBar with a fully
        // opaque colour from parseColor.
        showSnackBar(layout, title, message, action, listener, Color.parseColor("#2E7D32"));
    }

    public static void showCustomSnackBarError(Context context, CoordinatorLayout layout, String title, String message,
                                               String action, View.OnClickListener listener) {
        showSnackBar(layout, title, message, action, listener, Color.parseColor("#C62828"));
    }

    private static void showSnackBar(CoordinatorLayout layout, String title, String message, String action,
                                     View.OnClickListener listener, int color) {
        // Shows "title: message"; a null title or message prints as "null".
        Snackbar snackbar = Snackbar.make(layout, title + ": " + message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(color);
        // When there is no action text, no button is added and listener is never used.
        if (action != null)
            snackbar.setAction(action, listener);
        snackbar.show();
    }

    /**
     * For each button press exactly one method runs. Dismissing the dialog with back or an outside
     * tap calls neither.
     */
    public interface DialogOnclickListener {
        void onSuccess();

        void onFail();
    }

    /**
     * Asks the message with two buttons: the positive one calls onSuccess, the negative onFail.
     */
    public static void customDialogAlert(Context context, int message, int positive, int negative,
                                         final DialogOnclickListener listener) {
        // message, positive and negative are string resource ids, not text.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSuccess();
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFail();
                    }
                })
                .show();
    }

    public static boolean validateEmail(String email) {
        // The pattern has to match the whole string, and a null email throws NullPointerException.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A name has at least 3 characters, letters and spaces only (Arabic or Latin).
     */
    public static boolean validateName(String name) {
        // trim applies only to the length test, so " abc " passes and "Al " fails, since it trims
        // to 2. Hyphens or digits fail the pattern, so "Jean-Luc" is rejected.
        return name.trim().length() >= 3 && name.matches("[\\p{L} ]+");
    }

    /**
     * A phone number is 9 to 14 digits, with an optional leading +.
     */
    public static boolean validatePhoneNum(String phone) {
        // The whole string has to match: "+123456789" passes with 9 digits, while "12345678" (8
        // digits) or anything containing spaces fails.
        return phone.matches("\\+?[0-9]{9,14}");
    }

    /**
     * Copies the picked content into a file in the cache, so it can be sent as an upload.
     */
    public static File convertInputStreamToFile(Context context, InputStream inputStream) throws IOException {
        // The name always ends in .png, whatever the content. createTempFile gives each call a
        // unique file in the cache, and it stays there until deleted.
        File file = File.createTempFile("upload", ".png", context.getCacheDir());
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = inputStream.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        } finally {
            // Both streams are closed even when copying fails, including the caller's input
            // stream, and the exception still reaches the caller.
            out.close();
            inputStream.close();
        }
        return file;
    }

    public static void pickImage(Activity activity, int requestCode) {
        pick(activity, "image/*", requestCode);
    }

    public static void pickVideo(Activity activity, int requestCode) {
        pick(activity, "video/*", requestCode);
    }

    /**
     * Videos use the same chooser title, select_image. The picked item arrives in the activity's
     * onActivityResult under requestCode.
     */
    private static void pick(Activity activity, String type, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.select_image)), requestCode);
    }

    /**
     * Rows further down than the last animated one slide in.
     */
    public static void setAnimation(View view, int position, int lastPosition, Context context) {
        // This method does not store lastPosition; the caller has to raise it after each animated
        // row, or rows scrolled back into view animate again.
        if (position > lastPosition)
            view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left));
    }

    /**
     * Tells a visitor without a session to sign in first.
     */
    public static void toaster(Context context) {
        Toast.makeText(context, R.string.login_first, Toast.LENGTH_SHORT).show();
    }
}
