/*
 * Shows a result screen from activity_pop_talks_result. Its two controls, a close area and a next
 * text, both simply finish the activity.
 */
package com.evmetor.fentarex.submitPopTalks;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evmetor.fentarex.R;

public class PopTalksResultActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout linear_cross_review;
    private TextView tv_next_review;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_pop_talks_result);

        {
            linear_cross_review = (LinearLayout) findViewById(R.id.linear_cross_review);
            linear_cross_review.setOnClickListener(this);
        }

        {
            tv_next_review = (TextView) findViewById(R.id.tv_next_review);
            tv_next_review.setOnClickListener(this);
        }
    }
    @Override
    public void onClick(View v) {
        // Both known ids end the activity the same way, and any other id falls through with no
        // action.
        switch (v.getId()){
            case R.id.linear_cross_review:{
                finish();
                break;
            }
            case R.id.tv_next_review:{
                finish();
                break;
            }

        }
    }
}
