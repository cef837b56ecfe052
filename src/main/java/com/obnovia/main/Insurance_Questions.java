/*
 * Runs a three-page insurance questionnaire: a ViewPager of three fragments linked to a TabLayout,
 * and a button that validates the pages, asks for confirmation and then posts the answers.
 * checkFields and submitInsuranceData both read the input views through static fields of the
 * fragment classes Insurance_Vehicle, Insurance_Data and Insurance_Complementary, so those fields
 * must refer to live views whenever either method runs. Validation stops at the first bad field,
 * marks it and moves the pager to that field's page. A confirmed submission goes to a JSON POST
 * through HTTP_Sync, and when the reply's estado is "1" an HTML mail is built from the same JSON
 * and the activity finishes.
 */
package com.obnovia.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obnovia.R;
import com.obnovia.utils.BackEnd.HTTP_Sync;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.common.Mail;
import com.obnovia.utils.commonFunctions;

import java.text.ParseException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Insurance_Questions extends AppCompatActivity {

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    public ViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * Holds the text for the three tabs in page order. getPageTitle indexes this array directly,
     * so it needs at least as many entries as getCount returns.
     */
    public String [] tabTitles = {"Vehículo","Seguro","Proyecto"};
    /**
     * Kept as a field so the pager and the tab setup share the one adapter built in onCreate.
     */
    public SectionsPagerAdapter sectionsPagerAdapter;
    //--------------------------------------------------------------------------------------------//
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_questions);

        //ToolBar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.toolbar_title_insurance);
            ab.setSubtitle(R.string.toolbar_subtitle_insurance);
            ab.setElevation(0f);
        }

        // The adapter must exist before the pager gets it, and the pager must have its adapter
        // before setupWithViewPager, which builds the tabs from the adapter's pages and titles.
        sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.insurance_container);
        viewPager.setAdapter(sectionsPagerAdapter);

        tabLayout = findViewById(R.id.tab_insurance);
        // setupWithViewPager creates one tab per adapter page, so getTabAt(0) and getTabAt(1)
        // below are non-null as long as getCount stays at least 2. The third tab takes its text
        // from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // Set tab titles
        TabLayout.Tab tab0 = Objects.requireNonNull(tabLayout.getTabAt(0));
        // These two calls set the same strings getPageTitle already supplied.
        tab0.setText(tabTitles[0]);
        TabLayout.Tab tab1 = Objects.requireNonNull(tabLayout.getTabAt(1));
        tab1.setText(tabTitles[1]);

        // Select tab
        viewPager.setCurrentItem(0);
        // On Page Scroll set current tab
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // On tab Selected set page scroll
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //-----------------------------------
        // Insuracen Data
        //-----------------------------------

        Button buttonOferta = findViewById(R.id.buttonOferta);
        buttonOferta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog opens only after every field on all three pages passes
                // checkFields. On failure, checkFields has already marked the field and switched
                // the page.
                if (validateForm(Insurance_Questions.this)) confirmOffer();
            }
        });
    }

    //--------------------------------------------------------------------------------------------//
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            // With this behaviour only the visible page's fragment is moved to the resumed state.
            // The other fragments the pager keeps stay at most started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call creates a new fragment. The pager asks for a position only once per page
            // it builds, and only for positions below getCount, so the null default is never
            // reached with the count at 3.
            switch (position){
                case 0:
                    return  new Insurance_Vehicle();
                case 1:
                    return  new Insurance_Data();
                case 2:
                    return new Insurance_Complementary();
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Throws ArrayIndexOutOfBoundsException for a position outside tabTitles. The count of
            // 3 and the three titles keep every requested position in range.
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            // Must agree with the cases in getItem and the length of tabTitles. Raising it without
            // adding both makes getItem return null for the new page.
            return 3;
        }
    }
    //--------------------------------------------------------------------------------------------//
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A static entry point that delegates to the instance method. It returns true only when every
     * check in checkFields passes.
     */
    public static boolean validateForm(Insurance_Questions questions) {
        return questions.checkFields();
    }

    /**
     * Delegates to submitInsuranceData. confirmOffer calls it with the action "insert".
     */
    public static void sendAction(Insurance_Questions questions, String action) {
        questions.submitInsuranceData(action);
    }

    public static String[] getTabTitles(Insurance_Questions questions) {
        return questions.tabTitles;
    }


    //--------------------------------------------------------------------------------------------//
    public final boolean checkFields() {
        // VEHICLE TAB
        if ( Objects.requireNonNull(Insurance_Vehicle.editPlateNumber.getText()).toString().length() == 0) {
            Insurance_Vehicle.PlateNumber.
                    setHelperText("Matricula obligatoria");
            Insurance_Vehicle.PlateNumber.
                    setHelperTextColor(ColorStateList.valueOf(getResources().getColor(R.color.md_red_400)));
            Insurance_Vehicle.editPlateNumber.requestFocus();
            viewPager.setCurrentItem(0);
            return false;
        } else Insurance_Vehicle.PlateNumber.setHelperText("");
        //----
        if ( Objects.requireNonNull(Insurance_Vehicle.editModel.getText()).toString().length() == 0) {
            Insurance_Vehicle.model.
                    setHelperText("Maraca vehículo obligatorio");
            Insurance_Vehicle.model.
                    setHelperTextColor(ColorStateList.valueOf(getResources().getColor(R.color.md_red_400)));
            Insurance_Vehicle.editModel.requestFocus();
            viewPager.setCurrentItem(0);
            return false;
        } else Insurance_Vehicle.model.setHelperText("");
        //----
        if ( Objects.requireNonNull(Insurance_Vehicle.editVehicleModel.getText()).toString().length() == 0) {
            Insurance_Vehicle.vehicleModel.
                    setHelperText("Modelo vehículo obligatorio");
            Insurance_Vehicle.vehicleModel.
                    setHelperTextColor(ColorStateList.valueOf(getResources().getColor(R.color.md_red_400)));
            Insurance_Vehicle.editVehicleModel.requestFocus();
            viewPager.setCurrentItem(0);
            return false;
        } else Insurance_Vehicle.vehicleModel.setHelperText("");
        //----
        if ( Objects.requireNonNull(Insurance_Vehicle.editDateMatriculacion.getText()).toString().length() == 0) {
            Insurance_Vehicle.DateMatriculacion.
                    setHelperText("Fecha matriculación obligatoria");
            Insurance_Vehicle.DateMatriculacion.
                    setHelperTextColor(ColorStateList.valueOf(getResources().getColor(R.color.md_red_400)));
            Insurance_Vehicle.editDateMatriculacion.requestFocus();
            viewPager.setCurrentItem(0);
            return false;
        } else Insurance_Vehicle.DateMatriculacion.setHelperText("");
        //----
        if ( Objects.requireNonNull(Insurance_Vehicle.editDateCompra.getText()).toString().length() == 0) {
            Insurance_Vehicle.DateCompra.
                    setHelperText("Fecha compra obligatoria");
            Insurance_Vehicle.DateCompra.
                    setHelperTextColor(ColorStateList.valueOf(getResources().getColor(R.color.md_red_400)));
            Insurance_Vehicle.editDateCompra.requestFocus();
            viewPager.setCurrentItem(0);
            return false;
        } else Insurance_Vehicle.DateCompra.setHelperText("");
        //----
        String fm = Objects.requireNonNull(Insurance_Vehicle.editDateMatriculacion.getText()).toString();
        String fv = Objects.requireNonNull(Insurance_Vehicle.editDateCompra.getText()).toString();
        // The date checks interpret the compareDates result as follows: 0 passes, 1 fails with the
        // "Fecha matriculación > que compra" message, -1 fails with the "Error fecha iguales"
        // message, and any other value passes. A third argument of 0 asks for no minimum gap
        // between the dates.
        int comp = commonFunctions.compareDates(fm,fv,0);
        if (comp == 0){
            Insurance_Vehicle.DateMatriculacion.setHelperText("");
            Insurance_Vehicle.editDateMatriculacion.requestFocus();
        } else if (comp == 1) {
            Insurance_Vehicle.DateMatriculacion.
                    setHelperText("Fecha matriculación > que compra");
            Insurance_Vehicle.DateMatriculacion.
                    setHelperTextColor(ColorStateList.valueOf(getResources().getColor(R.color.md_red_400)));
            Insurance_Vehicle.editDateMatriculacion.requestFocus();
            viewPager.setCurrentItem(0);
            return false;
        } else if (comp == -1) {
            Insurance_Vehicle.DateMatriculacion.
                    setHelperText("Error fecha iguales");
            Insurance_Vehicle.DateMatriculacion.
                    setHelperTextColor(ColorStateList.valueOf(getResources().getColor(R.color.md_red_400)));
            Insurance_Vehicle.editDateMatriculacion.requestFocus();
            viewPager.setCurrentItem(0);
            return false;
        } else {
            Insurance_Vehicle.DateMatriculacion.setHelperText("");
            Insurance_Vehicle.DateMatriculacion.requestFocus();
        }
        //---
        if (Objects.requireNonNull(Insurance_Vehicle.editCP.getText()).toString().length() ==0) {
            Insurance_Vehicle.CodigoPostal.
                    setHelperText("Código postal obligatorio");
            Insurance_Vehicle.CodigoPostal.
                    setHelperTextColor(ColorStateList.valueOf(getResources().getColor(R.color.md_red_400)));
            Insurance_Vehicle.editCP.requestFocus();
            viewPager.setCurrentItem(0);
            return false;
        }

        // Empty input was already rejected above, so this branch only catches one to four
        // characters. For example, "2800" fails here, while "28001" passes and clears the message.
        if (Objects.requireNonNull(Insurance_Vehicle.editCP.getText()).toString().length() < 5) {
            Insurance_Vehicle.CodigoPostal.
                    setHelperText("Código postal no válido");
            Insurance_Vehicle.CodigoPostal.
                    setHelperTextColor(ColorStateList.valueOf(getResources().getColor(R.color.md_red_400)));
            Insurance_Vehicle.editCP.requestFocus();
            viewPager.setCurrentItem(0);
            return false;
        } else Insurance_Vehicle.CodigoPostal.setHelperText("");

        //--
        if ( Objects.requireNonNull(Insurance_Vehicle.editNumberKilometer.getText()).toString().length() == 0) {
            Insurance_Vehicle.NumberKilometer.
                    setHelperText("Kilometros anuales obligatorio");
            Insurance_Vehicle.NumberKilometer.
                    setHelperTextColor(ColorStateList.valueOf(getResources().getColor(R.color.md_red_400)));
            Insurance_Vehicle.editNumberKilometer.requestFocus();
            viewPager.setCurrentItem(0);
            return false;
        } else Insurance_Vehicle.NumberKilometer.setHelperText("");
        //--
        if (Objects.requireNonNull(Insurance_Vehicle.garage.getText()).toString().length() ==0) {
            Insurance_Vehicle.tigarage.
                    setHelperText("Tipo garage obligatorio");
            Insurance_Vehicle.tigarage.
                    setHelperTextColor(ColorStateList.valueOf(getResources().getColor(R.color.md_red_400)));
            Insurance_Vehicle.garage.requestFocus();
            viewPager.setCurrentItem(0);
            return false;
        } else Insurance_Vehicle.tigarage.setHelperText("");

        // DATA TAB
        //---
        if ( Objects.requireNonNull(Insurance_Data.editDNI.getText()).toString().length() == 0) {
            Insurance_Data.DNI.
                    setHelperText("DNI es obligatorio");
            Insurance_Data.DNI.
                    setHelperTextColor(ColorStateList.valueOf(getResources().getColor(R.color.md_red_400)));
            Insurance_Data.editDNI.requestFocus();
            viewPager.setCurrentItem(1);
            return false;
        } else {
            commonFunctions.CalculaNif calc = new commonFunctions.CalculaNif();
            // getText() is used here without requireNonNull because the same call already passed
            // Objects.requireNonNull in the empty check above.
            if (!calc.isvalido( Insurance_Data.editDNI.getText().toString())) {
                Insurance_Data.DNI.
                        setHelperText("DNI no válido");
                Insurance_Data.DNI.
                        setHelperTextColor(ColorStateList.valueOf(getResources().getColor(R.color.md_red_400)));
                Insurance_Data.editDNI.requestFocus();
                viewPager.setCurrentItem(1);
                return false;
            } else Insurance_Data.DNI.setHelperText("");
        }
        Insurance_Data.DateNacimiento.requestFocus();
        //---
        String fn = Objects.requireNonNull(Insurance_Data.editDateNacimiento.getText()).toString();
        String fc = Objects.requireNonNull(Insurance_Data.editDateCarnet.getText()).toString();
        // 6570 days: minimum of 18 years between birth and licence dates
        int ifn = commonFunctions.compareDates(fn,fc,6570);
        // This check has the same mapping as the vehicle dates, plus a value of 2, which fails
        // with the under-18 message and focuses the licence date field. With the 6570 passed in, a
        // result of 0 moves focus on to editZonaExpedicion, ready for the next check.
        if (ifn == 0){
            Insurance_Data.DateNacimiento.setHelperText("");
            Insurance_Data.editZonaExpedicion.requestFocus();
        } else if (ifn == 1) {
            Insurance_Data.DateNacimiento.
                    setHelperText("Fecha nacimiento mayor que carnet");
            Insurance_Data.DateNacimiento.
                    setHelperTextColor(ColorStateList.valueOf(getResources().getColor(R.color.md_red_400)));
            Insurance_Data.editDateNacimiento.requestFocus();
            viewPager.setCurrentItem(1);
            return false;
        } else if (ifn == -1) {
            Insurance_Data.DateNacimiento.
                    setHelperText("Error fecha iguales");
            Insurance_Data.DateNacimiento.
                    setHelperTextColor(ColorStateList.valueOf(getResources().getColor(R.color.md_red_400)));
            Insurance_Data.editDateNacimiento.requestFocus();
            viewPager.setCurrentItem(1);
            return false;
        } else if (ifn == 2) {
            Insurance_Data.DateNacimiento.
                    setHelperText("Diferencia fechas < de 18 años");
            Insurance_Data.DateNacimiento.
                    setHelperTextColor(ColorStateList.valueOf(getResources().getColor(R.color.md_red_400)));
            Insurance_Data.editDateCarnet.requestFocus();
            viewPager.setCurrentItem(1);
            return false;
        } else {
            Insurance_Data.DateNacimiento.setHelperText("");
            Insurance_Data.DateNacimiento.requestFocus();
        }
        //--
        if (Objects.requireNonNull(Insurance_Data.editZonaExpedicion.getText()).toString().length() ==0) {
            Insurance_Data.Expedido.
                    setHelperText("Zona Expedición obligatoria");
            Insurance_Data.Expedido.
                    setHelperTextColor(ColorStateList.valueOf(getResources().getColor(R.color.md_red_400)));
            Insurance_Data.editZonaExpedicion.requestFocus();
            viewPager.setCurrentItem(1);
            return false;
        } else Insurance_Data.Expedido.setHelperText("");
        //---
        if (Objects.requireNonNull(Insurance_Data.editEstadoCivil.getText()).toString().length() ==0) {
            Insurance_Data.eCivil.
                    setHelperText("Estado Civil obligatori0");
            Insurance_Data.eCivil.
                    setHelperTextColor(ColorStateList.valueOf(getResources().getColor(R.color.md_red_400)));
            Insurance_Data.editEstadoCivil.requestFocus();
            viewPager.setCurrentItem(1);
            return false;
        } else Insurance_Data.eCivil.setHelperText("");


        // COMLEMENTARY TAB
        //---
        if ( Objects.requireNonNull(Insurance_Complementary.editDateEfecto.getText()).toString().length() == 0) {
            Insurance_Complementary.DateEfecto.
                    setHelperText("Fecha de fecto del seguro obligatoria");
            Insurance_Complementary.DateEfecto.
                    setHelperTextColor(ColorStateList.valueOf(getResources().getColor(R.color.md_red_400)));
            Insurance_Complementary.editDateEfecto.requestFocus();
            viewPager.setCurrentItem(2);
            return false;
        } else Insurance_Complementary.DateEfecto.setHelperText("");
        //---
        if ( Objects.requireNonNull(Insurance_Complementary.editPrecio.getText()).toString().length() == 0) {
            Insurance_Complementary.Precio.
                    setHelperText("Precio del seguro anterior obligatoria");
            Insurance_Complementary.Precio.
                    setHelperTextColor(ColorStateList.valueOf(getResources().getColor(R.color.md_red_400)));
            Insurance_Complementary.editPrecio.requestFocus();
            viewPager.setCurrentItem(2);
            return false;
        } else Insurance_Complementary.Precio.setHelperText("");
        //---
        if ( Objects.requireNonNull(Insurance_Complementary.editPrecio.getText()).toString().length() == 0) {
            Insurance_Complementary.Precio.
                    setHelperText("Fecha de fecto del seguro obligatoria");
            Insurance_Complementary.Precio.
                    setHelperTextColor(ColorStateList.valueOf(getResources().getColor(R.color.md_red_400)));
            Insurance_Complementary.editPrecio.requestFocus();
            viewPager.setCurrentItem(2);
            return false;
        } else Insurance_Complementary.Precio.setHelperText("");
        //---
        if ( Objects.requireNonNull(Insurance_Complementary.editInsuranceCompany.getText()).toString().length() == 0) {
            Insurance_Complementary.Company.
                    setHelperText("Compañía seguro anterior obligatoria");
            Insurance_Complementary.Company.
                    setHelperTextColor(ColorStateList.valueOf(getResources().getColor(R.color.md_red_400)));
            Insurance_Complementary.editInsuranceCompany.requestFocus();
            viewPager.setCurrentItem(2);
            return false;
        } else Insurance_Complementary.Company.setHelperText("");
        //---
        if ( Objects.requireNonNull(Insurance_Complementary.editPoliza.getText()).toString().length() == 0) {
            Insurance_Complementary.Poliza.
                    setHelperText("Póliza del seguro anterior obligatoria");
            Insurance_Complementary.Poliza.
                    setHelperTextColor(ColorStateList.valueOf(getResources().getColor(R.color.md_red_400)));
            Insurance_Complementary.editPoliza.requestFocus();
            viewPager.setCurrentItem(2);
            return false;
        } else Insurance_Complementary.Poliza.setHelperText("");
        //---
        Insurance_Complementary.noSiCinco.setVisibility(View.GONE);
        if(Insurance_Complementary.noSiniestros_np.getValue() == 0 && Insurance_Complementary.noSiniestroCinco_np.getValue() == 0) {
            Insurance_Complementary.noSiCinco.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(2);
            Toast_Dynamic.warningMessage(this,"Introduzca años con/sin siniestros",true);
            return false;
        } else Insurance_Complementary.Poliza.setHelperText("");

        // Todo Fine
        return true;
    }
    //--------------------------------------------------------------------------------------------//

    public void confirmOffer() {
        // Built only after checkFields has passed. The data is sent from the positive button
        // alone.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogMessage);
        builder.setTitle("Confirmación Envio");
        builder.setMessage(
                "Vamos a enviar toda la información introducida a las compañías de seguro " +
                        "asociadas, para buscarte las mejores ofertas para ti y tu coche.\n\n" +
                "¿Confirmas el envío?");
        // Not cancelable, so back presses and touches outside the dialog do nothing. The user has
        // to choose Enviar or Cancelar.
        builder.setCancelable(false);
        builder.setPositiveButton("Enviar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Goes through the static sendAction into submitInsuranceData with
                        // "insert". Its reply code "2" with this action shows the "already sent"
                        // message.
                        sendAction(Insurance_Questions.this, "insert");
                    }
                });
        builder.setNegativeButton("Cancelar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.create();
        // show() creates the dialog if needed and displays it. The getButton calls below come
        // after it because the buttons only exist once the dialog has been shown, and each result
        // is null-checked before being recoloured.
        AlertDialog alert = builder.show();
        Button pButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        if (pButton != null) {
            pButton.setTextColor(ContextCompat.getColor(this,R.color.orange_500));
        }
        Button nButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (nButton != null) {
            nButton.setTextColor(ContextCompat.getColor(this,R.color.color_primary_dark));
        }
    }


    /**
     * Fills the HTML template asset with the values from the JSON that submitInsuranceData posted
     * and hands the text to Mail. Any exception, such as a missing key or an unreadable asset, is
     * printed and no Mail is created. The caller is not told.
     */
    public final void sendOfferEmail(JSONObject d) {
        try {
            String body = commonFunctions.ReadAssetFromfile("template/ofertas_seguro.html", this);
            // String.replace swaps every literal occurrence, in the order written. A new
            // placeholder that is a prefix of a later one would be partly overwritten first. The
            // flag fields were stored as ints 1 or 0, and getString returns them as text. Each
            // ternary prints "Si" (or "Hombre" for sexo) for "0" and the other word for any other
            // value.
            body = body
                    .replace("#matricula",d.getString("matricula"))
                    .replace("#marca",d.getString("marca"))
                    .replace("#modelo",d.getString("modelo"))
                    .replace("#cp",d.getString("codigo_postal"))
                    .replace("#kmano",d.getString("km_hechos_ano"))
                    .replace("#tg",d.getString("tipo_garage"))
                    .replace("#fpm",d.getString("fecha_matriculacion"))
                    .replace("#fcompra",d.getString("fecha_compra"))
                    .replace("#ur",d.getString("usa_remolque").equals("0")?"Si":"No")
                    .replace("#dni",d.getString("dni"))
                    .replace("#fnacimiento",d.getString("fecha_nacimiento"))
                    .replace("#fcarnet",d.getString("fecha_carnet"))
                    .replace("#zonap",d.getString("zona_expedicion"))
                    .replace("#ec",d.getString("estado_civil"))
                    .replace("#sexo",d.getString("sexo").equals("0")?"Hombre":"Mujer")
                    .replace("#estomador",d.getString("tomador").equals("0")?"Si":"No")
                    .replace("#espropietario",d.getString("propietario").equals("0")?"Si":"No")
                    .replace("#eshabitual",d.getString("conductor_ocasional").equals("0")?"Si":"No")
                    .replace("#fefecto",d.getString("fecha_efecto"))
                    .replace("#precioseguro",d.getString("precio_seguro"))
                    .replace("#tieneseguro",d.getString("tiene_seguro").equals("0")?"Si":"No")
                    .replace("#cus",d.getString("ultima_compania"))
                    .replace("#segundam",d.getString("matricula_2"))
                    .replace("#poliza",d.getString("numero_poliza"))
                    .replace("#as",d.getString("total_anos_asegurado"))
                    .replace("#aca",d.getString("anos_company_anterior"))
                    .replace("#sins",d.getString("anos_sin_siniestros"))
                    .replace("#cinco",d.getString("siniestros_cinco_ultimos_anos"));
            String sendTo = "offers@mail.example";
            // The recipients and subject are fixed here. Only the body depends on the submitted
            // data.
            new Mail(this,
                    sendTo, "copy@mail.example",
                    "[ObnoVia] Propuesta de Seguro",
                    body,"html",false).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //--------------------------------------------------------------------------------------------//
    public final void submitInsuranceData(String action) {
        // If a put or a date conversion throws, the catches below log it, tell the user and
        // return, so nothing is sent.
        JSONObject postData = new JSONObject();
        try {
            postData.put("action",action);
            // The user id comes from commonFunctions.getAppUserID and goes into every request next
            // to the action, so the server can match the data to the app user.
            postData.put("user_id",commonFunctions.getAppUserID(this));

            //'Vehiculo' tab
            postData.put("matricula",Objects.requireNonNull(Insurance_Vehicle.editPlateNumber.getText()).toString());
            postData.put("marca",Insurance_Vehicle.editVehicleModel.getText().toString());
            postData.put("modelo",Insurance_Vehicle.editModel.getText().toString());
            // The typed text is passed with the dd-MM-yyyy and yyyy-MM-dd patterns. Each date
            // field uses the same pair.
            String fc = commonFunctions.formatDate(Objects.requireNonNull(Insurance_Vehicle.editDateCompra.getText()).toString(),
                    "dd-MM-yyyy","yyyy-MM-dd");
            postData.put("fecha_compra",fc);
            String fm = commonFunctions.formatDate(Objects.requireNonNull(Insurance_Vehicle.editDateMatriculacion.getText()).toString(),
                    "dd-MM-yyyy","yyyy-MM-dd");
            postData.put("fecha_matriculacion",fm);
            // Integer.valueOf drops leading zeros, so "08001" is sent as 8001. Non-digit text
            // throws NumberFormatException, which neither catch below handles, so it leaves this
            // method and no request is sent. km_hechos_ano and precio_seguro go through
            // Integer.valueOf too, but their fields take digits only. numero_poliza is sent as typed.
            postData.put("codigo_postal",Integer.valueOf(Objects.requireNonNull(Insurance_Vehicle.editCP.getText()).toString()));
            postData.put("km_hechos_ano",Integer.valueOf(Objects.requireNonNull(Insurance_Vehicle.editNumberKilometer.getText()).toString()));
            postData.put("tipo_garage",Insurance_Vehicle.garage.getText().toString());
            // Each switch or checkbox is sent as 1 when checked and 0 when not. sendOfferEmail
            // reads these same values back.
            postData.put("usa_remolque",Insurance_Vehicle.remolque.isChecked()?1:0);

            //'Data' tab
            postData.put("dni",Objects.requireNonNull(Insurance_Data.editDNI.getText()).toString());
            String fn = commonFunctions.formatDate(Objects.requireNonNull(Insurance_Data.editDateNacimiento.getText()).toString(),
                    "dd-MM-yyyy","yyyy-MM-dd");
            postData.put("fecha_nacimiento",fn);
            String fca = commonFunctions.formatDate(Insurance_Data.editDateCarnet.getText().toString(),
                    "dd-MM-yyyy","yyyy-MM-dd");
            postData.put("fecha_carnet",fca);
            postData.put("zona_expedicion",Insurance_Data.editZonaExpedicion.getText().toString());
            postData.put("estado_civil",Insurance_Data.editEstadoCivil.getText().toString());
            postData.put("sexo",Insurance_Data.sexoTomador.isChecked()?1:0);
            postData.put("tomador",Insurance_Data.tomador.isChecked()?1:0);
            postData.put("propietario",Insurance_Data.propietario.isChecked()?1:0);
            postData.put("conductor_ocasional",Insurance_Data.conductorOcasional.isChecked()?1:0);

            //'Complemnetario' tab
            String fe = commonFunctions.formatDate(Objects.requireNonNull(Insurance_Complementary.editDateEfecto.getText()).toString(),
                    "dd-MM-yyyy","yyyy-MM-dd");
            postData.put("fecha_efecto",fe);
            postData.put("precio_seguro",Integer.valueOf(Objects.requireNonNull(Insurance_Complementary.editPrecio.getText()).toString()));
            postData.put("tiene_seguro",Insurance_Complementary.seguroActual.isChecked()?1:0);
            postData.put("ultima_compania",Insurance_Complementary.editInsuranceCompany.getText().toString());

            postData.put("matricula_2",Objects.requireNonNull(Insurance_Complementary.editMatricula.getText()).toString());
            postData.put("numero_poliza",Objects.requireNonNull(Insurance_Complementary.editPoliza.getText()).toString());
            // NumberPicker values go in as ints. No text parsing is involved, so these puts cannot
            // raise a parse error.
            postData.put("total_anos_asegurado",Insurance_Complementary.tomador_np.getValue());
            postData.put("anos_company_anterior",Insurance_Complementary.lastCompany_np.getValue());
            postData.put("anos_sin_siniestros",Insurance_Complementary.noSiniestros_np.getValue());
            // Sends 0 whenever the first picker is above zero, and the second picker's value only
            // when the first is 0. For example, 2 and 4 send 0, while 0 and 3 send 3.
            postData.put("siniestros_cinco_ultimos_anos",
                    Insurance_Complementary.noSiniestros_np.getValue()>0
                            ?0:Insurance_Complementary.noSiniestroCinco_np.getValue());

        } catch (JSONException ex) {
            Log.e("obnovia","Error JSON Insurance Data:" + ex.getMessage());
            Toast_Dynamic.errorMessage(Insurance_Questions.this,"Error al solicitar ofertas");
            return;
        } catch (ParseException ex) {
            Log.e("obnovia","Error Parse Insurance Data:" + ex.getMessage());
            Toast_Dynamic.errorMessage(Insurance_Questions.this,"Fecha no válida");
            return;
        }
        // The URL and postData are the whole request. The reply must be a JSON object with estado,
        // mensaje and id, and any of the three being absent sends control to the catch below.
        JSONObject s = HTTP_Sync.RequestPOST("https://api.example/update-insurancedata",postData);
        String estado,mensaje,id;
        try {
            estado = s.getString("estado");
            mensaje = s.getString("mensaje");
            // id is read before the switch. A reply without it fails even when estado is "1", so
            // no success toast, mail or finish happens.
            id = s.getString("id");
            switch (estado) {  //  1:updated 2:Error
                // On success the mail is built from postData before finish(). updateSeguro then
                // records the state with false, and the activity closes.
                case "1":
                    Toast_Dynamic.successMessage(Insurance_Questions.this,"Solicitud Ofertas Seguro Enviada",true);
                    sendOfferEmail(postData);
                    commonFunctions.updateSeguro(Insurance_Questions.this,false);
                    finish();
                    break;
                // This case falls into default, which only breaks, so both paths leave the
                // activity open for another try. The message depends on whether the action was
                // "insert".
                case "2": {
                    if (action.equals("insert")) {
                        Toast_Dynamic.errorMessage(Insurance_Questions.this,"Solicitud ofertas ya enviada",true);
                        Log.e("obnovia","error: " + mensaje + "\n:::\n" + id);
                    } else {
                        Toast_Dynamic.errorMessage(Insurance_Questions.this,"Error al solicitar ofertas",true);
                        Log.e("obnovia","error: " + mensaje+ ":::" + id);
                    }
                }

                default: break;
            }
        }  catch (Exception e) {  //NullPoitned & JSON exceptions
            // A missing key, a null reply or any other exception raised in the block above ends
            // here. The user gets the general error toast.
            Log.e("Error HTTP Insurance", e.getMessage());
            Toast_Dynamic.errorMessage(Insurance_Questions.this,"Error al solicitar ofertas");
        }
    }

}
