/*
 * Shows a transparent, untitled dialog where the user leaves a comment on an order. The rating bar
 * starts at myglobal.rating, and the pay button sends the typed comment, the user id and
 * myglobal.intentOrderId to the backend with that rating as a string, then closes the dialog.
 */
package com.obnovia.payment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.obnovia.R;
import com.obnovia.payment.base.MyBaseDlg;
import com.obnovia.utils.BackEnd.HTTP_Async;
import com.obnovia.utils.commonFunctions;

public class DlgComment extends MyBaseDlg implements View.OnClickListener {
    public boolean dismiss = false, isOK = false;
    public LinearLayout mainFrame;
    public EditText comment;
    public RatingBar ratingBar;

    public DlgComment(Context ctx, int color) {
        super(ctx, color);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window background is made transparent so only the layout's own shape shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(com.obnovia.R.layout.activity_user_comments);
        initViews();
    }

    public final void initViews() {
        mainFrame = (LinearLayout) findViewById(R.id.mainFrame);
        comment = findViewById(R.id.comment_valoration);
        ratingBar = findViewById(R.id.ratingBar_ws);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainFrame.getLayoutParams();
        mainFrame.setLayoutParams(layoutParams);
        // myglobal.rating is a number cast to float because RatingBar takes a float.
        ratingBar.setRating((float) myglobal.rating);
        findViewById(R.id.btnPay).setOnClickListener(v -> {

            // The rating sent is myglobal.rating converted to text, and the dialog closes right
            // after the call without waiting for a response.
            HTTP_Async.update_comments_valoration (getContext(), commonFunctions.getAppUserID(getContext()), myglobal.intentOrderId, comment.getText().toString(), String.valueOf(myglobal.rating));

            dismiss();
        });
    }

    @Override
    public void onBackPressed() {
        // isOK is cleared so back always counts as a cancel.
        isOK = false;
        dismiss();
    }
}
