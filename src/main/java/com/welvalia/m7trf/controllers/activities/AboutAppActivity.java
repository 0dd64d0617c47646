/*
 * Shows an about screen with a logo, text and five social buttons whose targets arrive from the
 * server. onCreate binds and styles the views, wires the click handlers and asks ApiUtils for the
 * data while a progress dialog shows. The answer comes back as an AboutUsModel event on EventBus,
 * which fills in the text and the link fields that the handlers read at click time. An Integer
 * event only closes the dialog. Registration on the bus follows the resume/pause cycle, and a load
 * still running at pause is sent again on resume.
 */
package com.welvalia.m7trf.controllers.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalia.m7trf.Application;
import com.welvalia.m7trf.R;
import com.welvalia.m7trf.models.AboutUsModel;
import com.welvalia.m7trf.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AboutAppActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView title;
    private ImageView logoImg;
    private TextView contentTv;
    private ImageView facebookBtn;
    private ImageView twitterBtn;
    private ImageView whatsappBtn;
    private ImageView youtubeBtn;
    private ImageView snapchatBtn;

    /**
     * These start empty and are filled by aboutUsEvent; the click handlers read them only when
     * tapped, so taps before the answer use the initial values.
     */
    private String FACEBOOK_PROFILE_URL = "";
    private String TWITTER_PROFILE_URL = "";
    private String WHATS_APP_NUMBER = "";
    private String YOUTUBE_CHANNEL = "";
    private String SNAPCHAT = "";

    private Dialog progressDialog;
    /**
     * Set in onPause when the progress dialog was still showing, meaning the answer had not
     * arrived; read in onResume.
     */
    private boolean reload;
    private EventBus bus = EventBus.getDefault();

    void bindViews()  {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        logoImg = (ImageView)findViewById(R.id.about_us_logo);
        contentTv = (TextView)findViewById(R.id.about_us_tv);
        facebookBtn = (ImageView)findViewById(R.id.about_us_fb_btn);
        twitterBtn = (ImageView)findViewById(R.id.about_us_tw_btn);
        whatsappBtn = (ImageView)findViewById(R.id.about_us_wts_btn);
        youtubeBtn = (ImageView)findViewById(R.id.about_us_you_btn);
        snapchatBtn = (ImageView)findViewById(R.id.about_us_snap_btn);

    }

    void setupViews()   {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        title.setText(getString(R.string.about));
        toolbar.setNavigationIcon(R.drawable.ic_back);

        Utils.displayImage(this, R.drawable.logo, logoImg);
        Utils.displayImage(this, R.drawable.facebook, facebookBtn);
        Utils.displayImage(this, R.drawable.twitter, twitterBtn);
        Utils.displayImage(this, R.drawable.whatsapp, whatsappBtn);
        Utils.displayImage(this, R.drawable.youtube, youtubeBtn);
        Utils.displayImage(this, R.drawable.snapchat, snapchatBtn);
    }

    void setupClickListeners()  {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the Facebook app installed, builds with a version code at or above 3002850
                // get the facewebmodal deep link wrapping the profile URL. Older builds get the
                // plain URL, as does a lookup that fails because the package has gone. Without the
                // app, the plain URL is opened by whatever handles it.
                if (Utils.isPackageExisted(AboutAppActivity.this, "com.facebook.katana"))   {
                    try {
                        int versionCode = getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
                        if (versionCode >= 3002850) {
                            Uri uri =  Uri.parse( "fb://facewebmodal/f?href=" + FACEBOOK_PROFILE_URL);
                            startActivity( new Intent(Intent.ACTION_VIEW, uri));
                        } else {
                            startActivity( new Intent(Intent.ACTION_VIEW,  Uri.parse(FACEBOOK_PROFILE_URL)));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        startActivity( new Intent(Intent.ACTION_VIEW,  Uri.parse(FACEBOOK_PROFILE_URL)));
                    }
                } else {
                    String url = FACEBOOK_PROFILE_URL;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
        });

        twitterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In both branches the profile URL is opened with ACTION_VIEW, and the system
                // chooses the app that handles it.
                if (Utils.isPackageExisted(AboutAppActivity.this, "com.twitter.android"))   {
                    try {
                        Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(TWITTER_PROFILE_URL));
                        startActivity(intent);
                    } catch (Exception e) {
                        startActivity( new Intent(Intent.ACTION_VIEW,
                                Uri.parse(TWITTER_PROFILE_URL)));
                    }
                } else  {
                    String url = TWITTER_PROFILE_URL;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
        });

        whatsappBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is URI-encoded into an smsto: address, and the intent is limited to
                // the WhatsApp package so only that app may handle it.
                Uri uri = Uri.parse("smsto:" + Uri.encode(WHATS_APP_NUMBER));
                Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                i.setPackage("com.whatsapp");
                startActivity(i);
            }
        });

        snapchatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares to the Snapchat package with any MIME type, through a chooser titled Open
                // SnapChat; no link or data is attached.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("*/*");
                intent.setPackage("com.snapchat.android");
                startActivity(Intent.createChooser(intent, "Open SnapChat"));

            }
        });

        youtubeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the channel through the vnd.youtube: scheme.
                Intent viewYt = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://"+YOUTUBE_CHANNEL));
                startActivity(viewYt);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; the keyboard is kept hidden and the window resizes when
        // it shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_about_app);

        bindViews();
        setupViews();
        setupClickListeners();
        // The result comes back as an event, and it only reaches this activity while it is
        // registered on the bus, between onResume and onPause; onResume fetches again if it was
        // missed.
        fetchAboutUs();
    }

    void fetchAboutUs() {
        progressDialog = Utils.showProgressDialog(this);
        Application.getInstance().getApiUtils().getAboutUS();
    }

    /**
     * EventBus picks this handler by the posted class, so any AboutUsModel posted while this
     * activity is registered lands here. It closes the dialog, shows the text and stores the links
     * the buttons use.
     */
    @Subscribe
    public void aboutUsEvent(AboutUsModel aboutUsModel)   {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        contentTv.setText(aboutUsModel.getContent());
        FACEBOOK_PROFILE_URL = aboutUsModel.getFacebook();
        TWITTER_PROFILE_URL = aboutUsModel.getTwitter();
        YOUTUBE_CHANNEL = aboutUsModel.getYoutube();
        WHATS_APP_NUMBER = aboutUsModel.getWhatsApp();
        SNAPCHAT = aboutUsModel.getSnapChat();
    }

    /**
     * Any Integer posted on the bus ends the wait; the value itself is not used, and the screen
     * keeps whatever it showed before.
     */
    @Subscribe
    public void onErrorMessageEvent(Integer message)  {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bus.isRegistered(this))
            bus.unregister(this);
        // An answer that comes while paused is not delivered, so a load still waiting is sent
        // again on resume.
        reload = progressDialog != null && progressDialog.isShowing();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check matters because EventBus throws when an already registered subscriber
        // registers again; pairing this with the unregister in onPause keeps at most one
        // registration.
        if (!bus.isRegistered(this))
            bus.register(this);
        if (reload) {
            // The old dialog is closed first because fetchAboutUs opens a new one and overwrites
            // the field.
            progressDialog.dismiss();
            fetchAboutUs();
        }
    }

}
