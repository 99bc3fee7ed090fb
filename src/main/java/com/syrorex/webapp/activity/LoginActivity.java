/*
 * A two-field login form: the button logs in through SwingLoginPluginModule with the typed id and
 * name and the app's APP_ID, flags the settings screen for rebuilding, and closes, returning to
 * the screen that opened it.
 */
package com.syrorex.webapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.syrorex.plugin.SwingLoginPluginModule;
import com.syrorex.webapp.R;
import com.syrorex.webapp.system.resource.SwingVariable;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        final EditText idText = findViewById(R.id.login_id);
        final EditText nameText = findViewById(R.id.login_name);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs on the UI thread and the login commits synchronously, so the user is
                // already in SwingSingleton before finish(), which LoginTest relies on.
                new SwingLoginPluginModule().loginExternalUser(LoginActivity.this,
                        idText.getText().toString(), nameText.getText().toString(), SwingVariable.APP_ID);
                // The settings screen rebuilds on return, with the login button hidden.
                Settings2.applychanges = true;
                finish();
            }
        });
    }
}
