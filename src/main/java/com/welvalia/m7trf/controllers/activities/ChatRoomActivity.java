package com.welvalia.m7trf.controllers.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvalia.m7trf.Application;
import com.welvalia.m7trf.R;
import com.welvalia.m7trf.models.ChatRoomModel;
import com.welvalia.m7trf.models.User;
import com.welvalia.m7trf.utils.Utils;
import com.welvalia.m7trf.views.ChatRoomAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The chat with one worker ("workerId", with the "title" shown in the toolbar): the old messages,
 * then what the user sends. A text is added to the list once the server has taken it.
 */
public class ChatRoomActivity extends AppCompatActivity {

    private EventBus bus = EventBus.getDefault();
    private boolean reload;

    private Toolbar toolbar;
    private TextView title;
    private RecyclerView recyclerView;
    private EditText messageEt;
    private Button sendBtn;
    private ChatRoomAdapter adapter;
    private Dialog progressDialog;
    private User user;
    private int workerId;
    /**
     * The text being sent, kept until the server answers.
     */
    private String sending;

    void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        recyclerView = (RecyclerView) findViewById(R.id.chat_room_recycler);
        messageEt = (EditText) findViewById(R.id.chat_room_message_et);
        sendBtn = (Button) findViewById(R.id.chat_room_send_btn);
        user = Utils.getUserSession(this);
    }

    void setupViews() {
        workerId = getIntent().getIntExtra("workerId", 0);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        title.setText(getIntent().getStringExtra("title"));
        toolbar.setNavigationIcon(R.drawable.ic_back);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChatRoomAdapter(this, new ArrayList<ChatRoomModel>());
        recyclerView.setAdapter(adapter);
    }

    void setupListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = messageEt.getText().toString().trim();
                if (!text.isEmpty()) {
                    sending = text;
                    Application.getInstance().getChatApi().sendMessage(workerId, user.getId(), "text", text);
                }
            }
        });
    }

    void loadMessages() {
        progressDialog = Utils.showProgressDialog(this);
        Application.getInstance().getChatApi().getOldMessages(user.getId(), workerId, user.getToken());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);
        bindViews();
        setupViews();
        setupListeners();
        loadMessages();
    }

    @Subscribe
    public void onDataEvent(ArrayList<ChatRoomModel> messages) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        adapter = new ChatRoomAdapter(this, messages);
        recyclerView.setAdapter(adapter);
    }

    @Subscribe
    public void onSentEvent(Boolean sent) {
        if (sent && sending != null) {
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
            adapter.add(new ChatRoomModel(user.getId(), sending, false, now));
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            messageEt.setText("");
            sending = null;
        }
    }

    @Subscribe
    public void onErrorEvent(Integer code) {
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
        if (!bus.isRegistered(this))
            bus.register(this);
        if (reload) {
            progressDialog.dismiss();
            loadMessages();
        }
    }
}
