/*
 * Dialog that asks for the card CVV and leaves its verdict in isOKCVV for whoever showed it to
 * read after dismissal. onCreate makes the window transparent and untitled, sets the layout and
 * calls initViews, which wires the accept button. The accept button sets isOKCVV to true and
 * dismisses only for an acceptable value; back sets it to false and dismisses.
 */
package com.obnovia.payment.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obnovia.R;
import com.obnovia.utils.Views.Toast_Dynamic;

public class DlgCVV extends MyBaseDlg implements View.OnClickListener {
    public LinearLayout mainFrame;
    public EditText cvv;
    /**
     * Starts false, so a dialog closed without accepting reports no valid CVV.
     */
    public boolean isOKCVV = false;

    public DlgCVV(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onClick(View v)
    {
    }

    public final void initViews()
    {
        //Inicializacion de los elementos del mainFrame
        mainFrame = (LinearLayout) findViewById(R.id.mainFrame);

        cvv = (EditText) findViewById(R.id.cvvCard);
        //Obtencion de las especificaciones del tamaño del mainFrame

        LinearLayout.LayoutParams clParams = (LinearLayout.LayoutParams)mainFrame.getLayoutParams();
        mainFrame.setLayoutParams(clParams);

        //Declaracion de los elementos para el Footer de la actividad
        //Boton cerrar dialogo
        View btnCVVaceptar = findViewById(R.id.btnCVVaceptar);
        btnCVVaceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shows an error toast and keeps the dialog open.
                if (cvv.getText().toString().equals("")){
                    Toast_Dynamic.errorMessage(getContext(), "Por favor introduzca un CVV v\u00e1lido");
                }
                else{
                    // Accepted when the parsed value is nonzero and the text has at least three
                    // characters: "123" and "012" pass, "000" (value zero) and "12" (too short)
                    // are rejected.
                    if ((Integer.parseInt(cvv.getText().toString()) != 0 ) && (cvv.getText().length() >= 3)){
                        isOKCVV = true;
                        dismiss();
                    }
                    else
                    {
                        Toast_Dynamic.errorMessage(getContext(), "Por favor introduzca un CVV v\u00e1lido");
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        //Si se ha presionado el botón de atras, devuelve falso
        isOKCVV = false;
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Declaracion del layout
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_cvv);
        //Inicializacion de los elementos del layout
        initViews();
    }
}
