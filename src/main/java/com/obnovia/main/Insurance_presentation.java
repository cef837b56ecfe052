/*
 * Shows the insurance introduction screen, whose access button always opens Insurance_Questions.
 */
package com.obnovia.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.obnovia.R;
import com.obnovia.utils.commonFunctions;

public class Insurance_presentation extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_presentation);

        Button btnAcceso = findViewById(R.id.buttonAcceso);
        btnAcceso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If getInsuranceFirstTime returns false, the flag is set to true, the questions
                // screen opens without transition animation and this screen finishes, so back does
                // not return here. Otherwise the questions screen opens over this one with default
                // animations.
                if (!commonFunctions.getInsuranceFirstTime(Insurance_presentation.this)) {
                    commonFunctions.updateInsuranceFirstTime(Insurance_presentation.this, true);

                    Intent main = new Intent(Insurance_presentation.this, Insurance_Questions.class);
                    startActivity(main);
                    overridePendingTransition(0,0);
                    finish();
                    overridePendingTransition(0,0);
                } else {
                    Intent main = new Intent(Insurance_presentation.this, Insurance_Questions.class);
                    startActivity(main);
                }
            }
        });
    }
}
