// Stand-in for the vendored OBD-II reader (com.sohrab:obd-reader is not served; the reader is a
// Bluetooth device): the figures of the trip as the reader has read them.
package com.obnovia.external.obdReader.trip;

import android.content.Context;
import android.os.SystemClock;

/**
 * One record per process, filled by the commands the service runs. Speed in km/h, distance in
 * km (from the speeds read and the time between readings), durations in minutes. Each fault code
 * is followed by a line break, as the reader's trouble-code commands give them. The stand-in reads
 * no fuel figures: consumption, cost and CO2 stay 0.
 */
public class TripRecord {

    private static TripRecord instance;

    private Integer speed = 0;
    private Integer speedMax = 0;
    private String engineRpm;
    private Integer engineRpmMax = 0;
    private float mDistanceTravel;
    private float drivingDuration;
    private float idlingDuration;
    private int mRapidAccTimes;
    private int mRapidDeclTimes;
    private String mFaultCodes = "";
    private long lastReading;

    public static TripRecord getTripRecode(Context context) {
        if (instance == null)
            instance = new TripRecord();
        return instance;
    }

    public void setSpeed(int newSpeed) {
        long now = SystemClock.elapsedRealtime();
        if (lastReading != 0) {
            float minutes = (now - lastReading) / 60000f;
            mDistanceTravel += speed * minutes / 60f;
            if (speed > 0)
                drivingDuration += minutes;
            else
                idlingDuration += minutes;
            // More than 15 km/h between two readings counts as a rapid change.
            if (newSpeed - speed > 15)
                mRapidAccTimes++;
            else if (speed - newSpeed > 15)
                mRapidDeclTimes++;
        }
        lastReading = now;
        speed = newSpeed;
        speedMax = Math.max(speedMax, newSpeed);
    }

    public void setEngineRpm(int rpm) {
        engineRpm = String.valueOf(rpm);
        engineRpmMax = Math.max(engineRpmMax, rpm);
    }

    public void addFaultCodes(String codes) {
        for (String code : codes.split("[,\\s]+")) {
            if (!code.isEmpty() && !mFaultCodes.contains(code))
                mFaultCodes += code + "\n";
        }
    }

    public Integer getSpeed() {
        return speed;
    }

    public Integer getSpeedMax() {
        return speedMax;
    }

    public String getEngineRpm() {
        return engineRpm;
    }

    public Integer getEngineRpmMax() {
        return engineRpmMax;
    }

    public float getmDistanceTravel() {
        return mDistanceTravel;
    }

    public float getDrivingDuration() {
        return drivingDuration;
    }

    public float getIdlingDuration() {
        return idlingDuration;
    }

    public int getmRapidAccTimes() {
        return mRapidAccTimes;
    }

    public int getmRapidDeclTimes() {
        return mRapidDeclTimes;
    }

    public String getmFaultCodes() {
        return mFaultCodes;
    }

    public float getmDrivingFuelConsumption() {
        return 0f;
    }

    public float getmIdlingFuelConsumption() {
        return 0f;
    }

    public float getmGasCost() {
        return 0f;
    }

    public double calculateCO2FromConsumption() {
        return 0d;
    }
}
