/*
 * Shows the agreement screen until the user accepts it once. onCreate checks a boolean in the
 * "AgreementPrefs" SharedPreferences and, if it is set, goes straight to LoginActivity. Otherwise
 * the two links open AgreementActivity with a file name and a title, agreeing stores the flag and
 * enters login, and rejecting closes the screen.
 */
package cn.t006.railwaycloud;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * 首次安装时显示的协议弹窗
 */
public class WelcomeActivity extends AppCompatActivity {
    private static final String PREFS_NAME = "AgreementPrefs";
    private static final String KEY_HAS_AGREED = "hasAgreed";

    private TextView tvViewPrivacy;
    private TextView tvViewTerms;
    private TextView btnAgree;
    private TextView btnReject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning here skips the layout and listeners, since enterMain has already finished this
        // activity.
        if (hasAgreed()) {
            enterMain();
            return;
        }

        setContentView(R.layout.activity_welcome);

        tvViewPrivacy = findViewById(R.id.tv_view_privacy);
        tvViewTerms = findViewById(R.id.tv_view_terms);
        btnAgree = findViewById(R.id.btn_agree);
        btnReject = findViewById(R.id.btn_reject);

        tvViewPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAgreement("privacy.html", "隐私政策");
            }
        });

        tvViewTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAgreement("terms.html", "用户协议");
            }
        });

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before leaving, so later launches skip this screen; apply
                // writes to disk asynchronously, but getBoolean in this process sees the new value
                // at once.
                setHasAgreed();
                enterMain();
            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved, so the screen appears again on the next launch.
                finish();
            }
        });
    }

    private boolean hasAgreed() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Defaults to false, so a fresh install shows the screen.
        return prefs.getBoolean(KEY_HAS_AGREED, false);
    }

    private void setHasAgreed() {
        SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
        editor.putBoolean(KEY_HAS_AGREED, true);
        editor.apply();
    }

    private void enterMain() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from login does not return
        // here.
        finish();
    }

    private void openAgreement(String fileName, String title) {
        Intent intent = new Intent(this, AgreementActivity.class);
        intent.putExtra("file_name", fileName);
        intent.putExtra("title", title);
        // This screen is not finished, so Back from the agreement returns here.
        startActivity(intent);
    }
}
