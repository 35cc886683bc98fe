/*
 * Shows a screen prefilled with the user name and password from the intent extras "user" and
 * "pass", with an activate button and a back button served by one click listener. Activate shows
 * the base class's progress dialog, and back closes the screen.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenletro.util.MResource;
import com.fenletro.cloud.base.McldActivity;

/**
 * Implementing the click listener lets both buttons share onClick, which tells them apart by
 * comparing view identity.
 */
public class McldActivityMailActivtate extends McldActivity implements View.OnClickListener{
    EditText mEditTextUser;
    EditText mEditTextPass;
    Button mButtonActivate;
    Button mButtonBack;
    String mUser;
    String mPass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this,"activity_mailresult"));
        mEditTextUser = (EditText)findViewById(MResource.getViewIdByName(this,"edittext_user"));
        mEditTextPass = (EditText)findViewById(MResource.getViewIdByName(this,"edittext_pass"));
        mButtonActivate = (Button)findViewById(MResource.getViewIdByName(this,"button_mailresult"));
        mButtonBack = (Button)findViewById(MResource.getViewIdByName(this,"button_back"));

        // The extras are read once at creation; a missing extra yields null for the stored field
        // and the text field alike.
        Intent getIntent = getIntent();
        mUser = getIntent.getStringExtra("user");
        mPass = getIntent.getStringExtra("pass");
        mEditTextUser.setText(getIntent.getStringExtra("user"));
        mEditTextPass.setText(getIntent.getStringExtra("pass"));

        mButtonActivate.setOnClickListener(this);
        mButtonBack.setOnClickListener(this);
    }

    @Override
    public void onResume(){
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Independent checks; a clicked view matches at most one button, and clicks from any other
        // view do nothing.
        if(v==mButtonActivate){
            displayProgressDialog();
        }
        if(v==mButtonBack){
            this.finish();
        }
    }

}
