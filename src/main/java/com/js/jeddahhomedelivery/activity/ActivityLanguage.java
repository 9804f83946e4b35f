/*
 * Language picker shown before login. Either button opens ActivityLogin as the root of a fresh
 * task, so pressing back there does not return to this screen.
 */
package com.js.jeddahhomedelivery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.js.jeddahhomedelivery.R;

public class ActivityLanguage extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        findViewById(R.id.btn_english).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLoginActivty();
            }
        });
        findViewById(R.id.btn_arabic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLoginActivty();
            }
        });
    }

    private void gotoLoginActivty(){
        Intent intent = new Intent(ActivityLanguage.this,ActivityLogin.class);
        // CLEAR_TASK together with NEW_TASK empties the current back stack, and finish() also ends
        // this instance directly.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
