/*
 * Wraps blocking HttpURLConnection calls that return a JSON object, JSON array, string, bitmap or
 * boolean, plus helpers that build a JSON body, send it through RequestPOST and read the "estado",
 * "mensaje" and "id" fields of the reply. Most request methods first call disableKeepAliveOnOldSdk
 * and set a permitAll StrictMode policy on the calling thread, so network I/O is not rejected when
 * called from the main thread. Every response body is read whole by readStreamToString. A non-OK
 * status becomes an error JSON from recordErrorHTTP, an error string, false or null, depending on
 * the method. Beyond the system property and thread policy those calls set, no state is kept
 * between calls.
 */
package com.obnovia.utils.BackEnd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.obnovia.structures.obnovia.ST_CarModel;
import com.obnovia.structures.obnovia.ST_WorkShopServices;
import com.obnovia.utils.Views.Toast_Dynamic;
import com.obnovia.utils.commonFunctions;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTP_Sync {

	/**
	 * Connect timeout in milliseconds, used by RequestPOST, getLocationInfo, getSunRiseSunSet and
	 * payService; DATARETRIEVAL_TIMEOUT_GOOGLE is the matching read timeout.
	 */
	public static final int CONNECTION_TIMEOUT_GOOGLE = 2500;
	public static final int DATARETRIEVAL_TIMEOUT_GOOGLE = 2000;
	
	/**
	 * Build.VERSION.SDK is a string and is parsed here. Below level 8 it sets http.keepAlive to
	 * false for the whole process, so every later connection is affected, not just the current
	 * one.
	 */
	public static void disableKeepAliveOnOldSdk(){
		int osVersion = Integer.parseInt(Build.VERSION.SDK);
		if(osVersion < 8 /*Build.VERSION_CODES.FROYO*/){      // keep-alive is disabled below Froyo
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * GET whose body is parsed as a JSON object. read_extended_time_out selects 10 s connect and
	 * 15 s read instead of 3 s and 3.5 s. A 401 or any other non-200 status returns the
	 * recordErrorHTTP object instead of null, so callers must tell an error object from data; for
	 * example, a 500 yields {"httpError":500,"textError":"HTTP_Sync NOT OK"}. Any caught exception
	 * returns null.
	 */
	public static JSONObject RequestGET(String URLstring, boolean read_extended_time_out) {
		HttpURLConnection connection = null;
		JSONObject output = null;
		HTTP_Sync.disableKeepAliveOnOldSdk();

		// permitAll disables StrictMode checks on the current thread, which is what lets the
		// blocking call below run on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {
			
			final URL url = new URL(URLstring);
			connection = (HttpURLConnection) url.openConnection();
			if (read_extended_time_out){
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(15000);
			}else{
				connection.setConnectTimeout(3000);
				connection.setReadTimeout(3500);
			}

			// getResponseCode sends the request and blocks until the status line arrives, so
			// connect and read timeouts usually surface here as SocketTimeoutException.
			int HttpResult = connection.getResponseCode();
			if (HttpResult == HttpURLConnection.HTTP_UNAUTHORIZED) {
				return recordErrorHTTP(HttpResult, "Unauthorized");
			}else if (HttpResult != HttpURLConnection.HTTP_OK) {
				return recordErrorHTTP(HttpResult, "HTTP_Sync NOT OK");
			}

			// The checks above have already returned for every status other than 200, so only the
			// HTTP_OK case can run here.
			switch (HttpResult) {
			case HttpURLConnection.HTTP_OK:
				InputStream in = new BufferedInputStream(connection.getInputStream());
				output = new JSONObject(readStreamToString(in));
				break;

			default:
				break;
			}


		}catch (MalformedURLException e1) {
			e1.printStackTrace();
			Log.v("obnovia","MalformedURLException");
			return null;
		}catch (java.net.SocketTimeoutException e2) {
			e2.printStackTrace();
			Log.v("obnovia","SocketTimeoutException");
			return null;
		}catch (IOException e3) {
			e3.printStackTrace();
			Log.v("obnovia","IOException");
			return null;
		}catch (JSONException e4) {
			Log.v("obnovia","JSONException");

			e4.printStackTrace();
			return null;
		}finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return output;
	}

	/**
	 * Array variant with fixed 3 s connect and 3.5 s read timeouts. A non-200 status only builds
	 * and logs an error object through recordErrorHTTP; the switch then skips the body, so the
	 * method returns null, just as it does after any caught exception.
	 */
	public static JSONArray RequestGETArray(String URLstring) {

		HttpURLConnection connection = null;
		JSONArray output = null;
		HTTP_Sync.disableKeepAliveOnOldSdk();

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {

			final URL url = new URL(URLstring);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3500);

			int HttpResult = connection.getResponseCode();
			if (HttpResult == HttpURLConnection.HTTP_UNAUTHORIZED) {
				JSONObject error = recordErrorHTTP(HttpResult, "Unauthorized");
			}else if (HttpResult != HttpURLConnection.HTTP_OK) {
				JSONObject error = recordErrorHTTP(HttpResult, "HTTP_Sync NOT OK");
			}

			switch (HttpResult) {
			case HttpURLConnection.HTTP_OK:
				InputStream in = new BufferedInputStream(connection.getInputStream());
				output = new JSONArray(readStreamToString(in));
				break;

			default:
				break;
			}


		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (java.net.SocketTimeoutException e2) {
			e2.printStackTrace();
		} catch (IOException e3) {
			e3.printStackTrace();
		} catch (JSONException e4) {
			e4.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return output;
	}
	
	/**
	 * Returns the raw body text. A non-200 status returns text instead of null, e.g. a 404 gives
	 * "HTTP_Sync Error 404 HTTP_Sync NOT OK", so a caller must check for that prefix to tell it
	 * from a real body. Exceptions return null.
	 */
	public static String RequestGETstring(String URLstring, boolean read_extended_time_out) {
		HttpURLConnection connection = null;
		String output = null;
		HTTP_Sync.disableKeepAliveOnOldSdk();

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {
			final URL url = new URL(URLstring);

			connection = (HttpURLConnection) url.openConnection();
			if (read_extended_time_out){
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(15000);
			}else{
				connection.setConnectTimeout(3000);
				connection.setReadTimeout(3500);
			}

			int HttpResult = connection.getResponseCode();

			if (HttpResult == HttpURLConnection.HTTP_UNAUTHORIZED) {
				output = "HTTP_Sync Error " + HttpResult + " Unauthorized";
				return output;
			}else if (HttpResult != HttpURLConnection.HTTP_OK) {
				output = "HTTP_Sync Error " + HttpResult + " HTTP_Sync NOT OK";
				return output;
			}

			switch (HttpResult) {
			case HttpURLConnection.HTTP_OK:
				InputStream in = new BufferedInputStream(connection.getInputStream());
				output = readStreamToString(in);
				break;

			default:
				break;
			}

		}catch (MalformedURLException e1) {
			e1.printStackTrace();
			Log.v("obnovia","MalformedURLException");
			return null;
		}catch (java.net.SocketTimeoutException e2) {
			e2.printStackTrace();
			Log.v("obnovia","SocketTimeoutException");
			return null;
		}catch (IOException e3) {
			e3.printStackTrace();
			Log.v("obnovia","IOException");
			return null;
		}finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return output;
	}
	
	/**
	 * Shorter default timeouts (2.5 s connect, 2 s read). The six listed codes are logged and
	 * return null; any other non-200 code, such as 302, falls to the switch default and also
	 * returns null, but without logging.
	 */
	public static String RequestHERE(String URLstring, boolean read_extended_time_out) {

		HttpURLConnection connection = null;
		String output = null;
		HTTP_Sync.disableKeepAliveOnOldSdk();

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {
			final URL url = new URL(URLstring);

			connection = (HttpURLConnection) url.openConnection();
			if (read_extended_time_out){
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(15000);
			}else{
				connection.setConnectTimeout(2500);
				connection.setReadTimeout(2000);
			}

			int HttpResult = connection.getResponseCode();

			if (HttpResult == HttpURLConnection.HTTP_BAD_REQUEST  || HttpResult == HttpURLConnection.HTTP_UNAUTHORIZED
					|| HttpResult == HttpURLConnection.HTTP_FORBIDDEN  || HttpResult == HttpURLConnection.HTTP_NOT_FOUND
					|| HttpResult == HttpURLConnection.HTTP_INTERNAL_ERROR  || HttpResult == HttpURLConnection.HTTP_UNAVAILABLE){
				Log.e("obnovia", "HTTP_Sync Error " + HttpResult);
				JSONObject error = recordErrorHTTP(HttpResult, "HERE");
				return null;
			}

			switch (HttpResult) {
			case HttpURLConnection.HTTP_OK:
				InputStream in = new BufferedInputStream(connection.getInputStream());
				JSONObject json = new JSONObject(readStreamToString(in));

				// Parsing and re-serialising means a body that is not a JSON object ends in the
				// JSONException branch and returns null; a valid body is returned with its
				// formatting possibly changed.
				output = json.toString();
				break;

			default:
				break;
			}

		}catch (MalformedURLException e1) {
			e1.printStackTrace();
			Log.v("obnovia","MalformedURLException");
			return null;
		}catch (java.net.SocketTimeoutException e2) {
			e2.printStackTrace();
			Log.v("obnovia","SocketTimeoutException");
			return null;
		}catch (IOException e3) {
			e3.printStackTrace();
			Log.v("obnovia","IOException");
			return null;
		}catch (JSONException e4) {
			e4.printStackTrace();
			return null;
		}finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return output;
	}

	

	/**
	 * POSTs data.toString() with 2.5 s connect and 2 s read timeouts and parses the reply as a
	 * JSON object. The status code is not read; for an error status getInputStream throws
	 * IOException, so the method returns null. A reply that is not a JSON object also returns
	 * null, because the JSONException branch leaves json_response unset.
	 */
	public static JSONObject RequestPOST(String urlString, JSONObject data) {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);


		JSONObject json_response = null;

		try {
			URL url;

			url = new URL(urlString);

			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setConnectTimeout(CONNECTION_TIMEOUT_GOOGLE);
			urlConnection.setReadTimeout(DATARETRIEVAL_TIMEOUT_GOOGLE);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			// The fixed length must equal the number of bytes written. Both this count and the
			// PrintWriter below use the platform default charset, so they agree.
			urlConnection.setFixedLengthStreamingMode(data.toString().getBytes().length);

			// Send the post body
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
			// print(Object) writes data.toString(), the same text whose length was declared above.
			out.print(data);
			out.close();

			// read the response
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			json_response = new JSONObject(readStreamToString(in));

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			Log.v("obnovia","MalformedURLException");
			return null;
		} catch (java.net.SocketTimeoutException e2) {
			e2.printStackTrace();
			Log.v("obnovia","SocketTimeoutException");
			return null;

		} catch(ConnectTimeoutException e3){
			e3.printStackTrace();
			Log.v("obnovia","ConnectTimeoutException");
			return null;

		} catch(IOException e4){
			e4.printStackTrace();
			Log.v("obnovia","IOException");
			return null;

		} catch (JSONException e5) {
			e5.printStackTrace();
		}

		return json_response;
		
	}

	/**
	 * PUTs the string as a JSON body and parses the reply as a JSON object. No timeouts are set
	 * here, so the connection's defaults apply. An error status makes getInputStream throw
	 * IOException, so the method returns null.
	 */
	public static JSONObject RequestPUT(String urlString, String data) {

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		JSONObject json_response = null;
		HttpURLConnection urlConnection = null;

		try {
			URL url;

			url = new URL(urlString);

			urlConnection = (HttpURLConnection) url.openConnection();


			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("PUT");
			// The declared length and the PrintWriter below both use the default charset, so the
			// byte counts match.
			urlConnection.setFixedLengthStreamingMode(data.getBytes().length);
			// Send the put body
			urlConnection.setRequestProperty("Accept-Charset", "UTF-8");     
			urlConnection.setRequestProperty("Content-Type","application/json");
			PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
			out.print(data);
			out.close();

			// read the response
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			json_response = new JSONObject(readStreamToString(in));

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return null;

		} catch (java.net.SocketTimeoutException e2) {
			e2.printStackTrace();
			return null;

		} catch(IOException e3){
			e3.printStackTrace();
			return null;

		} catch (JSONException e4) {
			e4.printStackTrace();
		}finally{
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return json_response;
	}

	/**
	 * Same flow as RequestGETstring, but the extended mode allows a read timeout of 60 s instead
	 * of 15 s, so a slow reply can take up to a minute.
	 */
	public static String RequestProcessMail(String URLstring, boolean read_extended_time_out) {
		HttpURLConnection connection = null;
		String output = null;
		HTTP_Sync.disableKeepAliveOnOldSdk();

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		try {
			final URL url = new URL(URLstring);

			connection = (HttpURLConnection) url.openConnection();
			if (read_extended_time_out){
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(60000);
			}else{
				connection.setConnectTimeout(3000);
				connection.setReadTimeout(3500);
			}

			int HttpResult = connection.getResponseCode();

			if (HttpResult == HttpURLConnection.HTTP_UNAUTHORIZED) {
				output = "HTTP_Sync Error " + HttpResult + " Unauthorized";
				return output;
			}else if (HttpResult != HttpURLConnection.HTTP_OK) {
				output = "HTTP_Sync Error " + HttpResult + " HTTP_Sync NOT OK";
				return output;
			}

			switch (HttpResult) {
			case HttpURLConnection.HTTP_OK:
				InputStream in = new BufferedInputStream(connection.getInputStream());
				output = readStreamToString(in);
				break;

			default:
				break;
			}

		}catch (MalformedURLException e1) {
			e1.printStackTrace();
			Log.v("obnovia","MalformedURLException");
			return null;
		}catch (java.net.SocketTimeoutException e2) {
			e2.printStackTrace();
			Log.v("obnovia","SocketTimeoutException");
			return null;
		}catch (IOException e3) {
			e3.printStackTrace();
			Log.v("obnovia","IOException");
			return null;
		}finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return output;
	}
	
	/**
	 * Copies the car's fields into a JSON body, adds the insert mode and POSTs it. Estado "1"
	 * shows a success toast, "2" an error toast, and any other value shows nothing. If a put
	 * fails, the fields added so far are still sent. Toasts need a thread with a Looper.
	 */
	public static void addVehicleData(ST_CarModel _nCar, String _modeInsert, Context context) {
		String estado = "";
		String mensaje = "";
		String id = "";

		JSONObject json_data = new JSONObject();
		try {
			json_data.put("id", _nCar.getID());
			json_data.put("name", _nCar.getUserName());
			json_data.put("phone_number", _nCar.getPhoneNumber());
			json_data.put("email", _nCar.getEmail());
			json_data.put("vehicle_model", _nCar.getVehicle_model());
			json_data.put("model", _nCar.getModel());
			json_data.put("plate_number", _nCar.getPlate_number());
			json_data.put("number_of_kilometers", _nCar.getNumber_of_kilometers());
			json_data.put("vin_number", _nCar.getVin_number());
			json_data.put("insurance_company_name", _nCar.getInsurance_company_name());
			json_data.put("date_renew_driving_insurance", _nCar.getDate_renew_driving_insurance());
			json_data.put("date_pass_itv", _nCar.getDate_pass_itv());
			json_data.put("date_carnet", _nCar.getDate_carnet());
			json_data.put("picture_car_url", _nCar.getPicture_car_url());
			json_data.put("device_mac", _nCar.getDevice_mac());
			json_data.put("user_id", _nCar.getGoogleId());
			json_data.put("mode", _modeInsert);
			Boolean favorite = _nCar.getFavorite();
			// The flag is sent as the number 1 or 0, not as a JSON boolean.
			if(favorite == true)
				json_data.put("favorite", 1);
			else
				json_data.put("favorite", 0);
			
		} catch (JSONException e) {
			Log.e("", "Error JSON Vehicle Data:" + e.getMessage());
		}

		JSONObject response = RequestPOST("https://backend.example/update-vehicledata", json_data);
		try {
			// getString throws if a key is missing. All three keys are read before the switch, so
			// a reply without "id" shows no toast even when estado is "1". A null response from
			// RequestPOST throws NullPointerException here, and the catch below only logs it.
			estado = response.getString("estado");
			mensaje = response.getString("mensaje");
			id = response.getString("id");

			switch (estado) {
			case "1":
				Toast.makeText(context, "Actualización realizada", Toast.LENGTH_SHORT).show();
				break;
			case "2":
				Toast_Dynamic.errorMessage(context, "Error actualizando el vehículo");
				break;
			default:
				break;
			}
		}catch (Exception ex) {
			Log.e("Error HTTP_Sync ", ex.getMessage());
		}
		
	}

	// reads the whole stream into a single string
	public static String readStreamToString(InputStream in) {
		// The "\\A" delimiter matches only at the start of input, so next() returns everything
		// left in the stream as one token. An empty stream returns an empty string.
		Scanner s = new Scanner(in).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	/**
	 * Returns true only for a 200 whose whole body equals "1". A body of "1\n", any other status,
	 * or any caught exception gives false.
	 */
	public static boolean checkNewRadars(String surl) {
		HttpURLConnection connection = null;
		HTTP_Sync.disableKeepAliveOnOldSdk();

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		boolean radar = false;

		try {
			URL url;

			url = new URL(surl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3500);
			connection.setDoOutput(true);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			int HttpResult = connection.getResponseCode();

			if (HttpResult == HttpURLConnection.HTTP_OK) {
				// read the response
				InputStream in = new BufferedInputStream(connection.getInputStream());
				String s_response = readStreamToString(in);
				if (s_response.equals("1"))
					radar = true;
			}
		}catch (MalformedURLException e1) {
			e1.printStackTrace();
			Log.v("obnovia","MalformedURLException");

		}catch (java.net.SocketTimeoutException e2) {
			e2.printStackTrace();
			Log.v("obnovia","SocketTimeoutException");

		}catch(IOException e3){
			e3.printStackTrace();
			Log.v("obnovia","IOException");
		}finally{
			if (connection != null) {
				connection.disconnect();
			}
		}

		return radar;
	}
	/**
	 * POSTs the user id and returns the reply's "token". Estado "2" returns null, while "1" and
	 * any other value return the token. Because token is read last, a null response or any missing
	 * key leaves it null.
	 */
	public static String findUser(String userId) {

		String estado = "";
		String mensaje = "";
		String id = "";
		String token= null;

		JSONObject json_data = new JSONObject();
		try {
			json_data.put("user", userId);
		} catch (JSONException e) {
			Log.e("obnovia", "Error JSON Find User:" + e.getMessage());
		}

		JSONObject response = RequestPOST("https://backend.example/find-user", json_data);
		try {
			estado = response.getString("estado");
			mensaje = response.getString("mensaje");
			id = response.getString("id");
			token = response.getString("token");

			switch (estado) {
			case "1":
				Log.i("obnovia", mensaje);
				break;
			case "2":
				Log.i("obnovia", mensaje);
				Log.i("obnovia", id);
				return null;
			default:
				break;
			}
		}catch (Exception ex) {
			Log.e("Error HTTP_Sync ", ex.getMessage());
		}

		return token;
	}

	/**
	 * Returns the reply's "id" as the token for estado "1" or any value other than "2". Estado
	 * "2", a null response or a missing key leaves the result null.
	 */
	public static String findWorkShopToken(String orderId) {

		String estado = "";
		String mensaje = "";
		String id = "";
		String token = null;

		JSONObject json_data = new JSONObject();
		try {
			json_data.put("order_id", orderId);
		} catch (JSONException e) {
			Log.e("obnovia", "Error JSON Find User:" + e.getMessage());
		}

		JSONObject response = RequestPOST("https://backend.example/talleres-find-workshop-token", json_data);
		try {
			estado = response.getString("estado");
			mensaje = response.getString("mensaje");
			id = response.getString("id");

			switch (estado) {
				case "1":
					Log.i("obnovia", mensaje);
					token = id;
					break;
				case "2":
					Log.i("obnovia", mensaje);
					break;
				default:
					token = id;
					break;
			}
		}catch (Exception ex) {
			Log.e("Error HTTP_Sync ", ex.getMessage());
		}
		return token;
	}

	/**
	 * Reverse-geocodes a point through a public geocoding service. Coordinates are concatenated
	 * with Double.toString, e.g. 40.4168 and -3.7038 give latlng=40.4168,-3.7038; a value as small
	 * as 0.0001 prints as 1.0E-4. A non-200 status is logged and returns null.
	 * MalformedURLException is caught by the IOException clause.
	 */
	public static JSONObject getLocationInfo(double lat, double lng, Context _context) {
		HttpURLConnection connection = null;
		JSONObject locationGeocoder;
		HTTP_Sync.disableKeepAliveOnOldSdk();

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		String sUrl = "";

		try {

			sUrl = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + lat + "," + lng +
					"&sensor=true&key=YOUR_GOOGLE_MAPS_API_KEY";
			final URL url = new URL(sUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(CONNECTION_TIMEOUT_GOOGLE);
			connection.setReadTimeout(DATARETRIEVAL_TIMEOUT_GOOGLE);

			int HttpResult = connection.getResponseCode();

			// locationGeocoder is assigned only in the 200 branch. Because the default branch
			// returns, the variable is definitely assigned at the final return.
			switch (HttpResult) {
			case HttpURLConnection.HTTP_OK:
				InputStream in = new BufferedInputStream(connection.getInputStream());
				locationGeocoder = new JSONObject(readStreamToString(in));

				break;
			default:
				recordErrorHTTP(HttpResult, "Error GTTP Get LocationInfo: " + HttpResult);
				return null;
			}

		} catch (java.net.SocketTimeoutException e2) {
			if (connection != null)
				connection.disconnect();

			e2.printStackTrace();
			return null;
		} catch (IOException e3) {
			e3.printStackTrace();
			return null;
		} catch (JSONException e4) {
			e4.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return locationGeocoder;
	}

	/**
	 * Downloads a 1024x1024 roadmap image at zoom 6 centred on the point. No timeouts are set and
	 * the status is not checked; an error status makes getInputStream throw IOException, which is
	 * logged, and null is returned. decodeStream itself returns null when the bytes are not a
	 * decodable image.
	 */
	public static Bitmap getMapImage(Context _context, double lat, double lng) {

		Bitmap result = null;

		String sUrl = "https://maps.googleapis.com/maps/api/staticmap?center=" + lat + ", " + lng;
		sUrl = sUrl +  "&zoom=6";
		sUrl = sUrl +  "&size=1024x1024";
		sUrl = sUrl +  "&maptype=roadmap";
		sUrl = sUrl +  "&key=YOUR_GOOGLE_MAPS_API_KEY";

		try {
			URL url = new URL(sUrl);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			InputStream in = new BufferedInputStream(connection.getInputStream());
			result = BitmapFactory.decodeStream(in);
			in.close();
			connection.disconnect();
		}catch (IllegalStateException e1) {
			Log.e("obnovia", e1.toString());

		}catch (IOException e2) {
			Log.e("obnovia", e2.toString());
		}

		return result;
	}

	/**
	 * Returns order_count minus one, so "5" gives 4. The result is -1 when there is no response,
	 * estado is not "1", the field is missing, or the count is not numeric (the
	 * NumberFormatException is caught). An order_count of "0" also gives -1, the same value as a
	 * failure.
	 */
	public static int getOrderNumber(String orderId) {
		final String ESTADO_OK = "1";
		String estado = "";

		JSONObject params = new JSONObject();
		JSONObject response = null;

		try {
			params.put("order_id", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		response = RequestPOST("https://backend.example/retrieve-order-numbers", params);
		if (response != null) {
			try {
				estado = response.getString("estado");
				switch (estado) {
					// ESTADO_OK is a final local initialised with a constant, which makes it a
					// compile-time constant and therefore valid as a case label.
					case ESTADO_OK:
						return Integer.parseInt(response.getString("order_count")) - 1;
					default:
						break;
				}
			} catch(Exception e) {

			}
		}

		return -1;
	}

	/**
	 * Gets sunrise and sunset data for the given point from a public web service, following the
	 * same flow as getLocationInfo: a 200 body is parsed as a JSON object, other statuses are
	 * logged and return null, and exceptions return null.
	 */
	public static JSONObject getSunRiseSunSet(double lat, double lng, Context _context) {
		HttpURLConnection connection = null;
		JSONObject locationGeocoder;
		HTTP_Sync.disableKeepAliveOnOldSdk();

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		String sUrl = "";

		try {

			sUrl = "https://api.sunrise-sunset.org/json?lat=" + lat + "&lng=" + lng + "&date=today";

			final URL url = new URL(sUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(CONNECTION_TIMEOUT_GOOGLE);
			connection.setReadTimeout(DATARETRIEVAL_TIMEOUT_GOOGLE);

			int HttpResult = connection.getResponseCode();

			switch (HttpResult) {
				case HttpURLConnection.HTTP_OK:
					InputStream in = new BufferedInputStream(connection.getInputStream());
					locationGeocoder = new JSONObject(readStreamToString(in));

					break;
				default:
					recordErrorHTTP(HttpResult, "Error HTTP Sunrise: " + HttpResult);
					return null;
			}

		} catch (java.net.SocketTimeoutException e2) {
			if (connection != null)
				connection.disconnect();

			e2.printStackTrace();
			return null;
		} catch (IOException e3) {
			e3.printStackTrace();
			return null;
		} catch (JSONException e4) {
			e4.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return locationGeocoder;
	}

	/**
	 * Returns a list with at most one element, built from the first object of the array under "0".
	 * Every other outcome gives an empty list. If any of the eleven fields is missing, the
	 * exception is thrown before add, so the list stays empty.
	 */
	public static List<ST_WorkShopServices> getWorkShopServices(String ws_id) {
		final String ESTADO_OK = "1";
		String estado = "";

		List<ST_WorkShopServices> serviceList = new ArrayList<>();
		JSONObject params = new JSONObject();
		JSONObject response = null;

		try {
			params.put("ws_id", ws_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		response = RequestPOST("https://backend.example/retrieve-workshop-services", params);
		if (response != null) {
			try {
				estado = response.getString("estado");
				switch (estado) {
					case ESTADO_OK:
						ST_WorkShopServices ws_service = new ST_WorkShopServices();
						// "0" is the name of a member of the reply object, not an array index.
						JSONArray arrrayListRating = (JSONArray) response.getJSONArray("0");
						ws_service.set_recogida_entrega(arrrayListRating.getJSONObject(0).getString("recogida_entrega"));
						ws_service.set_mantenimientos_habituales(arrrayListRating.getJSONObject(0).getString("mantenimientos_habituales"));
						ws_service.set_cambio_neumaticos(arrrayListRating.getJSONObject(0).getString("cambio_neumaticos"));
						ws_service.set_revision_frenos(arrrayListRating.getJSONObject(0).getString("revision_frenos"));
						ws_service.set_electricidad_luces(arrrayListRating.getJSONObject(0).getString("electricidad_luces"));
						ws_service.set_motor(arrrayListRating.getJSONObject(0).getString("motor"));
						ws_service.set_chapa_pintura_lunas(arrrayListRating.getJSONObject(0).getString("chapa_pintura_lunas"));
						ws_service.set_escape_emisiones(arrrayListRating.getJSONObject(0).getString("escape_emisiones"));
						ws_service.set_suspension_direccion(arrrayListRating.getJSONObject(0).getString("suspension_direccion"));
						ws_service.set_calefaccion_aire(arrrayListRating.getJSONObject(0).getString("calefaccion_aire"));
						ws_service.set_refrigeracion_motor(arrrayListRating.getJSONObject(0).getString("refrigeracion_motor"));
						serviceList.add(ws_service);
						break;
					default:
						break;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return serviceList;
	}

	/**
	 * POSTs the price and card fields as a form body, each value URL-encoded as UTF-8; for
	 * example, a space becomes "+". String.valueOf turns a null argument into the text "null",
	 * which is then sent as is. Returns true only when the status is 200; the body is not
	 * examined.
	 */
	public static boolean payService(String price, String cardNumber, String cardCVV, String cardExpirationMonth,
									 String cardExpirationYear) {
		HttpURLConnection connection = null;
		HTTP_Sync.disableKeepAliveOnOldSdk();

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		String sUrl = "";

		try {

			sUrl = "https://payments.example/payment/add";
			String body = "price=" + URLEncoder.encode(String.valueOf(price), "UTF-8")
					+ "&cardNumber=" + URLEncoder.encode(String.valueOf(cardNumber), "UTF-8")
					+ "&cardCVV=" + URLEncoder.encode(String.valueOf(cardCVV), "UTF-8")
					+ "&cardExpirationMonth=" + URLEncoder.encode(String.valueOf(cardExpirationMonth), "UTF-8")
					+ "&cardExpirationYear=" + URLEncoder.encode(String.valueOf(cardExpirationYear), "UTF-8");
			// The length is taken from the same UTF-8 bytes that are written below, so
			// fixed-length streaming matches exactly.
			byte[] bodyBytes = body.getBytes("UTF-8");

			final URL url = new URL(sUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(CONNECTION_TIMEOUT_GOOGLE);
			connection.setReadTimeout(DATARETRIEVAL_TIMEOUT_GOOGLE);

			//Set the method of your request
			connection.setRequestMethod("POST");

			//set the content type
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			//send the form parameters
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(bodyBytes.length);
			OutputStream out = connection.getOutputStream();
			out.write(bodyBytes);
			out.close();

			//get the response
			int HttpResult = connection.getResponseCode();
			// The response message is read before the switch so that the error branch can log it.
			String responsemsg = connection.getResponseMessage();

			switch (HttpResult) {
				case HttpURLConnection.HTTP_OK:
					InputStream in = new BufferedInputStream(connection.getInputStream());
					break;
				default:
					Log.e("obnovia", "error pagando: "+ responsemsg);
					return false;
			}

		} catch (java.net.SocketTimeoutException e2) {
			if (connection != null)
				connection.disconnect();

			e2.printStackTrace();
			return false;
		} catch (IOException e3) {
			e3.printStackTrace();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return true;
	}


	/**
	 * Records the error obtained within the APP  
	 * 
	 * @param codError The error code obtained
	 * @param txtError A text description of the error
	 * @return A new formatted JSONObject with error data
	 */
	public static JSONObject recordErrorHTTP(int codError, String txtError) {
		JSONObject error = new JSONObject();


		try {
			error.put("httpError", codError);
			error.put("textError", txtError);

		} catch (Exception e) {
			Log.d("Exec", e.getMessage());
		}
		// Every caller logs under the same tag, whatever the source of the error. Nothing is
		// stored; the returned object is the only record.
		Log.d("Error Get Location Info", error.toString());
		return error;
	}

	/**
	 * POSTs the current app user id together with _carId as "plate_number". Estado "1" and "2"
	 * show success and error toasts; a null response, a missing key or any other estado shows
	 * nothing.
	 */
	public static void updateVehicleFavorite(String _carId, Context context) {
		String estado = "";
		String mensaje = "";
		String id = "";

		JSONObject json_data = new JSONObject();
		try {

			json_data.put("user_id", commonFunctions.getAppUserID(context));
			json_data.put("plate_number", _carId);

		} catch (JSONException e) {
			Log.e("", "Error JSON Vehicle Data:" + e.getMessage());
		}

		JSONObject response = RequestPOST("https://backend.example/update-vehicle-favorite", json_data);
		try {
			estado = response.getString("estado");
			mensaje = response.getString("mensaje");
			id = response.getString("id");

			switch (estado) {
			case "1":
				Toast_Dynamic.successMessage(context, "Vehículo favorito seleccionado");
				break;
			case "2":
				Toast_Dynamic.errorMessage(context, "Error actualizando el vehículo");
				break;
			default:
				break;
			}
		}catch (Exception ex) {
			Log.e("Error HTTP_Sync ", ex.getMessage());
		}

	}


}
