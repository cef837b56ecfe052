package com.obnovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;
import com.obnovia.backend.MailReceiver;
import com.obnovia.main.CarData.CarUserData;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_CarModel;
import com.obnovia.utils.BackEnd.HTTP_Sync;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Talleres_New_RequestTest {

    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        MailReceiver.mails().clear();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    static void withCar(Context context) {
        context.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putString("appUserID", "u1")
                .putString("personName", "Ana").putString("vehicle", "SEAT").putString("model", "SEAT Ibiza Style 95")
                .putString("kilometers", "42000").putString("matricula", "1234BCD").putString("VIN", "VSSZZZ6JZ9R123456").apply();
        ST_CarModel car = new ST_CarModel();
        car.setVehicle_model("SEAT");
        car.setModel("SEAT Ibiza Style 95");
        car.setPlate_number("1234BCD");
        car.setVin_number("VSSZZZ6JZ9R123456");
        car.setDate_renew_driving_insurance("2025-01-10");
        car.setDate_pass_itv("2024-06-01");
        car.setDate_carnet("2010-02-03");
        new ObnoViaDatabase(context).insertCar(car);
    }

    // Opens the request as Asesor_Mecanico_Main forwards to it with a complete car; the causes
    // come from the stand-in.
    static Talleres_New_Request open(Intent intent) {
        Talleres_New_Request request = Robolectric.buildActivity(Talleres_New_Request.class, intent).setup().get();
        Spinner causes = request.findViewById(R.id.causas);
        TestSupport.waitFor(() -> causes.getAdapter() != null && causes.getAdapter().getCount() == 6);
        return request;
    }

    static Map<String, String> waitForMail(String subject) {
        TestSupport.waitFor(() -> MailReceiver.mails().stream().anyMatch(m -> subject.equals(m.get("subject"))));
        Map<String, String> mail = MailReceiver.mails().stream().filter(m -> subject.equals(m.get("subject"))).findFirst().get();
        mail.put("body", mail.get("body").replace("\r\n", "\n"));
        return mail;
    }

    static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    // The home card opens the adviser, which forwards to the request: cause and sub-service, a
    // photo, dictated notes, a date; sent to the workshops by mail and filed as the user's query.
    @Test
    public void newRequest_mailedToWorkshopsAndStored() throws Exception {
        withCar(app);
        Asesor_Mecanico_Main adviser = Robolectric.buildActivity(Asesor_Mecanico_Main.class, new Intent(app, Asesor_Mecanico_Main.class)).setup().get();
        Intent forwarded = shadowOf(adviser).getNextStartedActivity();
        assertEquals(Talleres_New_Request.class.getName(), forwarded.getComponent().getClassName());
        assertTrue(adviser.isFinishing());

        Talleres_New_Request request = open(forwarded);
        Spinner causes = request.findViewById(R.id.causas);
        Spinner detail = request.findViewById(R.id.detalle);
        causes.setSelection(1);
        TestSupport.waitFor(() -> detail.getAdapter() != null && detail.getAdapter().getCount() == 3);
        detail.setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        request.onActivityResult(Talleres_New_Request.REQUEST_CODE_TAKE_PICTURE, android.app.Activity.RESULT_OK, new Intent().putExtra("data", photo));

        request.findViewById(R.id.microphone).performClick();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals("es", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE));
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(java.util.Collections.singletonList("ruido al arrancar")));
        shadowOf(recognizer).triggerOnResults(heard);
        assertEquals("Ruido al arrancar", ((EditText) request.findViewById(R.id.observations)).getText().toString());

        request.findViewById(R.id.boton_request_step_2).performClick();
        assertEquals(View.VISIBLE, request.findViewById(R.id.view_confirm).getVisibility());
        java.util.Calendar inThreeDays = java.util.Calendar.getInstance();
        inThreeDays.add(java.util.Calendar.DAY_OF_MONTH, 3);
        ((android.widget.DatePicker) ((android.view.ViewGroup) request.findViewById(R.id.calendarioWS)).getChildAt(0))
                .updateDate(inThreeDays.get(java.util.Calendar.YEAR), inThreeDays.get(java.util.Calendar.MONTH), inThreeDays.get(java.util.Calendar.DAY_OF_MONTH));
        request.findViewById(R.id.Boton_Peticion_general).performClick();
        confirm();

        Map<String, String> mail = waitForMail("Petición Consulta");
        assertEquals("requests@workshop.example", mail.get("to"));
        assertEquals("1", mail.get("attachments"));
        assertTrue(mail.get("body"), mail.get("body").contains("#Causa: Mantenimiento\n#Detalle: Cambio de aceite y filtros\n#Observaciones: Ruido al arrancar"));
        assertTrue(mail.get("body").contains("#Matricula: 1234BCD"));
        assertTrue(mail.get("body").contains("#Hora Recogida: " + new java.text.SimpleDateFormat("yyyy-MM-dd").format(inThreeDays.getTime())));
        assertTrue(request.isFinishing());

        JSONObject queries = HTTP_Sync.RequestPOST("https://backend.example/retrieve-queries-budgets",
                new JSONObject().put("user", "u1").put("tipo", "consulta"));
        JSONObject stored = queries.getJSONArray("0").getJSONObject(0);
        assertEquals(request.requestId, stored.getString("order_id"));
        assertEquals("Solicitada", stored.getString("status_order_id"));
        assertEquals("Cambio de aceite y filtros", stored.getString("detail_cause"));
    }

    // "Lo desconozco" (the first cause, with no sub-services) needs observations to go on.
    @Test
    public void unknownCauseWithoutObservations_isRefused() {
        withCar(app);
        Talleres_New_Request request = open(new Intent(app, Talleres_New_Request.class));
        request.findViewById(R.id.boton_request_step_2).performClick();
        assertEquals("Introduzca más información", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, request.findViewById(R.id.view_confirm).getVisibility());

        ((EditText) request.findViewById(R.id.observations)).setText("Hace un ruido raro");
        request.findViewById(R.id.boton_request_step_2).performClick();
        assertEquals(View.VISIBLE, request.findViewById(R.id.view_confirm).getVisibility());
    }

    // Without a car the adviser marks what is missing and its button opens CarUserData.
    @Test
    public void adviserWithoutCar_opensCarUserData() {
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putString("appUserID", "u1").apply();
        Asesor_Mecanico_Main adviser = Robolectric.buildActivity(Asesor_Mecanico_Main.class, new Intent(app, Asesor_Mecanico_Main.class)).setup().get();
        assertEquals(null, shadowOf(adviser).getNextStartedActivity());
        assertEquals(app.getColor(R.color.red_500), ((TextView) adviser.findViewById(R.id.marca)).getCurrentTextColor());

        adviser.findViewById(R.id.Boton_Suscripcion).performClick();
        assertEquals(CarUserData.class.getName(), shadowOf(adviser).getNextStartedActivity().getComponent().getClassName());
        assertTrue(adviser.isFinishing());
    }
}
