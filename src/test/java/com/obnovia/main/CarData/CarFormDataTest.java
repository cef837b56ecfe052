package com.obnovia.main.CarData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obnovia.R;
import com.obnovia.TestSupport;
import com.obnovia.backend.BackendStandIn;
import com.obnovia.external.galllery_imagepicker.ImageSelectActivity;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_CarModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarFormDataTest {

    /**
     * The expected full number for the local digits 600111222 that fill types.
     */
    static final String PHONE = "+34600111222";
    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        // The host creates the manifest's providers; Picasso.get() reads its context from this one.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // apply writes asynchronously, but the in-memory preferences already hold the values when
        // the activity reads them.
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putString("appUserID", "u1")
                .putString("personName", "Ana").putString("personEmail", "ana@mail.example").putString("verified", PHONE).apply();
    }

    static CarFormData openForm(Intent intent) {
        CarFormData form = Robolectric.buildActivity(CarFormData.class, intent).setup().get();
        AutoCompleteTextView brand = form.findViewById(R.id.editVehicleModel);
        TestSupport.waitFor(() -> brand.getAdapter() != null);
        return form;
    }

    // Picks an entry of a dropdown as a tap on it would.
    static void pick(AutoCompleteTextView field, String entry) {
        // Matches by equals over the adapter's items and throws AssertionError if the entry is
        // absent. setText with false fills the field without filtering. A throwaway ListView
        // holding the adapter is passed as the parent, so a listener reading
        // parent.getItemAtPosition gets the entry; the position is also passed as the id.
        ListAdapter adapter = field.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).equals(entry)) {
                field.setText(entry, false);
                ListView list = new ListView(field.getContext());
                list.setAdapter(adapter);
                field.getOnItemClickListener().onItemClick(list, null, i, i);
                return;
            }
        }
        throw new AssertionError(entry + " not offered");
    }

    /**
     * Throws ClassCastException if id does not name a TextView.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void fill(CarFormData form, String plate, String vin) {
        pick(form.findViewById(R.id.editVehicleModel), "SEAT");
        AutoCompleteTextView model = form.findViewById(R.id.model);
        // The model field is enabled and filled only after a brand is picked and its models
        // arrive, so it is waited for before picking.
        TestSupport.waitFor(() -> model.isEnabled() && model.getAdapter() != null);
        pick(model, "SEAT Ibiza Style 95");
        type(form, R.id.editphoneNumber, "600111222");
        type(form, R.id.editplateNumber, plate);
        type(form, R.id.editVin, vin);
        type(form, R.id.editNumberOfKillermoter, "12000");
        type(form, R.id.editInsCompanyName, "Mapfre");
        type(form, R.id.editInsPoliza, "778899");
        type(form, R.id.editDateRenew, "10-01-2025");
        type(form, R.id.editDateITV, "01-06-2024");
        type(form, R.id.editDateCarnet, "03-02-2010");
    }

    static void pairedCar(Application app) {
        // The adapter is switched on with one named bonded device, so the form's device list has
        // exactly one row.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
        shadowOf(device).setName("Manos libres coche");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    // From "my cars" the + button opens the form: brand and model from the stand-in, plate, VIN,
    // dates, a photo from the gallery and the car's Bluetooth device; saved, then edited again.
    @Test
    public void addCar_thenEditIt() throws Exception {
        pairedCar(app);
        CarUserData list = Robolectric.buildActivity(CarUserData.class, new Intent(app, CarUserData.class)).setup().get();
        list.findViewById(R.id.fabAdd).performClick();
        // The request intent is kept, because receiveResult later needs it to route the form's
        // result back to the list.
        Intent addIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        CarFormData form = openForm(addIntent);
        fill(form, "1234BCD", "1M6RBO2HDRK404063");

        // photo: the picker offers the gallery, which hands back an image
        form.findViewById(R.id.carimage).performClick();
        Intent pickIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class, pickIntent).setup().get();
        // Child 1 of the picker's first content view is taken as the gallery button; the following
        // assertion on ACTION_GET_CONTENT confirms the choice.
        android.view.ViewGroup buttons = (android.view.ViewGroup) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(1).performClick();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File photo = new File(app.getCacheDir(), "gallery.png");
        // A real 40 by 30 PNG is written so the picker can decode the returned file URI.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result goes to the picker, which finishes; its own result code and intent are then
        // forwarded to the form under the original request intent.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Bluetooth: the paired device is picked from the list
        form.findViewById(R.id.bluet).performClick();
        Dialog devices = ShadowDialog.getLatestDialog();
        ListView deviceList = devices.findViewById(R.id.listview_bt);
        // Position 0 is the single bonded device set up by pairedCar.
        deviceList.performItemClick(null, 0, 0);
        assertEquals("00:11:22:AA:BB:CC", ((TextView) form.findViewById(R.id.bluetooth)).getText().toString());

        form.findViewById(R.id.buttonAdd).performClick();
        // Saving uploads asynchronously and finishes the form only afterwards.
        TestSupport.waitFor(form::isFinishing);
        JSONObject car = backend.store.first("cars", "plate_number", "1234BCD");
        assertEquals("SEAT Ibiza Style 95", car.getString("model"));
        assertEquals("1M6RBO2HDRK404063", car.getString("vin_number"));
        // The date typed as day-month-year is stored as year-month-day.
        assertEquals("2025-01-10", car.getString("date_renew_driving_insurance"));
        assertEquals("00:11:22:AA:BB:CC", car.getString("device_mac"));
        assertEquals(1, car.getInt("favorite"));
        String url = car.getString("picture_car_url");
        assertTrue(url, url.startsWith("https://firebasestorage.googleapis.com/"));
        // The last path segment of the storage URL names the uploaded object. A non-empty file
        // under filesDir/firebase-storage shows the photo's bytes were written.
        String object = Uri.parse(url).getLastPathSegment();
        assertTrue(Files.size(new File(app.getFilesDir(), "firebase-storage/" + object).toPath()) > 0);
        List<ST_CarModel> local = new ObnoViaDatabase(app).getAllCars();
        assertEquals(1, local.size());
        // The local database keeps one copy of the car under the id the backend assigned.
        assertEquals(car.getString("id"), local.get(0).getCarId());
        assertEquals("95", app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).getString("fuel", ""));

        // back in the list, the car is opened again and its kilometres changed
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, new Intent());
        CarUserData again = Robolectric.buildActivity(CarUserData.class, new Intent(app, CarUserData.class)).setup().get();
        TestSupport.waitFor(() -> again.adapter != null && again.adapter.getItemCount() == 1);
        CarUserDataTest.list(again).getChildAt(0).findViewById(R.id.cardview).performClick();
        Intent editIntent = shadowOf(again).getNextStartedActivityForResult().intent;
        CarFormData edit = openForm(editIntent);
        assertEquals("600111222", ((TextView) edit.findViewById(R.id.editphoneNumber)).getText().toString());
        assertEquals("1234BCD", ((TextView) edit.findViewById(R.id.editplateNumber)).getText().toString());
        // the saved photo shows again
        ImageView carPhoto = edit.findViewById(R.id.carImage);
        // Picasso hands its results over in batches, 200 ms apart
        TestSupport.waitFor(() -> {
            // idle alone only runs tasks that are already due; advancing the looper clock by 200
            // ms each turn lets a pending batch fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return carPhoto.getDrawable() != null && carPhoto.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
        type(edit, R.id.editNumberOfKillermoter, "15500");
        edit.findViewById(R.id.buttonAdd).performClick();
        TestSupport.waitFor(edit::isFinishing);
        // The edit changes the same record, keeps its photo URL and adds no second car.
        assertEquals("15500", backend.store.first("cars", "plate_number", "1234BCD").getString("number_of_kilometers"));
        assertEquals(url, backend.store.first("cars", "plate_number", "1234BCD").getString("picture_car_url"));
        assertEquals(1, backend.store.all("cars").size());
    }

    // A phone other than the verified one goes through the SMS code: a wrong code is refused, the
    // code the SMS brought passes, and the car is then saved.
    @Test
    public void changedPhone_asksForOtp() throws Exception {
        // A verified number other than PHONE makes the form ask for a code before saving.
        app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).edit().putString("verified", "+34699999999").apply();
        com.google.firebase.auth.FirebaseAuth.getInstance().signInWithCredential(
                com.google.firebase.auth.GoogleAuthProvider.getCredential("google-id-token", null));
        CarFormData form = openForm(new Intent(app, CarFormData.class));
        fill(form, "5678FGH", "");
        // the ITV date is optional
        type(form, R.id.editDateITV, "");
        form.findViewById(R.id.buttonAdd).performClick();
        // The form starts the code screen for a result instead of saving, and it passes the full
        // number.
        Intent otpIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(OtpVerifyPhone.class.getName(), otpIntent.getComponent().getClassName());
        assertEquals(PHONE, otpIntent.getStringExtra("phone"));

        OtpVerifyPhone otp = Robolectric.buildActivity(OtpVerifyPhone.class, otpIntent).setup().get();
        File inbox = new File(app.getFilesDir(), "sms_inbox.txt");
        TestSupport.waitFor(() -> otp.verificationId != null);
        String[] sms = Files.readAllLines(inbox.toPath()).get(0).split(" ");
        assertEquals(PHONE, sms[0]);
        String code = sms[1];

        // The chosen value always differs from the real code: 654321 when the code is 123456, else
        // 123456.
        type(otp, R.id.editOtpCode, code.equals("123456") ? "654321" : "123456");
        otp.findViewById(R.id.buttonVerify).performClick();
        // The disabled resend button is taken as the sign that the failed check has been handled;
        // the toast and the still-open screen are then asserted.
        TestSupport.waitFor(() -> !otp.resendButton.isEnabled());
        assertTrue(ShadowToast.showedToast("Validación fallida"));
        assertFalse(otp.isFinishing());

        type(otp, R.id.editOtpCode, code);
        otp.findViewById(R.id.buttonVerify).performClick();
        TestSupport.waitFor(otp::isFinishing);
        assertEquals(PHONE, app.getSharedPreferences("obnovia", Context.MODE_PRIVATE).getString("verified", ""));
        assertTrue(shadowOf(otp).getResultIntent().getBooleanExtra("verify", false));

        // The code screen's result is forwarded to the form, which then saves the car with the
        // newly verified phone.
        shadowOf(form).receiveResult(otpIntent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        TestSupport.waitFor(form::isFinishing);
        assertEquals(PHONE, backend.store.first("cars", "plate_number", "5678FGH").getString("phone_number"));
        // An empty ITV date is stored as an empty string.
        assertEquals("", backend.store.first("cars", "plate_number", "5678FGH").getString("date_pass_itv"));
    }

    // A brand whose model list cannot be read (an engine value without a space) lets the form go:
    // the loading dialog, which the user cannot cancel, closes.
    @Test
    public void brandWithUnreadableModels_closesTheLoadingDialog() throws Exception {
        backend.store.insert("car_models", new JSONObject().put("make", "DACIA").put("model", "Spring")
                .put("type", "Electric").put("fuel", "E").put("engine", "45"));
        CarFormData form = openForm(new Intent(app, CarFormData.class));
        pick(form.findViewById(R.id.editVehicleModel), "DACIA");
        // The latest dialog is the loading dialog shown after the brand is picked. It must close
        // even though the model list fails to parse.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        TestSupport.waitFor(() -> !loading.isShowing());
    }

    // The form's own rules refuse a bad VIN (size, characters, check digit) and a bad plate, and
    // nothing is sent.
    @Test
    public void invalidVinOrPlate_refused() {
        CarFormData form = openForm(new Intent(app, CarFormData.class));
        // This VIN differs from the one addCar saves only in the ninth character, and the form
        // reports a checksum error.
        fill(form, "1234BCD", "1M0BNN4ODSG405926");
        form.findViewById(R.id.buttonAdd).performClick();
        assertTrue(ShadowToast.showedToast("VIN CheckSum no válido"));

        // This VIN ends in the letter O, and the form reports a character error.
        type(form, R.id.editVin, "1M8GDM9AXKP04278O");
        form.findViewById(R.id.buttonAdd).performClick();
        assertTrue(ShadowToast.showedToast("Error validando VIN"));

        // At 15 characters this VIN is refused for its length.
        type(form, R.id.editVin, "1M8GDM9AXKP0427");
        form.findViewById(R.id.buttonAdd).performClick();
        assertTrue(ShadowToast.showedToast("Longitud VIN no válida"));

        type(form, R.id.editVin, "1M6RBO2HDRK404063");
        type(form, R.id.editplateNumber, "1234ABC");
        form.findViewById(R.id.buttonAdd).performClick();
        assertTrue(ShadowToast.showedToast("Matricula Errónea"));

        type(form, R.id.editplateNumber, "M-1234-AB");
        type(form, R.id.editDateITV, "31-02-2024");
        form.findViewById(R.id.buttonAdd).performClick();
        assertFalse(form.isFinishing());
        assertTrue(backend.store.all("cars").isEmpty());
    }
}
