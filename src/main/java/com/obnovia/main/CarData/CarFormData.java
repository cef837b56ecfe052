/*
 * Collects, validates and saves one vehicle's record: phone, brand and model, plate, kilometers,
 * VIN, insurance, three dates, a photo and a paired Bluetooth address. Brands and then the models
 * of the chosen brand come from two Volley POST calls that fill the autocomplete fields. Saving
 * runs validateForm, then an OTP phone check when the phone differs from the stored verified one,
 * then saveForm. saveForm either uploads a local photo to Firebase Storage first or goes straight
 * to addVehicleData. addVehicleData posts the record, stores it in the local database and finishes
 * the activity. Opening with a "username" extra switches to edit mode, with fields prefilled from
 * the intent.
 */
package com.obnovia.main.CarData;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.rilixtech.widget.countrycodepicker.Country;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.squareup.picasso.Picasso;
import com.obnovia.R;
import com.obnovia.external.galllery_imagepicker.ImageSelectActivity;
import com.obnovia.external.vinDecoder.VIN;
import com.obnovia.provider.ObnoViaDatabase;
import com.obnovia.structures.obnovia.ST_CarModel;
import com.obnovia.structures.obnovia.ST_VehicleData;
import com.obnovia.utils.BackEnd.HTTP_Sync;
import com.obnovia.utils.Comms.Bluetooth;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.common.DateValidator;
import com.obnovia.utils.commonFunctions;
import com.obnovia.web.VolleySingleton;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber.PhoneNumber;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves both adding and editing a car. The carModel field is shared by saveForm, the
 * upload callbacks and addVehicleData, so these must run in that order.
 */
public class CarFormData extends AppCompatActivity {

    /**
     * Server-side car id. It comes from the "car_id" extra in edit mode and becomes "1" in
     * saveForm when absent; the insert path then replaces it with the id the server returns.
     */
    private String carId;
    /**
     * Account id read in onCreate and sent as "user_id" in the request body.
     */
    private String googleId;
    /**
     * Either a local file path set by the image picker or an http(s) URL from the edit intent.
     * saveForm uploads only the first kind.
     */
    private String imagePath;

    /**
     * Dialing prefix joined in front of the typed national number. The country picker listener
     * replaces it, so "+" plus phone code 1 gives "+1".
     */
    private String phonePrefix = "+34";
    /**
     * Applied to prefix plus number: an optional "+" then 10 to 13 digits. "+34" with a 9-digit
     * number gives 11 digits and passes.
     */
    private String phonePattern = "^[+]?[0-9]{10,13}$";
    /**
     * Record id from the "user_id" extra, -1 when missing. In edit mode it is copied into the
     * model with setID.
     */
    private int userId;
    private DateValidator dateValidator;

    private TextInputEditText phoneInput;
    private TextInputEditText dateRenewInput;
    private TextInputEditText dateItvInput;
    private TextInputEditText dateCarnetInput;
    private TextInputEditText kilometersInput;
    private TextInputEditText plateInput;
    private TextInputEditText vinInput;

    private TextInputLayout phoneLayout;
    private TextInputLayout dateRenewLayout;
    private TextInputLayout dateItvLayout;
    private TextInputLayout dateCarnetLayout;
    private TextInputLayout kilometersLayout;
    private TextInputLayout plateLayout;
    private TextInputLayout insuranceCompanyLayout;
    private TextInputLayout vinLayout;
    private TextInputLayout insurancePolicyLayout;

    /**
     * The three calendars hold the last picked or parsed date for each field, so a picker reopens
     * on that date instead of today.
     */
    private Calendar RenewDate;
    private Calendar ItvDate;
    private Calendar CarnetDate;

    private ImageView carImage;
    private ImageView bluetoothImageView;
    private ImageView carImageView;
    private TextView bluetoothText;
    /**
     * Address of the chosen paired device. It is taken from the picked list entry or the edit
     * intent, and saveForm substitutes "MAC" when it is empty.
     */
    private String deviceMac;

    private CountryCodePicker countryCodePicker;

    private String[] makes;
    private String[] models;
    private String[]  insuranceCompanies;

    private SharedPreferences prefs;

    private AutoCompleteTextView insuranceCompanyInput;
    private AutoCompleteTextView insurancePolicyInput;
    private AutoCompleteTextView modelInput;
    private AutoCompleteTextView vehicleModelInput;

    private ProgressDialog progressDialog;

    private final ArrayList<String> pendingItems = new ArrayList<>();
    /**
     * Record built by saveForm and completed by the upload callback or addVehicleData, which
     * writes the server id into it on insert.
     */
    ST_CarModel carModel;
    /**
     * Assigned a fresh list by loadCarBrands and not filled there; brand names go to the makes
     * array instead.
     */
    private ArrayList<ST_VehicleData> carBrandList;
    private boolean noBluetoothDevices = false;

    /**
     * Full vehicle entries from the last model response. addVehicleData hands them to
     * commonFunctions.findFuel_CC, so they reflect the last brand loaded.
     */
    private ArrayList<ST_VehicleData> vehicles=null;
    /**
     * True only when onCreate found the "username" extra. It selects "update" instead of "insert"
     * in every save path.
     */
    private boolean isEditMode = false;
    /**
     * Favorite state from the edit intent. saveForm passes it into the model, and the VIN rules
     * may override it.
     */
    private boolean favoriteFlag = false;

    /**
     * Binds the views and then wires four things: the phone prefix picker, the insurance and brand
     * dropdowns, date pickers opened on focus, and the photo, Bluetooth and save buttons. In edit
     * mode it then prefills everything from intent extras and reloads the model list for the
     * stored brand.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // set the view from the XML layout
        setContentView(R.layout.car_form_data);

        // Private preferences file. The "verified" key holds the last phone number that passed OTP
        // and is compared on save.
        prefs = getSharedPreferences("obnovia", Context.MODE_PRIVATE);
        googleId = commonFunctions.getAppUserID(this);

        // set the Toolbar
        TextView title = findViewById(R.id.toolbar_title);
        TextView subtitle = findViewById(R.id.toolbar_subtitle);
        title.setText(R.string.toolbar_car_config);
        subtitle.setText(R.string.toolbar_subtitle_car_config);

        dateValidator = new DateValidator();

        vehicleModelInput = findViewById(R.id.editVehicleModel);
        modelInput = findViewById(R.id.model);
        carImage =  findViewById(R.id.carImage);
        phoneLayout = findViewById(R.id.phoneNumber);
        dateRenewLayout = findViewById(R.id.DateRenew);
        dateItvLayout = findViewById(R.id.DateITV);
        dateCarnetLayout = findViewById(R.id.DateCarnet);
        kilometersLayout = findViewById(R.id.NumberOfKillermoter);
        plateLayout = findViewById(R.id.plateNumber);
        insuranceCompanyLayout = findViewById(R.id.InsCompanyName);
        vinLayout = findViewById(R.id.Vin);
        insurancePolicyLayout = findViewById(R.id.InsPoliza);
        bluetoothText =  findViewById(R.id.bluetooth);

        phoneInput = findViewById(R.id.editphoneNumber);
        dateRenewInput = findViewById(R.id.editDateRenew);
        dateItvInput = findViewById(R.id.editDateITV);
        dateCarnetInput = findViewById(R.id.editDateCarnet);
        kilometersInput = findViewById(R.id.editNumberOfKillermoter);
        plateInput = findViewById(R.id.editplateNumber);
        insuranceCompanyInput = findViewById(R.id.editInsCompanyName);
        insurancePolicyInput = findViewById(R.id.editInsPoliza);
        vinInput = findViewById(R.id.editVin);

        bluetoothImageView =  findViewById(R.id.bluet);
        carImageView = findViewById(R.id.carimage);
        Button addButton = findViewById(R.id.buttonAdd);
        progressDialog = new ProgressDialog(this);

        countryCodePicker = findViewById(R.id.ccp);
        // Keeps phonePrefix in step with the picker, so validation and saving use the selected
        // country's code.
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country country) {
                phonePrefix = "+" + country.getPhoneCode();
            }
        });

        // Insurance company suggestions come from a string array resource. Selecting an item
        // reopens the dropdown.
        insuranceCompanies = getResources().getStringArray(R.array.seguro);
        ArrayAdapter<String> companyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, insuranceCompanies);
        insuranceCompanyInput.setAdapter(companyAdapter);
        insuranceCompanyInput.requestFocus();

        insuranceCompanyInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                insuranceCompanyInput.showDropDown();
            }
        });

        // The model field stays disabled until loadCarModels receives a successful response for a
        // brand.
        modelInput.setEnabled(false);

        // Brand request is sent asynchronously. The brand dropdown only gets its adapter once the
        // response arrives.
        loadCarBrands(this);
        RenewDate = Calendar.getInstance(TimeZone.getDefault());

        // Writes the picked year, month and day into the calendar, then rewrites the field text as
        // dd-MM-yyyy. The ITV and carnet blocks below repeat the same pattern.
        final DatePickerDialog.OnDateSetListener DateRenew = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                RenewDate.set(Calendar.YEAR, year);
                RenewDate.set(Calendar.MONTH, monthOfYear);
                RenewDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
               updateRenewDateText();
            }

        };

        // The picker opens when the field gains focus, not on click. Tapping a field that already
        // has focus does nothing until focus leaves and returns.
        dateRenewInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus){
                    new DatePickerDialog(CarFormData.this, DateRenew, RenewDate
                            .get(Calendar.YEAR), RenewDate.get(Calendar.MONTH),
                            RenewDate.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });

        ItvDate = Calendar.getInstance(TimeZone.getDefault());

        final DatePickerDialog.OnDateSetListener DateItv = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                ItvDate.set(Calendar.YEAR, year);
                ItvDate.set(Calendar.MONTH, monthOfYear);
                ItvDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
               updateItvDateText();
            }

        };

        dateItvInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus){
                    new DatePickerDialog(CarFormData.this, DateItv, ItvDate
                            .get(Calendar.YEAR), ItvDate.get(Calendar.MONTH),
                            ItvDate.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });

        CarnetDate = Calendar.getInstance(TimeZone.getDefault());

        final DatePickerDialog.OnDateSetListener DateCarnet = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                CarnetDate.set(Calendar.YEAR, year);
                CarnetDate.set(Calendar.MONTH, monthOfYear);
                CarnetDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateCarnetDateText();
            }

        };

        dateCarnetInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus){
                    new DatePickerDialog(CarFormData.this, DateCarnet, CarnetDate
                            .get(Calendar.YEAR), CarnetDate.get(Calendar.MONTH),
                            CarnetDate.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });

        // Opens the image picker with camera and gallery enabled and compression off. The chosen
        // path comes back in onActivityResult under code 1213.
        carImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CarFormData.this, ImageSelectActivity.class);
                //flag indicating whether to compress the image or not
                intent.putExtra("flag_compress", false);
                //flag indicating whether to show the Camera option or not
                intent.putExtra("flag_camera", true);
                //flag indicating whether to show the Gallery option or not
                intent.putExtra("flag_gallery", true);
                // The request code must match the 1213 branch in onActivityResult, or the picked
                // image is ignored.
                startActivityForResult(intent, 1213);

            }
        });

        // Offers the phone's paired devices in a list dialog. It only warns when Bluetooth is not
        // connected or nothing is paired.
        bluetoothImageView.setOnClickListener(new View.OnClickListener() {    // Pair the Bluetoth Device
            @Override
            public void onClick(View v) {

                if (commonFunctions.isBluetoothConnected()) {
                    // Each entry's text must hold the device address after its first newline,
                    // because the click handler splits on "\n" and takes index 1.
                    final ArrayList pairedDevices = Bluetooth.getPairedDevices();
                    if (pairedDevices.size() > 0) {

                        final Dialog dialog = new Dialog(CarFormData.this);
                        dialog.setContentView(R.layout.bluetooth_lv_list_devices);
                        dialog.setTitle("Selecione Dispositivo");
                        dialog.setCancelable(false);
                        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corner));
                        ListView devicelist = dialog.findViewById(R.id.listview_bt);

                        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0x00000000, 0xFFFF6A00, 0x00000000});
                        devicelist.setDivider(gd);
                        devicelist.setDividerHeight(1);

                        ArrayAdapter arrayAdapter = new ArrayAdapter(
                                CarFormData.this,
                                android.R.layout.simple_list_item_1,
                                pairedDevices);

                        devicelist.setAdapter(arrayAdapter);

                        devicelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // For a string shaped "name\naddress", split gives [name,
                                // address], and element 1 becomes deviceMac and the label text.
                                String s = pairedDevices.get(position).toString();
                                String[] deviceAddress = s.split("\n");
                                deviceMac = deviceAddress[1];
                                dialog.dismiss();
                                bluetoothText.setText(deviceMac);
                            }
                        });
                        dialog.show();
                    }
                    else{
                        // Nothing else reads this flag. validateForm calls getPairedDevices again
                        // itself.
                        Toast_Dynamic.warningMessage(CarFormData.this,"No tiene dispositivos Bluetooth emparejados", true);
                        noBluetoothDevices = true;
                    }
                }
                else{
                    Toast_Dynamic.warningMessage(CarFormData.this,"Por favor, active su bluetooth", true);
                }
            }
        });

        // Saving is two-staged. A phone equal to the stored verified one saves at once; any other
        // phone goes through OTP first, and saveForm runs from onActivityResult.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateForm()){
                    // An empty default never equals a prefix plus digits, so a first save always
                    // asks for OTP.
                    String phoneNumberVerified = prefs.getString("verified", "");
                    String phoneFull = phonePrefix + phoneInput.getText();

                    // Uses the same prefix plus text concatenation as validateForm, so the
                    // verified string must match it character for character, prefix included.
                    if(phoneNumberVerified.compareTo(phoneFull) != 0) {

                        Intent otpIntent = new Intent(CarFormData.this, OtpVerifyPhone.class);
                        otpIntent.putExtra("phone", phoneFull);
                        startActivityForResult(otpIntent, 1002);
                    }
                    else{
                        saveForm();
                    }
                }
            }
        });

        // Any caller that passes "username" puts the form in edit mode. The other extras are then
        // read without null checks, each falling back to the default of its getter.
        Intent intent = getIntent();
        if(intent.hasExtra("username")){
            // Turns the stored international phone into its national number for the phone field,
            // because the prefix is kept separately in phonePrefix.
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(this);
            long phoneRequest = 0;
            try {
                // If parsing fails, the exception is printed, phoneRequest stays 0, and the field
                // shows "0".
                PhoneNumber phoneNumberExt = phoneUtil.parse(intent.getStringExtra("phone"), "+34");
                phoneRequest = phoneNumberExt.getNationalNumber();

            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }

            phoneInput.setText(String.valueOf(phoneRequest));
            vehicleModelInput.setText(intent.getStringExtra("vehicle_model"));
            modelInput.setText(intent.getStringExtra("model"));
            plateInput.setText(intent.getStringExtra("plate_number"));
            kilometersInput.setText(intent.getStringExtra("number_kilometer"));
            insuranceCompanyInput.setText(intent.getStringExtra("insurance_company"));
            insurancePolicyInput.setText(intent.getStringExtra("poliza"));
            vinInput.setText(intent.getStringExtra("vin_number"));

            dateRenewInput.setText(intent.getStringExtra("date_renew"));
            dateItvInput.setText(intent.getStringExtra("date_pass_itv"));
            dateCarnetInput.setText(intent.getStringExtra("date_carnet"));
            // -1 when the extra is absent. setID later sends that value as the record id.
            userId = intent.getIntExtra("user_id", -1);
            carId = intent.getStringExtra("car_id");
            imagePath = intent.getStringExtra("car_image");
            deviceMac = intent.getStringExtra("device_mac");
            favoriteFlag = intent.getBooleanExtra("favorite", false);
            bluetoothText.setText(deviceMac);
            // Set before the image and date parsing, so edit mode holds even if the parsing below
            // throws.
            isEditMode = true;

            try {
                // A null image extra throws here. The shared catch then also skips the three date
                // parsings below, leaving those calendars at today.
                if(!imagePath.isEmpty()) {
                    Picasso.get()
                    .load(imagePath)
                    .resize(1024, 768)
                    .onlyScaleDown()
                    .into(carImage);
                }

                // Dates come as dd-MM-yyyy; Calendar months are zero-based
                if(!intent.getStringExtra("date_renew").equals("") && intent.getStringExtra("date_renew").length() >= 10) {
                    // In dd-MM-yyyy the year is chars 6-9, the month chars 3-4 and the day chars
                    // 0-1. Month text "03" becomes Calendar index 2. Strings shorter than 10 chars
                    // are skipped, and a non-numeric part throws into the catch.
                    int renewYear = Integer.parseInt(intent.getStringExtra("date_renew").substring(6, 10));
                    int renewMonth = Integer.parseInt(intent.getStringExtra("date_renew").substring(3, 5));
                    int renewDay = Integer.parseInt(intent.getStringExtra("date_renew").substring(0, 2));

                    RenewDate.set(Calendar.YEAR, renewYear);
                    RenewDate.set(Calendar.MONTH, renewMonth - 1);
                    RenewDate.set(Calendar.DAY_OF_MONTH, renewDay);
                }

                if(!intent.getStringExtra("date_pass_itv").equals("") && intent.getStringExtra("date_pass_itv").length() >= 10) {
                    int itvYear = Integer.parseInt(intent.getStringExtra("date_pass_itv").substring(6, 10));
                    int itvMonth = Integer.parseInt(intent.getStringExtra("date_pass_itv").substring(3, 5));
                    int itvDay = Integer.parseInt(intent.getStringExtra("date_pass_itv").substring(0, 2));

                    ItvDate.set(Calendar.YEAR, itvYear);
                    ItvDate.set(Calendar.MONTH, itvMonth - 1);
                    ItvDate.set(Calendar.DAY_OF_MONTH, itvDay);
                }

                if(!intent.getStringExtra("date_carnet").equals("") && intent.getStringExtra("date_carnet").length() >= 10) {
                    int carnetYear = Integer.parseInt(intent.getStringExtra("date_carnet").substring(6, 10));
                    int carnetMonth = Integer.parseInt(intent.getStringExtra("date_carnet").substring(3, 5));
                    int carnetDay = Integer.parseInt(intent.getStringExtra("date_carnet").substring(0, 2));

                    CarnetDate.set(Calendar.YEAR, carnetYear);
                    CarnetDate.set(Calendar.MONTH, carnetMonth - 1);
                    CarnetDate.set(Calendar.DAY_OF_MONTH, carnetDay);
                }
            }catch(Exception ex){
                    ex.printStackTrace();
            }

            // Reloads the stored brand's models so the model field is enabled and its dropdown is
            // filled in edit mode.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadCarModels(CarFormData.this, intent.getStringExtra("vehicle_model"));
                }
            });
            // Only the button label changes; the click handler is the same one used for inserts.
            addButton.setText(R.string.update_car);
        }
    }

    /**
     * Formats as dd-MM-yyyy, the format onCreate parses and saveForm converts to yyyy-MM-dd. The
     * other two update methods differ only in which calendar and field they use.
     */
    private void updateCarnetDateText() {
    String myFormat = "dd-MM-yyyy";
    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
    dateCarnetInput.setText(sdf.format(CarnetDate.getTime()));
    }

    private void updateItvDateText() {
    String myFormat = "dd-MM-yyyy";
    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
    dateItvInput.setText(sdf.format(ItvDate.getTime()));
    }

    private void updateRenewDateText() {
    String myFormat = "dd-MM-yyyy";
    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
    dateRenewInput.setText(sdf.format(RenewDate.getTime()));
    }

    /**
     * Builds carModel from the fields and picks the next step. A local photo path uploads first
     * and continues in the upload callback; a URL or no photo goes straight to addVehicleData with
     * "insert" or "update". Any exception is printed and the progress dialog cancelled.
     */
    private void saveForm() {

        try {
            String phone = phonePrefix + phoneInput.getText().toString();
            String vehicleModel = vehicleModelInput.getText().toString();
            String model = modelInput.getText().toString();
            String dateRenewHTTP;
            String dateItvHTTP;
            String dateCarnetHTTP;
            String bluetooth;
            // An empty kilometers field is sent as "0"; any other text is passed through
            // unchanged.
            int length = kilometersInput.getText().toString().equals("") ? 0 : kilometersInput.getText().toString().length();
            String kilometers = length == 0 ? "0" : kilometersInput.getText().toString();
            String plate = plateInput.getText().toString();
            String vinNumber = "";

            if( !vinInput.getText().toString().isEmpty())
                vinNumber = vinInput.getText().toString();

            String insuranceCompany = insuranceCompanyInput.getText().toString();
            // Fields hold dd-MM-yyyy but the server receives yyyy-MM-dd. Empty date fields go
            // through the same call.
            dateRenewHTTP = commonFunctions.formatDate(dateRenewInput.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd");
            dateItvHTTP = commonFunctions.formatDate(dateItvInput.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd");
            dateCarnetHTTP = commonFunctions.formatDate(dateCarnetInput.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd");
            String insurancePol = insurancePolicyInput.getText().toString();

            // Without a chosen device the literal "MAC" is stored, and addVehicleData also writes
            // it to preferences.
            if (deviceMac != null && !deviceMac.isEmpty())
                bluetooth = deviceMac;
            else
                bluetooth = "MAC";

            String picture = imagePath;

            String username = commonFunctions.getPersonName(this);
            String email = commonFunctions.getPersonEmail(this);

            carModel = new ST_CarModel(username, email,
                    phone, vehicleModel,
                    model, plate,
                    kilometers, vinNumber, insuranceCompany, dateRenewHTTP,
                    insurancePol, dateItvHTTP,
                    dateCarnetHTTP, picture,
                    bluetooth,
                    favoriteFlag);

            carModel.setGoogleId(googleId);
            // A missing car id becomes "1". The favorite rule below treats "1" as a first car when
            // inserting.
            if (carId == null)
                carId = "1";

            carModel.setCarId(carId);

            // A value not starting with "http" is treated as a local file and uploaded. A
            // non-empty path shorter than four characters makes substring throw and lands in the
            // catch below.
            if (picture != null && !picture.isEmpty()) {
                if (picture.substring(0, 4).compareTo("http") != 0 ) {
                        File file = new File(picture);
                        uploadPhoto(file);
                }
                else{
                    String mode= "";
                    // In edit mode an empty VIN also blanks the stored VIN with a single space and
                    // clears the favorite flag.
                    if (isEditMode) {
                        carModel.setID(userId);
                        mode = "update";
                        if (vinNumber.isEmpty()) {
                            commonFunctions.updateVIN(CarFormData.this, " ");
                            carModel.setFavorite(false);
                        }
                    }
                    else {
                        // On insert, a record whose car id is still "1" and that has a VIN becomes
                        // the favorite. The upload callback applies the same rule.
                        if (carId.equals("1") && !vinNumber.isEmpty())
                            carModel.setFavorite(true);

                        mode = "insert";
                    }

                    // The dialog stays up until addVehicleData dismisses it after the server
                    // reply.
                    progressDialog.setMessage("Actualizando información...");
                    progressDialog.show();
                    addVehicleData(carModel, mode);
                 }
            }
            else{
                // With no photo the same insert or update choice applies, after the picture URL is
                // set to an empty string.
                String mode= "";
                carModel.setPicture_car_url("");
                if (isEditMode) {
                    carModel.setID(userId);
                    mode = "update";
                    if (vinNumber.isEmpty()) {
                        commonFunctions.updateVIN(CarFormData.this, " ");
                        carModel.setFavorite(false);
                    }
                }
                else {
                    if (carId.equals("1") && !vinNumber.isEmpty())
                        carModel.setFavorite(true);

                    mode = "insert";
                }

                progressDialog.setMessage("Actualizando información...");
                progressDialog.show();
                addVehicleData(carModel, mode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.cancel();
        }
    }

    /**
     * Requests all brands with an empty POST. On status "1" it fills makes from the array under
     * key "0" and installs the brand dropdown; status "2" only logs the message and id. Network
     * errors are logged and leave the brand field without suggestions.
     */
    protected void loadCarBrands(final Context mContext) {

        final ArrayList<String> listCarBrands = new ArrayList<>();
        carBrandList = new ArrayList<>();
        String URL = "https://backend.example/retrieve-car-brand";

        final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    String status = response.getString("estado");
                    String message = response.getString("mensaje");
                    String _id = response.getString("id");

                    // Statuses other than "1" and "2" fall through with no effect.
                    switch (status) {
                        case "1":

                            // Process request data
                            try {
                                // Each array element must carry a "make" string. A missing key
                                // throws and is caught just below, leaving the dropdown unset.
                                JSONArray carBrands = response.getJSONArray("0");
                                makes = new String[carBrands.length()];
                                for (int j = 0; j <= carBrands.length()-1; j++)
                                    makes[j] = carBrands.getJSONObject(j).getString("make");

                                final ArrayAdapter<String> brandsAdapter = new ArrayAdapter<>(CarFormData.this, android.R.layout.simple_dropdown_item_1line, makes);
                                vehicleModelInput.setAdapter(brandsAdapter);
                                vehicleModelInput.requestFocus();

                                // Picking a brand starts the model request and then shows the
                                // progress dialog. The Volley response is delivered later on the
                                // main thread, so the show runs before loadCarModels' dismiss.
                                vehicleModelInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View v, int position, long l) {
                                        loadCarModels(CarFormData.this, (String) adapterView.getItemAtPosition(position));

                                        progressDialog.setMessage("Cargando modelos de vehículos...");
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                        Log.i("CAR",  "CAR Vehicle " + (String) adapterView.getItemAtPosition(position));
                                    }
                                });

                                vehicleModelInput.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        vehicleModelInput.showDropDown();
                                    }
                                });
                             }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "2":
                                Log.i("obnovia",message);
                                Log.i("obnovia",_id);
                            break;
                    }
                } catch (Exception e) {
                    Log.e("obnovia", Objects.requireNonNull(e.getMessage()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("response","here comes-error");
                Log.e("obnovia", "Error Volley retrieving Car Brand: " + error);
            }
        }) {

            // Both overrides declare a JSON body; getParamsEncoding returns Volley's default
            // encoding, UTF-8.
            @Override
            public String getBodyContentType() {
                Log.e("response","here comesContentTYpe");
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() {
                Log.e("response","haeare");

                Map<String,String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("Accept", "application/json");

                return params;
            }
        };

        // 100000 ms socket timeout per attempt, with Volley's default retry count and backoff.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(mContext).addToRequestQueue(jsObjRequest);
    }

    /**
     * Posts the upper-cased brand and, on status "1", rebuilds the model suggestions and the
     * vehicles list from the array under key "0". It then enables and focuses the model field.
     * Every outcome dismisses the shared progress dialog, including status "2", parse errors and
     * network errors.
     */
    private void loadCarModels(final Context mContext, String brand) {

        final ArrayList<String> listCarModels = new ArrayList<>();
        vehicles = new ArrayList<>();

        new ProgressDialog(mContext);

        String URL = "https://backend.example/retrieve-car-model";

        JSONObject jsonBody = new JSONObject();
        try {
            // The server receives the brand upper-cased. A null brand throws here before any
            // request is sent.
            jsonBody.put("car", brand.toUpperCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    String status = response.getString("estado");
                    String message = response.getString("mensaje");
                    final String _id = response.getString("id");

                    switch (status) {
                        case "1":

                           try {

                                JSONArray carModels = response.getJSONArray("0");
                                // The model list is cleared on each response, so models reflects
                                // only the latest brand.
                                listCarModels.clear();
                                for (int j = 0; j <= carModels.length()-1; j++) {
                                    String[] spEngine = carModels.getJSONObject(j).getString("engine").split(" ");
                                    // The engine string is split on spaces. If it contains "--"
                                    // the first token is used, otherwise the second. An engine
                                    // value with one token and no "--" throws out of bounds, which
                                    // the outer catch handles by dismissing the dialog.
                                    String engineCC = carModels.getJSONObject(j).getString("engine").contains("--") ? spEngine[0] : spEngine[1];

                                    String CarModel = carModels.getJSONObject(j).getString("make") + " " + carModels.getJSONObject(j).getString("model") + " " + carModels.getJSONObject(j).getString("type") + " " +
                                    engineCC;

                                    listCarModels.add(CarModel);

                                    // Kept alongside the display string with the raw engine text,
                                    // so findFuel_CC later has the fuel and engine data of this
                                    // brand's entries.
                                    ST_VehicleData vehicleData = new ST_VehicleData();
                                    vehicleData.setMake(carModels.getJSONObject(j).getString("make"));
                                    vehicleData.setCarModel(carModels.getJSONObject(j).getString("model"));
                                    vehicleData.setCarType(carModels.getJSONObject(j).getString("type"));
                                    vehicleData.setfuel(carModels.getJSONObject(j).getString("fuel"));
                                    vehicleData.setCC(carModels.getJSONObject(j).getString("engine"));

                                    vehicles.add(vehicleData);
                                }

                                // Converts the Object[] from toArray into a String[], which the
                                // ArrayAdapter constructor below needs.
                                models = Arrays.copyOf(listCarModels.toArray(), listCarModels.toArray().length, String[].class);
                                progressDialog.dismiss();

                                final ArrayAdapter <String> modelsAdapter = new ArrayAdapter<>(CarFormData.this, android.R.layout.simple_dropdown_item_1line, models);
                                // Enabled only here, on success, so a brand whose models failed to
                                // load leaves the model field as it was.
                                modelInput.setEnabled(true);

                                modelInput.setAdapter(modelsAdapter);
                                modelInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                      Log.i("CAR", "CAR Vehicle Model " + (String) adapterView.getItemAtPosition(i));
                                    }
                                });

                                modelInput.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                    public void onClick(View view) {
                                        modelInput.showDropDown();
                                    }
                                });
                               modelInput.requestFocus();
                            }
                            catch (JSONException e) {
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }
                            break;

                        case "2":
                          progressDialog.dismiss();
                          Log.i("obnovia",message);
                          Log.i("obnovia",_id);
                          break;
                    }
                } catch (Exception e) {
                   progressDialog.dismiss();
                   Log.e("obnovia", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("obnovia","here comes-error");
                Log.e("obnovia", "Error Volley retrieving Car Model: " + error);
                progressDialog.dismiss();
            }
        }) {

            @Override
            public String getBodyContentType() {
                Log.e("response","here comesContentTYpe");
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() {
                Log.e("response","haeare");

                Map<String,String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("Accept", "application/json");

                return params;
            }
        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(mContext).addToRequestQueue(jsObjRequest);
    }

    /**
     * Uploads the photo under a random UUID name with a .jpeg suffix. After success it fetches the
     * download URL, applies the insert or update rules of saveForm, stores the URL in carModel,
     * and calls addVehicleData. Either failure listener dismisses the dialog and shows a toast.
     */
    private void uploadPhoto(File photoOut) {
        final String filename = UUID.randomUUID().toString();
        StorageReference photoStorageReference = FirebaseStorage.getInstance().getReference().child("Carimages/"+filename + ".jpeg");

       progressDialog.setMessage("Subiendo foto...");
       progressDialog.setCancelable(false);
       progressDialog.show();
        try {
            // The stream is opened here, so a missing file throws FileNotFoundException before any
            // listener is attached.
            StorageTask uploadTask = photoStorageReference.putStream(new FileInputStream(photoOut));
            uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Percentage of bytes sent; 512 of 2048 bytes gives 25.0, cast to 25.
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                    progressDialog.incrementProgressBy((int) progress);
                }
            });

            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {

                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // The download URL is requested only when the metadata and its
                            // reference exist; otherwise no further step runs.
                            if (taskSnapshot.getMetadata() != null){
                            if (taskSnapshot.getMetadata().getReference() != null) {
                                    taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(
                                        new OnSuccessListener<Uri>() {
                                                @Override
                                                public void onSuccess(Uri uri) {
                                                    String imageUrl = uri.toString();
                                                    String mode = "";
                                                    if (isEditMode) {
                                                        carModel.setID(userId);
                                                        mode = "update";
                                                        if (carModel.getVin_number().isEmpty()) {
                                                            commonFunctions.updateVIN(CarFormData.this, " ");
                                                            carModel.setFavorite(false);
                                                        }

                                                        }
                                                    else{
                                                        if (carId.equals("1") && !carModel.getVin_number().isEmpty())
                                                        carModel.setFavorite(true);

                                                        mode = "insert";
                                                }
                                                // The picture URL is replaced only here, after the
                                                // mode is chosen, so the stored record points at the
                                                // uploaded copy rather than the local path.
                                                carModel.setPicture_car_url(imageUrl);

                                                progressDialog.setMessage("Actualizando información...");
                                                addVehicleData(carModel, mode);
                                            }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception exception) {
                                            if (progressDialog != null)
                                                progressDialog.dismiss();

                                            Toast.makeText(CarFormData.this,
                                                    "Actualización fallida", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                // Covers failure of the upload itself. The nested listener above covers failure of
                // the download URL lookup.
                @Override
                public void onFailure(@NonNull Exception exception) {
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    Toast.makeText(CarFormData.this,
                            "Actualización fallida", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Whole-string regex match against phonePattern, run on prefix plus number.
     */
    private boolean isValidPhone(String phone) {
        if (phone.matches(phonePattern)) {
            return true;
        }
        return false;
    }

    /**
     * Runs every check instead of stopping at the first failure, so several toasts can appear.
     * Each failing check calls requestFocus, so the last failing field ends up focused. Returns
     * true only when no check cleared result.
     */
    private boolean validateForm(){

        boolean result = true;
        // VIN is optional. An empty value skips all three VIN checks, and saveForm then sends an
        // empty string.
        if (vinInput.getText().toString().isEmpty()) {
            vinInput.setText("");
        }
        else {
            // The three VIN checks are independent, each with its own toast: length, characters
            // (IllegalArgumentException from assertValidCharacters), and checksum through
            // VIN.validate with its second argument false.
            vinLayout.setBoxStrokeColor(getResources().getColor(R.color.color_primary_dark));
            String vinTxt = vinInput.getText().toString();
            if (!vinTxt.isEmpty()) {
                final VIN vin = new VIN(vinTxt);

                if (!vin.isValidSize()) {
                    vinInput.requestFocus();
                    Toast_Dynamic.warningMessage(CarFormData.this, "Longitud VIN no válida");
                    result = false;
                }

                try {
                    vin.assertValidCharacters();
                } catch (IllegalArgumentException e) {
                    vinInput.requestFocus();
                    Toast_Dynamic.warningMessage(CarFormData.this, "Error validando VIN");
                    result = false;
                }

                if (!VIN.validate(vinTxt, false)) {
                    vinInput.requestFocus();
                    Toast_Dynamic.warningMessage(CarFormData.this, "VIN CheckSum no válido");
                    result = false;
                }
            }
        }

        // Dates are optional. Only non-empty text is passed to DateValidator, and a failure turns
        // the box red.
        if (!(dateRenewInput.getText().toString().isEmpty()) && !dateValidator.validate(dateRenewInput.getText().toString())) {
            dateRenewLayout.setBoxStrokeColor(getResources().getColor(R.color.red_500));
            dateRenewInput.requestFocus();
            result = false;
        }

        if (!(dateItvInput.getText().toString().isEmpty()) && !dateValidator.validate(dateItvInput.getText().toString())) {
            dateItvLayout.setBoxStrokeColor(getResources().getColor(R.color.red_500));
            dateItvInput.requestFocus();
            result = false;
        }

        if (!(dateCarnetInput.getText().toString().isEmpty()) && !dateValidator.validate(dateCarnetInput.getText().toString())) {
            dateCarnetLayout.setBoxStrokeColor(getResources().getColor(R.color.red_500));
            dateCarnetInput.requestFocus();
            result = false;
        }

        // The prefix is joined before matching, so the 10-13 digit range counts the country code
        // digits too.
        String phone_number_check = phonePrefix + phoneInput.getText();

        // Phone is mandatory. On success the box returns to the primary color; the other failed
        // fields stay red until fixed.
        if (phoneInput.getText() == null || phoneInput.getText().toString().isEmpty() || !isValidPhone(phone_number_check)){
            phoneLayout.setBoxStrokeColor(getResources().getColor(R.color.red_500));
            phoneInput.requestFocus();
            Toast.makeText(this, "Teléfono es obligatorio", Toast.LENGTH_LONG).show();
            result = false;
        } else {
            phoneLayout.setBoxStrokeColor(getResources().getColor(R.color.color_primary_dark));
        }

        if (vehicleModelInput.getText().toString().isEmpty()){
            vehicleModelInput.requestFocus();
            Toast.makeText(this, "Marca Vehiculo Obligatoria", Toast.LENGTH_LONG).show();
            result = false;
        }

        if (modelInput.getText().toString().isEmpty()){
            modelInput.requestFocus();
            Toast.makeText(this, "Modelo Vehiculo Obligatoria", Toast.LENGTH_LONG).show();
            result = false;
        }

        // An insurance company is required only once a renewal date is filled.
        if(!(dateRenewInput.getText().toString().isEmpty()) && insuranceCompanyInput.getText().toString().isEmpty()){
            insuranceCompanyInput.requestFocus();
            Toast.makeText(this, "Compañía de Seguro obligatoria", Toast.LENGTH_LONG).show();
            result = false;
        }

        // A device is required only while the phone has at least one paired device. With none
        // paired, saving proceeds and saveForm stores "MAC".
        if (deviceMac == null || deviceMac.equals("") || deviceMac.isEmpty()){
            if (Bluetooth.getPairedDevices().size() > 0) {
                Toast.makeText(this, "Bluetooth es obligatorio", Toast.LENGTH_LONG).show();
                result = false;
            }
        }

        if (plateInput.getText().toString().isEmpty()){
            plateLayout.setBoxStrokeColor(getResources().getColor(R.color.red_500));
            plateInput.requestFocus();
            Toast.makeText(this, "Matricula obligatoria", Toast.LENGTH_LONG).show();
            result = false;
        }
        else {
            // An empty plate fails outright; otherwise commonFunctions.comprobarMatricula decides
            // whether the plate is accepted.
            if(commonFunctions.comprobarMatricula(plateInput.getText().toString())) {
                plateLayout.setBoxStrokeColor(getResources().getColor(R.color.color_primary_dark));
            }
            else{
                plateLayout.setBoxStrokeColor(getResources().getColor(R.color.red_500));
                plateInput.requestFocus();
                Toast.makeText(this, "Matricula Errónea", Toast.LENGTH_LONG).show();
                result = false;
            }
        }

        // Kilometers are mandatory here, so the "0" fallback in saveForm is not reached through
        // this form.
        if (kilometersInput.getText().toString().isEmpty()) {
            kilometersInput.requestFocus();
            Toast.makeText(this, "Obligatorio para cálculos de mantenimiento", Toast.LENGTH_LONG).show();
            result = false;
        }

        return result;
    }

    /**
     * Writes the record to preferences, then posts it synchronously through HTTP_Sync.RequestPOST
     * with "mode" set to "insert" or "update". Status "1" saves the car in the local database,
     * returns RESULT_OK and finishes. Status "2" shows a duplicate or update error. A null reply
     * or a parse error shows an error and closes the dialog.
     */
    public void addVehicleData(final ST_CarModel carInfo, final String myURL){

        String URL = "https://backend.example/update-vehicledata";

        JSONObject jsonBody = new JSONObject();
        // Preferences are updated before the server call, so they hold the new values even if the
        // request then fails.
        commonFunctions.updateBluetoothMAC(carInfo.getDevice_mac(), this);
        commonFunctions.updateVehicle(this, carInfo.getVehicle_model());
        commonFunctions.updateModel(this,carInfo.getModel());
        commonFunctions.updateMatricula(this, carInfo.getPlate_number().toUpperCase());
        commonFunctions.updateVIN(this, carInfo.getVin_number().toUpperCase());
        commonFunctions.updateKilometers(this, carInfo.getNumber_of_kilometers());
        // Uses the vehicles list from the last loadCarModels response.
        commonFunctions.findFuel_CC(this,vehicles);

        try {
            jsonBody.put("id", carInfo.getID());
            jsonBody.put("name", carInfo.getUserName());
            jsonBody.put("phone_number",carInfo.getPhoneNumber());
            jsonBody.put("email",carInfo.getEmail());
            jsonBody.put("vehicle_model",carInfo.getVehicle_model());
            jsonBody.put("model",carInfo.getModel());
            jsonBody.put("plate_number",carInfo.getPlate_number());
            jsonBody.put("number_of_kilometers",carInfo.getNumber_of_kilometers());
            jsonBody.put("vin_number",carInfo.getVin_number());
            jsonBody.put("insurance_company_name",carInfo.getInsurance_company_name());
            jsonBody.put("poliza",carInfo.getPoliza());
            jsonBody.put("date_renew_driving_insurance",carInfo.getDate_renew_driving_insurance());
            jsonBody.put("date_pass_itv",carInfo.getDate_pass_itv());
            jsonBody.put("date_carnet",carInfo.getDate_carnet());
            jsonBody.put("picture_car_url",carInfo.getPicture_car_url());
            jsonBody.put("device_mac", carInfo.getDevice_mac());
            jsonBody.put("user_id", carInfo.getGoogleId());
            // myURL carries the mode word, "insert" or "update", not an address.
            jsonBody.put("mode", myURL);
            // The server receives favorite as 1 or 0 rather than a JSON boolean.
            jsonBody.put("favorite", carInfo.getFavorite() ? 1 : 0);
        } catch (JSONException e) {
            Log.e("","Error JSON Vehicle Data:" + e.getMessage());
        }

        // The call returns the parsed reply, or null, which goes to the else branch at the end.
        JSONObject rtn = HTTP_Sync.RequestPOST(URL,jsonBody);

        if (rtn != null){
            try {
                String status =rtn.getString("estado");
                String mensaje =rtn.getString("mensaje");
                String _id = rtn.getString("id");

                // The dialog is dismissed before the status is checked, so status "2" and unknown
                // statuses also close it.
                if (progressDialog != null)
                    progressDialog.dismiss();

                ObnoViaDatabase db = new ObnoViaDatabase(this);

                switch (status) {
                    case "1":
                        // On insert the server id is written into this.carModel. Every caller here
                        // passes carModel as carInfo, so the inserted row carries that id.
                        if (myURL.compareTo("insert")==0) {
                                this.carModel.setCarId(_id);
                                db.insertCar(carInfo);
                        }
                        else
                            db.updateCar(carInfo);

                        // -1 equals RESULT_OK, which tells the calling activity that the car was
                        // saved.
                        setResult(-1,new Intent());
                        Toast.makeText(this, "Actualización realizada" ,Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    // Status "2" means a duplicate vehicle on insert, and a plain update error
                    // otherwise.
                    case "2":
                        if (myURL.compareTo("insert")==0)
                            Toast_Dynamic.errorMessage(this,"Ya está registrado el vehículo");
                        else
                            Toast_Dynamic.errorMessage(this,"Error actualizando el vehículo");
                }
            }catch(Exception e){
                Log.e("Error HTTP_Sync ",e.getMessage());
                if (progressDialog != null)
                    progressDialog.dismiss();
                Toast_Dynamic.errorMessage(this,"Error actualizando el vehículo");
            }
        }
        else {
            Toast_Dynamic.errorMessage(this, "Error actualizando el vehículo");
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    // 1002: phone verification result, 1213: picked car image
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null data throws inside the try and is only printed. A result without the "verify" extra
        // is ignored, so nothing is saved.
        if (requestCode == 1002) {
            try{
                // Only an explicit true "verify" extra leads to saving; false shows a phone error
                // toast.
                if (data.hasExtra("verify")){
                    if(data.getBooleanExtra("verify", false)){
                        saveForm();
                    }
                    else{
                        Toast_Dynamic.errorMessage(CarFormData.this,"Error validando el teléfono");
                    }
                }

            }
            catch(Exception e) {
                e.printStackTrace();
            }

        } else{
            // Only RESULT_OK changes imagePath. The new local path makes the next saveForm upload
            // the photo.
            if (requestCode == 1213) {
                if (resultCode == RESULT_OK) {
                    imagePath = data.getStringExtra("result_file_path");

                    // Decodes the full-size file for the preview. A path that does not decode
                    // gives a null bitmap, which clears the image.
                    Bitmap myBitmap = BitmapFactory.decodeFile(imagePath);
                    carImage.setImageBitmap(myBitmap);
                }
            }
        }
    }

    /**
     * Back asks for confirmation. Only the positive button runs the default back behavior; the
     * negative button just closes the dialog.
     */
    @Override
    public void onBackPressed() {

        AlertDialog.Builder customBuilder = null;
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The outer class's super is called, because super inside the listener
                        // would refer to the anonymous class.
                        CarFormData.super.onBackPressed();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        // The message is fixed, so there is no other exit prompt.
        customBuilder = new AlertDialog.Builder(this, R.style.DialogMessage);
        String message = "";

         message = "¿Quiere Salir?";

        customBuilder.setMessage(message)
                .setPositiveButton(R.string.txt_yes, dialogClickListener)
                .setNegativeButton(R.string.txt_no, dialogClickListener);

        // Change the Dialog Button Color after showing the dialog
        AlertDialog dialog=customBuilder.show();
        // Buttons are recolored after show(), since getButton can return null before the dialog is
        // created; hence the null checks.
        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (btnPositive != null) btnPositive.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.orange_500));

        // Change the Dialog Button Color after showing the dialog
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (btnNegative != null) btnNegative.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.color_primary_dark));
    }
}
