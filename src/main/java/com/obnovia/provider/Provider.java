/*
 * Serves a set of SQLite tables to other components through Android's ContentProvider interface.
 * Each of query, insert, update and delete matches the incoming Uri against Contract.uriMatcher,
 * maps the match code to one table name, and runs the matching SQLiteDatabase call on the database
 * field. Change notifications then go through the contentResolver field. Both fields are shared by
 * every operation and are set only in onCreate, so the platform's call to onCreate must come
 * first. Row-addressed Uris are narrowed by an idRemota filter that is combined with the caller's
 * own selection.
 */
package com.obnovia.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * One provider instance holds the two fields below. Each CRUD method is a switch over the same
 * match codes. A code that a method does not list ends in an IllegalArgumentException. For delete,
 * getType, query and update that happens in the default branch; for insert it happens after the
 * switch.
 */
public class Provider extends ContentProvider {

	/**
	 * Created in onCreate from the provider's Context. Every operation calls getWritableDatabase
	 * on it, so any call made before onCreate would fail with a NullPointerException.
	 */
	public ObnoViaDatabase database;
	/**
	 * Taken from the Context in onCreate. It is used only to send change notifications and to
	 * attach notification Uris to query cursors.
	 */
	public ContentResolver contentResolver;

	// Odd match codes address a whole table, the following even code a single row by idRemota.
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The same writable handle serves both table-wide and single-row deletes.
		SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
		// Each listed case overwrites this, and the default case throws, so the initial zero never
		// reaches a caller.
		int deleteCount = 0;
		// A Uri that the matcher does not recognise produces a code that is not among the cases,
		// so it lands in the default branch.
		switch (Contract.uriMatcher.match(uri)) {
			case Contract.ALLROWS_TRIPS:
				// A table-wide delete passes the caller's selection and arguments through
				// untouched. A null selection removes every row in the table.
				deleteCount = sqLiteDatabase.delete(Contract.TABLE_INFO_TRIPS, selection, selectionArgs);
				break;
			case Contract.SINGLE_ROW_TRIPS:
				// parseId reads the last path segment as a long. For a Uri ending in /42 it yields
				// 42. A non-numeric last segment throws NumberFormatException before any row is
				// touched.
				long tripsUserId = ContentUris.parseId(uri);
				// The where clause is built as "idRemota=<id>", with the caller's selection
				// appended in parentheses when it is non-empty. For id 42 and selection "a=? OR
				// b=?" it becomes "idRemota=42 AND (a=? OR b=?)". The parentheses stop the OR from
				// escaping the id filter. selectionArgs still bind only to the caller's
				// placeholders, because the id is written into the text.
				deleteCount = sqLiteDatabase.delete(Contract.TABLE_INFO_TRIPS,
						"idRemota=" + tripsUserId + (!TextUtils.isEmpty(selection) ? " AND (" + selection
								+ ')' : ""), selectionArgs);
				contentResolver.notifyChange(uri, null, false);
				break;
			case Contract.ALLROWS_FRIENDS:
				// The friends cases repeat the trips pattern: pass-through selection for the whole
				// table, and an idRemota-scoped delete for one row.
				deleteCount = sqLiteDatabase.delete(Contract.TABLE_INFO_FRIENDS, selection, selectionArgs);
				break;
			case Contract.SINGLE_ROW_FRIENDS:
				long friendsId = ContentUris.parseId(uri);
				deleteCount = sqLiteDatabase.delete(Contract.TABLE_INFO_FRIENDS,
						"idRemota=" + friendsId + (!TextUtils.isEmpty(selection) ? " AND (" + selection
								+ ')' : ""), selectionArgs);
				contentResolver.notifyChange(uri, null, false);
				break;
			case Contract.ALLROWS_FAVORITE_TRIPS:
				// Favourite trips use the same pair of whole-table and id-filtered deletes.
				deleteCount = sqLiteDatabase.delete(Contract.TABLE_INFO_FAVORITE_TRIPS, selection, selectionArgs);
				break;
			case Contract.SINGLE_ROW_FAVORITE_TRIPS:
				long favoriteTripsId = ContentUris.parseId(uri);
				deleteCount = sqLiteDatabase.delete(Contract.TABLE_INFO_FAVORITE_TRIPS,
						"idRemota=" + favoriteTripsId + (!TextUtils.isEmpty(selection) ? " AND (" + selection
								+ ')' : ""), selectionArgs);
				contentResolver.notifyChange(uri, null, false);
				break;
			case Contract.ALLROWS_TRACKING:
				// Tracking rows follow the same whole-table and idRemota-filtered paths.
				deleteCount = sqLiteDatabase.delete(Contract.TABLE_INFO_TRACKING, selection, selectionArgs);
				break;
			case Contract.SINGLE_ROW_TRACKING:
				long trackingId = ContentUris.parseId(uri);
				deleteCount = sqLiteDatabase.delete(Contract.TABLE_INFO_TRACKING,
						"idRemota=" + trackingId + (!TextUtils.isEmpty(selection) ? " AND (" + selection
								+ ')' : ""), selectionArgs);
				contentResolver.notifyChange(uri, null, false);
				break;
			case Contract.ALLROWS_TRIPS_OBD:
				// The OBD trip table has both whole-table and single-row delete cases here, just
				// like the tables above.
				deleteCount = sqLiteDatabase.delete(Contract.TABLE_INFO_TRIPS_OBD, selection, selectionArgs);
				break;
			case Contract.SINGLE_ROW_TRIPS_OBD:
				long tripsOBD = ContentUris.parseId(uri);
				deleteCount = sqLiteDatabase.delete(Contract.TABLE_INFO_TRIPS_OBD,
						"idRemota=" + tripsOBD + (!TextUtils.isEmpty(selection) ? " AND (" + selection
								+ ')' : ""), selectionArgs);
				contentResolver.notifyChange(uri, null, false);
				break;
			case Contract.ALLROWS_REFUELING:
				// Refuelling rows are removed the same way, with the id coming from the Uri's last
				// segment.
				deleteCount = sqLiteDatabase.delete(Contract.TABLE_REFUELING, selection, selectionArgs);
				break;
			case Contract.SINGLE_ROW_REFUELING:
				long refuelingId = ContentUris.parseId(uri);
				deleteCount = sqLiteDatabase.delete(Contract.TABLE_REFUELING,
						"idRemota=" + refuelingId + (!TextUtils.isEmpty(selection) ? " AND (" + selection
								+ ')' : ""), selectionArgs);
				contentResolver.notifyChange(uri, null, false);
				break;
			case Contract.ALLROWS_NOTIFICACIONES:
				// Notification rows use the same two delete paths.
				deleteCount = sqLiteDatabase.delete(Contract.TABLE_NOTIFICACIONES, selection, selectionArgs);
				break;
			case Contract.SINGLE_ROW_NOTIFICACIONES:
				long notificacionesId = ContentUris.parseId(uri);
				deleteCount = sqLiteDatabase.delete(Contract.TABLE_NOTIFICACIONES,
						"idRemota=" + notificacionesId + (!TextUtils.isEmpty(selection) ? " AND (" + selection
								+ ')' : ""), selectionArgs);
				contentResolver.notifyChange(uri, null, false);
				break;
			case Contract.ALLROWS_POIS:
				// Point-of-interest rows use the same two delete paths.
				deleteCount = sqLiteDatabase.delete(Contract.TABLE_POIS, selection, selectionArgs);
				break;
			case Contract.SINGLE_ROW_POIS:
				long poisId = ContentUris.parseId(uri);
				deleteCount = sqLiteDatabase.delete(Contract.TABLE_POIS,
						"idRemota=" + poisId + (!TextUtils.isEmpty(selection) ? " AND (" + selection
								+ ')' : ""), selectionArgs);
				contentResolver.notifyChange(uri, null, false);
				break;
			case Contract.ALLROWS_ROADS:
				// Road rows use the same two delete paths.
				deleteCount = sqLiteDatabase.delete(Contract.TABLE_ROADS, selection, selectionArgs);
				break;
			case Contract.SINGLE_ROW_ROADS:
				long roadsId = ContentUris.parseId(uri);
				deleteCount = sqLiteDatabase.delete(Contract.TABLE_ROADS,
						"idRemota=" + roadsId + (!TextUtils.isEmpty(selection) ? " AND (" + selection
								+ ')' : ""), selectionArgs);
				contentResolver.notifyChange(uri, null, false);
				break;
			case Contract.ALLROWS_RADARES:
				// Radar rows use the same two delete paths.
				deleteCount = sqLiteDatabase.delete(Contract.TABLE_RADARES, selection, selectionArgs);
				break;
			case Contract.SINGLE_ROW_RADARES:
				long radaresId = ContentUris.parseId(uri);
				deleteCount = sqLiteDatabase.delete(Contract.TABLE_RADARES,
						"idRemota=" + radaresId + (!TextUtils.isEmpty(selection) ? " AND (" + selection
								+ ')' : ""), selectionArgs);
				contentResolver.notifyChange(uri, null, false);
				break;
			case Contract.ALLROWS_SHARE_TRIPS:
				// Shared-trip rows use the same two delete paths.
				deleteCount = sqLiteDatabase.delete(Contract.TABLE_SHARE_TRIPS, selection, selectionArgs);
				break;
			case Contract.SINGLE_ROW_SHARE_TRIPS:
				long shareTripsId = ContentUris.parseId(uri);
				deleteCount = sqLiteDatabase.delete(Contract.TABLE_SHARE_TRIPS,
						"idRemota=" + shareTripsId + (!TextUtils.isEmpty(selection) ? " AND (" + selection
								+ ')' : ""), selectionArgs);
				contentResolver.notifyChange(uri, null, false);
				break;
			case Contract.ALLROWS_ESTACIONES:
				// Station rows use the same two delete paths, and they are the last table handled.
				deleteCount = sqLiteDatabase.delete(Contract.TABLE_ESTACIONES, selection, selectionArgs);
				break;
			case Contract.SINGLE_ROW_ESTACIONES:
				long estacionesId = ContentUris.parseId(uri);
				deleteCount = sqLiteDatabase.delete(Contract.TABLE_ESTACIONES,
						"idRemota=" + estacionesId + (!TextUtils.isEmpty(selection) ? " AND (" + selection
								+ ')' : ""), selectionArgs);
				contentResolver.notifyChange(uri, null, false);
				break;
			default:
				// Thrown before the final notification, so an unknown Uri deletes nothing and
				// notifies no one.
				throw new IllegalArgumentException("Elemento gasto desconocido: " + uri);
		}
		// Sent for every matched code, even when deleteCount is 0. Passing false means observers
		// are told of the change without a network sync being requested.
		contentResolver.notifyChange(uri, null, false);
		// Gives the number of rows SQLite removed, which is 0 when the filter matched nothing.
		return deleteCount;
	}

	/**
	 * Maps match codes to MIME types. The "vnd.android.cursor.dir" form marks a Uri for a set of
	 * rows and the "vnd.android.cursor.item" form marks a single row; most strings come from
	 * Contract. Codes without a case throw, so callers cannot get a null type back.
	 */
	@Override
	public String getType(Uri uri) {
		switch (Contract.uriMatcher.match(uri)) {
			case Contract.ALLROWS_TRIPS:
				return Contract.MULTIPLE_MIME_TRIPS;
			case Contract.SINGLE_ROW_TRIPS:
				return Contract.SINGLE_MIME_TRIPS;
			case Contract.ALLROWS_FRIENDS:
				return Contract.MULTIPLE_MIME_FRIENDS;
			case Contract.SINGLE_ROW_FRIENDS:
				return Contract.SINGLE_MIME_FRIENDS;
			case Contract.ALLROWS_FAVORITE_TRIPS:
				return Contract.MULTIPLE_MIME_FAVORITE_TRIPS;
			case Contract.SINGLE_ROW_FAVORITE_TRIPS:
				return Contract.SINGLE_MIME_FAVORITE_TRIPS;
			case Contract.ALLROWS_TRACKING:
				return Contract.MULTIPLE_MIME_TRACKING;
			case Contract.SINGLE_ROW_TRACKING:
				return Contract.SINGLE_MIME_TRACKING;
			case Contract.ALLROWS_REFUELING:
				return Contract.MULTIPLE_MIME_REFUELING;
			case Contract.SINGLE_ROW_REFUELING:
				return Contract.SINGLE_MIME_REFUELING;
			case Contract.ALLROWS_POIS:
				return Contract.MULTIPLE_MIME_POIS;
			case Contract.SINGLE_ROW_POIS:
				return Contract.SINGLE_MIME_POIS;
			case Contract.ALLROWS_ROADS:
				return Contract.MULTIPLE_MIME_ROADS;
			case Contract.SINGLE_ROW_ROADS:
				return Contract.SINGLE_MIME_ROADS;
			case Contract.ALLROWS_RADARES:
				// The radar and shared-trip types are written out here rather than read from
				// Contract. A change to those tables' type strings has to be made in these
				// literals.
				return "vnd.android.cursor.dir/vnd.com.wavydriveradares";
			case Contract.SINGLE_ROW_RADARES:
				return "vnd.android.cursor.item/vnd.com.wavydriveradares";
			case Contract.ALLROWS_SHARE_TRIPS:
				return "vnd.android.cursor.dir/vnd.com.wavydrivesharetrips";
			case Contract.SINGLE_ROW_SHARE_TRIPS:
				return "vnd.android.cursor.item/vnd.com.wavydrivesharetrips";
			case Contract.ALLROWS_ESTACIONES:
				return Contract.MULTIPLE_MIME_ESTACIONES;
			case Contract.SINGLE_ROW_ESTACIONES:
				return Contract.SINGLE_MIME_ESTACIONES;
			default:
				// Rejects every code not listed above with IllegalArgumentException.
				throw new IllegalArgumentException("Tipo de gasto desconocido: " + uri);
		}
	}

	/**
	 * Only whole-table codes insert rows. On success the method returns a Uri built by appending
	 * the new rowid to that table's content Uri from Contract.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Opened once, before the switch, for whichever table case runs.
		SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
		switch (Contract.uriMatcher.match(uri)) {
			case Contract.ALLROWS_TRIPS:
				// The copy constructor gives insert its own ContentValues, so the caller's object
				// is left as it was. A null argument becomes an empty set of values.
				ContentValues contentValues = (values != null) ? new ContentValues(values) : new ContentValues();
				try {
					// SQLiteDatabase.insert returns the new rowid, or -1 when SQLite reports an
					// error. Only a positive id counts as success.
					long tripsUserId = sqLiteDatabase.insert(Contract.TABLE_INFO_TRIPS, null, contentValues);
					if (tripsUserId > 0) {
						// withAppendedId adds the rowid as a final path segment. A rowid of 7
						// turns the trips content Uri into that Uri followed by /7.
						Uri tripsUri = ContentUris.withAppendedId(Contract.CONTENT_TABLE_INFO_TRIPS, tripsUserId);
						// Observers are told about the new row's own Uri rather than the Uri
						// passed in.
						contentResolver.notifyChange(tripsUri, null, false);
						return tripsUri;
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new SQLException("Falla al insertar fila en : " + uri);
				}
				break;
			case Contract.ALLROWS_FRIENDS:
				// Friends inserts reuse the contentValues variable declared in the trips case;
				// switch cases share one scope.
				contentValues = (values != null) ? new ContentValues(values) : new ContentValues();
				try {
					long friendsId = sqLiteDatabase.insert(Contract.TABLE_INFO_FRIENDS, null, contentValues);
					if (friendsId > 0) {
						Uri friendsUri = ContentUris.withAppendedId(Contract.CONTENT_TABLE_INFO_FRIENDS, friendsId);
						contentResolver.notifyChange(friendsUri, null, false);
						return friendsUri;
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new SQLException("Falla al insertar fila en : " + uri);
				}
				break;
			case Contract.ALLROWS_FAVORITE_TRIPS:
				// Favourite trips go through the same copy, insert, notify and return steps.
				contentValues = (values != null) ? new ContentValues(values) : new ContentValues();
				try {
					long favoriteTripsId = sqLiteDatabase.insert(Contract.TABLE_INFO_FAVORITE_TRIPS, null, contentValues);
					if (favoriteTripsId > 0) {
						Uri favoriteTripsUri = ContentUris.withAppendedId(Contract.CONTENT_TABLE_INFO_FAVORITE_TRIPS, favoriteTripsId);
						contentResolver.notifyChange(favoriteTripsUri, null, false);
						return favoriteTripsUri;
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new SQLException("Falla al insertar fila en : " + uri);
				}
				break;
			case Contract.ALLROWS_TRACKING:
				// Tracking rows use the same steps, with the tracking content Uri as the base of
				// the returned Uri.
				contentValues = (values != null) ? new ContentValues(values) : new ContentValues();
				try {
					long tackingTripsId = sqLiteDatabase.insert(Contract.TABLE_INFO_TRACKING, null, contentValues);
					if (tackingTripsId > 0) {
						Uri trackingtUri = ContentUris.withAppendedId(Contract.CONTENT_TABLE_INFO_TRACKING, tackingTripsId);
						contentResolver.notifyChange(trackingtUri, null, false);
						return trackingtUri;
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new SQLException("Falla al insertar fila en : " + uri);
				}
				break;
			case Contract.ALLROWS_TRIPS_OBD:
				// OBD trips reuse the local names from the trips case. This compiles because each
				// try block opens its own scope.
				contentValues = (values != null) ? new ContentValues(values) : new ContentValues();
				try {
					long tripsUserId = sqLiteDatabase.insert(Contract.TABLE_INFO_TRIPS_OBD, null, contentValues);
					if (tripsUserId > 0) {
						Uri tripsUri = ContentUris.withAppendedId(Contract.CONTENT_TABLE_INFO_TRIPS_OBD, tripsUserId);
						contentResolver.notifyChange(tripsUri, null, false);
						return tripsUri;
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new SQLException("Falla al insertar fila en : " + uri);
				}
				break;
			case Contract.ALLROWS_REFUELING:
				// Refuelling inserts follow the same copy, insert, notify and return steps.
				contentValues = (values != null) ? new ContentValues(values) : new ContentValues();
				try {
					long gastoId = sqLiteDatabase.insert(Contract.TABLE_REFUELING, null, contentValues);
					if (gastoId > 0) {
						Uri gastoUri = ContentUris.withAppendedId(Contract.CONTENT_TABLE_REFUELING, gastoId);
						contentResolver.notifyChange(gastoUri, null, false);
						return gastoUri;
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new SQLException("Falla al insertar fila en : " + uri);
				}
				break;
			case Contract.ALLROWS_NOTIFICACIONES:
				// Notification inserts follow the same steps.
				contentValues = (values != null) ? new ContentValues(values) : new ContentValues();
				try {
					long notificacionesId = sqLiteDatabase.insert(Contract.TABLE_NOTIFICACIONES, null, contentValues);
					if (notificacionesId > 0) {
						Uri notificacionesUri = ContentUris.withAppendedId(Contract.CONTENT_TABLE_NOTIFICACIONES, notificacionesId);
						contentResolver.notifyChange(notificacionesUri, null, false);
						return notificacionesUri;
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new SQLException("Falla al insertar fila en : " + uri);
				}
				break;
			case Contract.ALLROWS_POIS:
				// Point-of-interest inserts follow the same steps.
				contentValues = (values != null) ? new ContentValues(values) : new ContentValues();
				try {
					long poisId = sqLiteDatabase.insert(Contract.TABLE_POIS, null, contentValues);
					if (poisId > 0) {
						Uri poisUri = ContentUris.withAppendedId(Contract.CONTENT_TABLE_POIS, poisId);
						contentResolver.notifyChange(poisUri, null, false);
						return poisUri;
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new SQLException("Falla al insertar fila en : " + uri);
				}
				break;
			case Contract.ALLROWS_ROADS:
				// Road inserts follow the same steps.
				contentValues = (values != null) ? new ContentValues(values) : new ContentValues();
				try {
					long roadsId = sqLiteDatabase.insert(Contract.TABLE_ROADS, null, contentValues);
					if (roadsId > 0) {
						Uri roadsUri = ContentUris.withAppendedId(Contract.CONTENT_TABLE_ROADS, roadsId);
						contentResolver.notifyChange(roadsUri, null, false);
						return roadsUri;
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new SQLException("Falla al insertar fila en : " + uri);
				}
				break;
			case Contract.ALLROWS_RADARES:
				// Radar inserts follow the same steps.
				contentValues = (values != null) ? new ContentValues(values) : new ContentValues();
				try {
					long radaresId = sqLiteDatabase.insert(Contract.TABLE_RADARES, null, contentValues);
					if (radaresId > 0) {
						Uri radaresUri = ContentUris.withAppendedId(Contract.CONTENT_TABLE_RADARES, radaresId);
						contentResolver.notifyChange(radaresUri, null, false);
						return radaresUri;
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new SQLException("Falla al insertar fila en : " + uri);
				}
				break;
			case Contract.ALLROWS_SHARE_TRIPS:
				// Shared-trip inserts follow the same steps.
				contentValues = (values != null) ? new ContentValues(values) : new ContentValues();
				try {
					long sharetripsId = sqLiteDatabase.insert(Contract.TABLE_SHARE_TRIPS, null, contentValues);
					if (sharetripsId > 0) {
						Uri sharetripsUri = ContentUris.withAppendedId(Contract.CONTENT_TABLE_SHARE_TRIPS, sharetripsId);
						contentResolver.notifyChange(sharetripsUri, null, false);
						return sharetripsUri;
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new SQLException("Falla al insertar fila en : " + uri);
				}
				break;
			case Contract.ALLROWS_ESTACIONES:
				// Station inserts follow the same steps, and their failure message names the
				// table.
				contentValues = (values != null) ? new ContentValues(values) : new ContentValues();
				try {
					long estacionesId = sqLiteDatabase.insert(Contract.TABLE_ESTACIONES, null, contentValues);
					if (estacionesId > 0) {
						Uri estacionesUri = ContentUris.withAppendedId(Contract.CONTENT_TABLE_ESTACIONES, estacionesId);
						contentResolver.notifyChange(estacionesUri, null, false);
						return estacionesUri;
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new SQLException("Falla al insertar fila en Estaciones: " + uri);
				}
				break;
		}

		// Reached for any code without a case above, such as a single-row Uri. It is also reached
		// when a case's insert returned no positive rowid and control fell out through its break.
		throw new IllegalArgumentException("URI desconocida Insert : " + uri);
	}

	/**
	 * Runs before any other method of the provider. It stores the database helper and the
	 * ContentResolver that every later call relies on. Returning true tells the platform that the
	 * provider loaded.
	 */
	@Override
	public boolean onCreate() {
		// Built from the provider's Context. Operations later obtain their SQLiteDatabase from it
		// through getWritableDatabase.
		database = new ObnoViaDatabase(getContext());
		contentResolver = getContext().getContentResolver();
		return true;
	}

	/**
	 * Reads whole tables only, so a single-row code falls to the default branch. projection,
	 * selection, selectionArgs and sortOrder pass straight to SQLiteDatabase.query, with null
	 * groupBy and having.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Reads use the writable handle too, the same one that insert, update and delete obtain.
		SQLiteDatabase sqLiteDatabase = database .getWritableDatabase();
		// Each case assigns this and the default throws, so the cursor returned is always the one
		// SQLiteDatabase.query produced.
		Cursor cursor = null;
		switch (Contract.uriMatcher.match(uri)) {
			case Contract.ALLROWS_TRIPS:
				cursor = sqLiteDatabase.query(Contract.TABLE_INFO_TRIPS, projection, selection, selectionArgs, null, null, sortOrder);
				// The cursor watches the table's content Uri from Contract, not the request Uri.
				// setNotificationUri registers for descendants, so a notification on that Uri or
				// on a Uri beneath it marks the cursor as changed.
				cursor.setNotificationUri(contentResolver, Contract.CONTENT_TABLE_INFO_TRIPS);
				break;
			case Contract.ALLROWS_FRIENDS:
				cursor = sqLiteDatabase.query(Contract.TABLE_INFO_FRIENDS, projection, selection, selectionArgs, null, null, sortOrder);
				// The friends query follows the same pattern: table query plus a notification Uri
				// for that table.
				cursor.setNotificationUri(contentResolver, Contract.CONTENT_TABLE_INFO_FRIENDS);
				break;
			case Contract.ALLROWS_FAVORITE_TRIPS:
				cursor = sqLiteDatabase.query(Contract.TABLE_INFO_FAVORITE_TRIPS, projection, selection, selectionArgs, null, null, sortOrder);
				cursor.setNotificationUri(contentResolver, Contract.CONTENT_TABLE_INFO_FAVORITE_TRIPS);
				break;
			case Contract.ALLROWS_TRACKING:
				cursor = sqLiteDatabase.query(Contract.TABLE_INFO_TRACKING, projection, selection, selectionArgs, null, null, sortOrder);
				// Tracking cursors watch the tracking content Uri.
				cursor.setNotificationUri(contentResolver, Contract.CONTENT_TABLE_INFO_TRACKING);
				break;
			case Contract.ALLROWS_TRIPS_OBD:
				cursor = sqLiteDatabase.query(Contract.TABLE_INFO_TRIPS_OBD, projection, selection, selectionArgs, null, null, sortOrder);
				cursor.setNotificationUri(contentResolver, Contract.CONTENT_TABLE_INFO_TRIPS_OBD);
				break;
			case Contract.ALLROWS_REFUELING:
				cursor = sqLiteDatabase.query(Contract.TABLE_REFUELING, projection, selection, selectionArgs, null, null, sortOrder);
				// Refuelling cursors watch the refuelling content Uri.
				cursor.setNotificationUri(contentResolver, Contract.CONTENT_TABLE_REFUELING);
				break;
			case Contract.ALLROWS_NOTIFICACIONES:
				cursor = sqLiteDatabase.query(Contract.TABLE_NOTIFICACIONES, projection, selection, selectionArgs, null, null, sortOrder);
				cursor.setNotificationUri(contentResolver, Contract.CONTENT_TABLE_NOTIFICACIONES);
				break;
			case Contract.ALLROWS_POIS:
				cursor = sqLiteDatabase.query(Contract.TABLE_POIS, projection, selection, selectionArgs, null, null, sortOrder);
				// Point-of-interest cursors watch their own table Uri, as do the roads, radar,
				// shared-trip and station cases after them.
				cursor.setNotificationUri(contentResolver, Contract.CONTENT_TABLE_POIS);
				break;
			case Contract.ALLROWS_ROADS:
				cursor = sqLiteDatabase.query(Contract.TABLE_ROADS, projection, selection, selectionArgs, null, null, sortOrder);
				cursor.setNotificationUri(contentResolver, Contract.CONTENT_TABLE_ROADS);
				break;
			case Contract.ALLROWS_RADARES:
				cursor = sqLiteDatabase.query(Contract.TABLE_RADARES, projection, selection, selectionArgs, null, null, sortOrder);
				cursor.setNotificationUri(contentResolver, Contract.CONTENT_TABLE_RADARES);
				break;
			case Contract.ALLROWS_SHARE_TRIPS:
				cursor = sqLiteDatabase.query(Contract.TABLE_SHARE_TRIPS, projection, selection, selectionArgs, null, null, sortOrder);
				cursor.setNotificationUri(contentResolver, Contract.CONTENT_TABLE_SHARE_TRIPS);
				break;
			case Contract.ALLROWS_ESTACIONES:
				cursor = sqLiteDatabase.query(Contract.TABLE_ESTACIONES, projection, selection, selectionArgs, null, null, sortOrder);
				cursor.setNotificationUri(contentResolver, Contract.CONTENT_TABLE_ESTACIONES);
				break;
			default:
				// Unsupported codes throw IllegalArgumentException instead of returning a null
				// cursor.
				throw new IllegalArgumentException("URI no soportada: " + uri);
		}

		return cursor;
	}

	/**
	 * Updates mirror delete. Whole-table codes pass the selection through; single-row codes add an
	 * idRemota filter taken from the Uri path. One notification on the request Uri follows any
	 * matched update.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
		// Every listed case overwrites this and the default throws, so zero is returned only when
		// SQLite updated no rows.
		int updateCount = 0;
		switch (Contract.uriMatcher.match(uri)) {
			case Contract.ALLROWS_TRIPS:
				// SQLiteDatabase.update rejects null or empty values with
				// IllegalArgumentException, so an update needs at least one column.
				updateCount = sqLiteDatabase.update(Contract.TABLE_INFO_TRIPS, values, selection, selectionArgs);
				break;
			case Contract.SINGLE_ROW_TRIPS:
				// The id is the second path segment, not the last one that parseId uses in delete.
				// For a path "trips/42" the segments are ["trips", "42"], giving 42. A non-numeric
				// segment throws NumberFormatException.
				long valuesTripsUserid = Long.parseLong(uri.getPathSegments().get(1));
				// The filter is combined with the caller's selection exactly as in delete. For id
				// 42 with selection "x=?" the clause becomes "idRemota=42 AND (x=?)", and it is
				// just "idRemota=42" when the selection is empty.
				updateCount = sqLiteDatabase.update(Contract.TABLE_INFO_TRIPS, values,
						"idRemota=" + valuesTripsUserid + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
				break;
			case Contract.ALLROWS_FRIENDS:
				updateCount = sqLiteDatabase.update(Contract.TABLE_INFO_FRIENDS, values, selection, selectionArgs);
				break;
			case Contract.SINGLE_ROW_FRIENDS:
				long valuesFriendsUserid = Long.parseLong(uri.getPathSegments().get(1));
				// Friends rows use the same second-segment id and combined filter.
				updateCount = sqLiteDatabase.update(Contract.TABLE_INFO_FRIENDS, values,
						"idRemota=" + valuesFriendsUserid + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
				break;
			case Contract.ALLROWS_FAVORITE_TRIPS:
				updateCount = sqLiteDatabase.update(Contract.TABLE_INFO_FAVORITE_TRIPS, values, selection, selectionArgs);
				break;
			case Contract.SINGLE_ROW_FAVORITE_TRIPS:
				long valuesFavoriteTripsUserid = Long.parseLong(uri.getPathSegments().get(1));
				updateCount = sqLiteDatabase.update(Contract.TABLE_INFO_FAVORITE_TRIPS, values,
						"idRemota=" + valuesFavoriteTripsUserid + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
				break;
			case Contract.ALLROWS_TRACKING:
				updateCount = sqLiteDatabase.update(Contract.TABLE_INFO_TRACKING, values, selection, selectionArgs);
				break;
			case Contract.SINGLE_ROW_TRACKING:
				long valuesTrackingUserid = Long.parseLong(uri.getPathSegments().get(1));
				// Tracking rows use the same second-segment id and combined filter.
				updateCount = sqLiteDatabase.update(Contract.TABLE_INFO_TRACKING, values,
						"idRemota=" + valuesTrackingUserid + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
				break;
			case Contract.ALLROWS_TRIPS_OBD:
				updateCount = sqLiteDatabase.update(Contract.TABLE_INFO_TRIPS_OBD, values, selection, selectionArgs);
				break;
			case Contract.SINGLE_ROW_TRIPS_OBD:
				long valuesTripsOBDUserid = Long.parseLong(uri.getPathSegments().get(1));
				// OBD trip rows use the same second-segment id and combined filter.
				updateCount = sqLiteDatabase.update(Contract.TABLE_INFO_TRIPS_OBD, values,
						"idRemota=" + valuesTripsOBDUserid + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
				break;
			case Contract.ALLROWS_REFUELING:
				updateCount = sqLiteDatabase.update(Contract.TABLE_REFUELING, values, selection, selectionArgs);
				break;
			case Contract.SINGLE_ROW_REFUELING:
				long valuesRefuelingUserid = Long.parseLong(uri.getPathSegments().get(1));
				// Refuelling rows use the same second-segment id and combined filter.
				updateCount = sqLiteDatabase.update(Contract.TABLE_REFUELING, values,
						"idRemota=" + valuesRefuelingUserid + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
				break;
			case Contract.ALLROWS_NOTIFICACIONES:
				updateCount = sqLiteDatabase.update(Contract.TABLE_NOTIFICACIONES, values, selection, selectionArgs);
				break;
			case Contract.SINGLE_ROW_NOTIFICACIONES:
				long valuesNotificacionesUserid = Long.parseLong(uri.getPathSegments().get(1));
				// Notification rows use the same second-segment id and combined filter.
				updateCount = sqLiteDatabase.update(Contract.TABLE_NOTIFICACIONES, values,
						"idRemota=" + valuesNotificacionesUserid + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
				break;
			case Contract.ALLROWS_POIS:
				updateCount = sqLiteDatabase.update(Contract.TABLE_POIS, values, selection, selectionArgs);
				break;
			case Contract.SINGLE_ROW_POIS:
				long valuesPoisUserid = Long.parseLong(uri.getPathSegments().get(1));
				// Point-of-interest rows use the same second-segment id and combined filter.
				updateCount = sqLiteDatabase.update(Contract.TABLE_POIS, values,
						"idRemota=" + valuesPoisUserid + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
				break;
			case Contract.ALLROWS_ROADS:
				updateCount = sqLiteDatabase.update(Contract.TABLE_ROADS, values, selection, selectionArgs);
				break;
			case Contract.SINGLE_ROW_ROADS:
				long valuesRoadsUserid = Long.parseLong(uri.getPathSegments().get(1));
				// Road rows use the same second-segment id and combined filter.
				updateCount = sqLiteDatabase.update(Contract.TABLE_ROADS, values,
						"idRemota=" + valuesRoadsUserid + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
				break;
			case Contract.ALLROWS_RADARES:
				updateCount = sqLiteDatabase.update(Contract.TABLE_RADARES, values, selection, selectionArgs);
				break;
			case Contract.SINGLE_ROW_RADARES:
				long valuesRadaresUserid = Long.parseLong(uri.getPathSegments().get(1));
				// Radar rows use the same second-segment id and combined filter.
				updateCount = sqLiteDatabase.update(Contract.TABLE_RADARES, values,
						"idRemota=" + valuesRadaresUserid + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
				break;
			case Contract.ALLROWS_SHARE_TRIPS:
				updateCount = sqLiteDatabase.update(Contract.TABLE_SHARE_TRIPS, values, selection, selectionArgs);
				break;
			case Contract.SINGLE_ROW_SHARE_TRIPS:
				long valuesShareTripsUserid = Long.parseLong(uri.getPathSegments().get(1));
				// Shared-trip rows use the same second-segment id and combined filter.
				updateCount = sqLiteDatabase.update(Contract.TABLE_SHARE_TRIPS, values,
						"idRemota=" + valuesShareTripsUserid + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
				break;
			case Contract.ALLROWS_ESTACIONES:
				updateCount = sqLiteDatabase.update(Contract.TABLE_ESTACIONES, values, selection, selectionArgs);
				break;
			case Contract.SINGLE_ROW_ESTACIONES:
				long valuesEstacionesUserid = Long.parseLong(uri.getPathSegments().get(1));
				// Station rows use the same second-segment id and combined filter.
				updateCount = sqLiteDatabase.update(Contract.TABLE_ESTACIONES, values,
						"idRemota=" + valuesEstacionesUserid + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
				break;
			default:
				// Unknown codes throw before any row changes or any notification is sent.
				throw new IllegalArgumentException("URI desconocida Update: " + uri);
		}
		// Sent once for every matched update, whether or not any rows changed. It goes to the
		// request Uri as given, without a sync request.
		contentResolver.notifyChange(uri, null, false);
		// Gives the number of rows SQLite changed.
		return updateCount;
	}
}
