/*
 * Runs the sign-in screen. onCreate either forwards an already signed-in user or shows the name
 * and e-mail form. onClick checks the form and starts a worker thread for the network calls. That
 * thread reports back through a Handler created on the UI thread, which closes the progress dialog
 * and then either opens the main screens or shows the connection error. The stored "isLogin" flag
 * is the only state that carries over between launches.
 */
package com.tv.free.canales;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.bridador.free.R;
import com.tv.free.canales.model.User;
import com.tv.free.canales.profile.ProfileFragment;
import com.tv.free.canales.util.Api;
import com.tv.free.canales.util.Tracking;
import com.tv.free.canales.util.Util;

import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sign-in with name and e-mail: GCM registration, get_user, the user and "isLogin" stored, the
 * server's preferences and favourites restored. A signed-in user goes straight on.
 */
public class LoginActivity extends ActionBarActivity implements View.OnClickListener {

    private EditText name, email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the flag is set, the layout is never inflated and the fields stay null. The form is
        // never shown, so onClick cannot run.
        if (Util.readSharedPreference(this, "isLogin", false)) {
            startMainActivity();
            return;
        }

        setContentView(R.layout.activity_login);
        name = (EditText) findViewById(R.id.login_name);
        email = (EditText) findViewById(R.id.login_email);
        findViewById(R.id.login_button).setOnClickListener(this);

        Tracking.trackView(this, "Login");
    }

    /**
     * MainActivity with HelpActivity above it; HelpActivity forwards to MainActivity by itself
     * while show_url_add is false. Main starts a fresh task, so Back from it leaves the app.
     */
    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        startActivity(new Intent(this, HelpActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        // Values are trimmed, so input of only spaces counts as empty. Both fields are checked
        // before returning, so both errors can show at once.
        final String userName = name.getText().toString().trim();
        final String userEmail = email.getText().toString().trim();
        boolean error = false;
        if (TextUtils.isEmpty(userName)) {
            error = true;
            name.setError(getString(R.string.ui_login_name_error));
        }
        if (TextUtils.isEmpty(userEmail)) {
            error = true;
            email.setError(getString(R.string.ui_login_email_error));
        }
        if (error) {
            return;
        }
        if (!Util.haveInternetConnection(this)) {
            Toast.makeText(this, getString(R.string.internet_error), Toast.LENGTH_LONG).show();
            return;
        }

        final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.waiting_text), true);
        // Message 1: signed in; -1: the registration or a request failed, the form stays
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dialog.cancel();
                if (msg.what == 1) {
                    startMainActivity();
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                try {
                    Context mContext = getApplicationContext();
                    // register is a blocking network call, one reason this whole sequence runs off
                    // the UI thread.
                    String gcmRegId = GoogleCloudMessaging.getInstance(mContext).register(getString(R.string.ui_gcm_sender_id));
                    // Api puts the values into the query as they are
                    User user = new Gson().fromJson(new InputStreamReader(Api.getUser(mContext, encode(userName),
                            encode(userEmail), "email", encode(userEmail), encode(gcmRegId))), User.class);
                    // A null response stream makes the InputStreamReader constructor throw, which
                    // lands in the catch below. A missing user, or one without an id, is answered
                    // with -1 here.
                    if (user == null || TextUtils.isEmpty(user.id)) {
                        mHandler.sendEmptyMessage(-1);
                        return;
                    }
                    // The registration id is set on the user object before saveUser, so the stored
                    // user carries it.
                    user.gcm = gcmRegId;
                    // The restore may bring an older copy of "user", so the new one is saved after it
                    Api.getSharedPreferences(mContext, user.id);
                    ProfileFragment.saveUser(mContext, user, false);
                    // isLogin is written only after the user has been saved, so a launch that
                    // skips the form finds a stored user.
                    Util.writeSharedPreference(mContext, "isLogin", true);
                    Api.getUserFavorites(mContext);
                    mHandler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    /**
     * UTF-8 form encoding turns a space into "+" and "@" into "%40". For example, "Ana Lu" is sent
     * as "Ana+Lu".
     */
    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
