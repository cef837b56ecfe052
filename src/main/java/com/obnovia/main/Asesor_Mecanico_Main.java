package com.obnovia.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obnovia.R;
import com.obnovia.main.CarData.CarUserData;
import com.obnovia.utils.Locale.LocaleHelper;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;

import java.util.Locale;

/**
 * The type Asesor mecanico main.
 */
public class Asesor_Mecanico_Main extends AppCompatActivity {
    /**
     * This is set in onCreate and used inside listeners, where this is the listener.
     */
    public Context activityContext;
    public Button subscriptionButton;
    //Strings para gestionar datos del vehículo.
    public String vehicleData = " ";
    public String kilometers = " ";
    public String model = " ";
    public String vehicleLabel = " ";
    public String matricula = " ";
    public String bastidor = " ";
    public boolean dataValid = false;

    public TextView brandText;
    public TextView modelText;
    public TextView kilometersText;
    public TextView plateText;
    public TextView chassisText;


    /**
     * The base context is wrapped with the device's default display language before any resources
     * are read.
     */
    @Override
    public void attachBaseContext(Context newBase){
        //Activo idioma preestablecido en elección de idioma.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, Locale.getDefault().getLanguage()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        //Cargamos el layout de esta actividad.
        this.setContentView(R.layout.asesor_mecanico_main);
        //Obtenemos Contexto para cuando no podamos obtener Activity (adptadores ListView, etc).
        this.activityContext = this;
        //Insertamos toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setTitle(R.string.toolbar_title_mechadvisor);
            actionBar.setSubtitle(R.string.toolbar_subtitle_mechadvisor);
            actionBar.setElevation(0f);
        }
        /*Get button from layout*/
        subscriptionButton = (Button) findViewById(R.id.Boton_Suscripcion);
        brandText = (TextView) findViewById(R.id.marca);
        modelText = (TextView) findViewById(R.id.modelo);
        kilometersText = (TextView) findViewById(R.id.kilometros);
        plateText = (TextView) findViewById(R.id.matricula);
        chassisText = (TextView) findViewById(R.id.bastidor);

        //Primero, recogemos parámetros del vehículo desde ficheros de memoria.
        vehicleData = commonFunctions.getVehicleData(activityContext);
        model = commonFunctions.getModel(activityContext);
        kilometers = commonFunctions.getKilometers(activityContext);
        matricula = commonFunctions.getMatricula(activityContext);
        bastidor = commonFunctions.getBastidor(activityContext);



        // Red marks a missing field. The model also counts as missing when it equals "Default".
        if(vehicleData.equals(" ")){// Mostramos la marca seleccionada o no.
            brandText.setTextColor(getResources().getColor(R.color.red_500));
        }
        if (model.equals(" ")|| model.equals("Default")) {
            modelText.setTextColor(getResources().getColor(R.color.red_500));
        }

        if(kilometers.equals(" ")){// Mostramos el kilometraje del vehiculo seleccionada o no.
            kilometersText.setTextColor(getResources().getColor(R.color.red_500));
        }

        if(matricula.equals(" ")  || matricula.equals("")){// Mostramos la matricula seleccionada o no.
            plateText.setTextColor(getResources().getColor(R.color.red_500));
        }
        if(bastidor.equals(" ")  ){// Mostramos el bastidor seleccionado o no.
            chassisText.setTextColor(getResources().getColor(R.color.red_500));
        }
        //Manejador Botón.
        subscriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                //Comprobamos si tenemos todos los datos necesarios para procesar petición.
                vehicleData = commonFunctions.getVehicleData(activityContext);
                model = commonFunctions.getModel(activityContext);
                kilometers = commonFunctions.getKilometers(activityContext);
                matricula = commonFunctions.getMatricula(activityContext);
                bastidor= commonFunctions.getBastidor(activityContext);

                //Comprobamos si el usuario ha establecido todos los parámetros dentro de la actividad.
                dataValid = ((!vehicleData.equals(" ") && !model.equals(" ") && !model.equals("Default") && !kilometers.equals(" ") && !matricula.equals (" ") && !matricula.isEmpty () && !bastidor.equals (" ") && !bastidor.isEmpty ()));
                //Enviar solicitud.
                if (dataValid) {
                    //Comprobación de ID Usuario para suscripción
                    if (commonFunctions.getAppUserID(activityContext) == null) {
                        Toast_Dynamic.informationMessage(getBaseContext(), getResources().getString(R.string.toast_service_unavailable));
                    } else {
                        startActivity(new Intent(activityContext, Talleres_New_Request.class));
                    }
                }else {
                    //Datos insuficientes. Notificar al usuario y redirigirlo al menú de edición de párametros del vehículo.
                    Toast_Dynamic.informationMessage(getBaseContext(),getResources().getString(R.string.toast_service_unavailable));
                    // With missing data the user is sent to CarUserData and this screen closes.
                    Intent data_vehicle = new Intent(activityContext, CarUserData.class);
                    startActivity(data_vehicle);
                    // Calling overridePendingTransition(0, 0) around finish suppresses both the
                    // enter and exit animations.
                    overridePendingTransition(0, 0);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });
    }

    /**
     * This also runs right after onCreate. When every field is filled it forwards to
     * Talleres_New_Request and finishes, so this screen only stays open while something is
     * missing.
     */
    @Override
    public void onResume(){
        //Recogemos los botones y tex field y creamos la referencia a ellos.
        super.onResume();
                /*Get button from layout*/
                subscriptionButton = (Button) findViewById(R.id.Boton_Suscripcion);
                brandText = (TextView) findViewById(R.id.marca);
                modelText = (TextView) findViewById(R.id.modelo);
                kilometersText = (TextView) findViewById(R.id.kilometros);
                plateText = (TextView) findViewById(R.id.matricula);
                chassisText = (TextView) findViewById(R.id.bastidor);

                //Primero, recogemos parámetros del vehículo desde ficheros de memoria.

                vehicleData = commonFunctions.getVehicleData(activityContext);
                model = commonFunctions.getModel(activityContext);
                kilometers = commonFunctions.getKilometers(activityContext);
                matricula = commonFunctions.getMatricula(activityContext);
                bastidor = commonFunctions.getBastidor(activityContext);

                // Any missing field below clears this flag and blocks the automatic forward.
                boolean callingActivity = true; // Variable para controlar el cambio de actividad u Fragments.

                //Restablecemos el color gris de todos los campos.
        brandText.setTextColor(getResources().getColor(R.color.grey_80));
        modelText.setTextColor(getResources().getColor(R.color.grey_80));
        kilometersText.setTextColor(getResources().getColor(R.color.grey_80));
        plateText.setTextColor(getResources().getColor(R.color.grey_80));
        chassisText.setTextColor(getResources().getColor(R.color.grey_80));


                //Comprobamos que no falten datos para enviar la solicitud. Los datos que faltan se marcan en rojo.
                if(vehicleData.equals(" ")){// Mostramos la marca seleccionada o no.
                     brandText.setTextColor(getResources().getColor(R.color.red_500));
                            callingActivity = false;
                }
        if (model.equals(" ")|| model.equals("Default")) {
             modelText.setTextColor(getResources().getColor(R.color.red_500));
                                callingActivity = false;
                    }

                if(kilometers.equals(" ")){// Mostramos el kilometraje del vehiculo seleccionada o no.
                    kilometersText.setTextColor(getResources().getColor(R.color.red_500));
                    callingActivity = false;
                }

                if(matricula.equals(" ")  || matricula.equals("")){// Mostramos la matricula seleccionada o no.
                    plateText.setTextColor(getResources().getColor(R.color.red_500));
                    callingActivity = false;
                }

        if(bastidor.equals(" ")  || bastidor.equals("") ){// Mostramos el bastidor seleccionado o no.
            chassisText.setTextColor(getResources().getColor(R.color.red_500));
            callingActivity = false;
        }
                //Si no falta ningún dato, pasamos directamente a la solicitud.
                if (callingActivity){
                    startActivity(new Intent(getBaseContext(), Talleres_New_Request.class));
                    overridePendingTransition(0, 0);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
}
