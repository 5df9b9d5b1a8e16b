/*
 * Displays the activity_user_subscriptions layout and adds no behavior of its own beyond what
 * AppCompatActivity provides.
 */
package com.altetia.app.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.altetia.app.R;

public class UserSubscriptionsActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_subscriptions);

    }
}
