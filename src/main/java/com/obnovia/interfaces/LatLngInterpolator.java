package com.obnovia.interfaces;

import com.google.android.gms.maps.model.LatLng;

/**
 * The interface Lat lng interpolator.
 */
public interface LatLngInterpolator{

    /**
     * Interpolates between 2 geo-locations
     *
     * @param fraction is value between 0 and 1.0 and represents percentage between
     *                 start and end
     * @param a        is starting position
     * @param b        is ending position
     * @return an interpolation between a and b
     */
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /**
     * A LatLngInterpolator that performs a linear interpolation between geo-positions,
     * taking the shortest path across the 180th meridian.
     */
    class LinearFixed implements LatLngInterpolator{

        /**
         * Longitudes are unwrapped across the antimeridian, but latitude is plain linear. Example:
         * a.lng=170, b.lng=-170 gives delta -340, which becomes +20, so fraction 0.5 yields 180
         * instead of 0.
         */
        @Override
        public LatLng interpolate(float fraction,
                                  LatLng a,
                                  LatLng b){
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;
            // Take the shortest path across the 180th meridian.
            if(Math.abs(lngDelta) > 180){
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            // This sum can go past 180; the LatLng constructor wraps longitude back into range.
            double lng = lngDelta * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }

    /**
     * A LatLngInterpolator that interpolates along the great circle between geo-positions.
     */
    class Spherical implements LatLngInterpolator{

        // Angular distance (in radians) between two points given in radians (haversine formula).
        public final double angularDistance(double lat1, double lng1, double lat2, double lng2){
            // Inputs here are radians, not degrees; interpolate converts before calling.
            double q1 = Math.sin((lat1 - lat2) / 2.0);
            double q2 = Math.sin((lng1 - lng2) / 2.0);
            return 2 * Math.asin(Math.sqrt(q1 * q1 + Math.cos(lat1) * Math.cos(lat2) * q2 * q2));
        }

        @Override
        public LatLng interpolate(float t, LatLng from, LatLng to){
            double aLat = Math.toRadians(from.latitude);
            double aLng = Math.toRadians(from.longitude);
            double bLat = Math.toRadians(to.latitude);
            double bLng = Math.toRadians(to.longitude);

            double cosLatA = Math.cos(aLat);
            double cosLatB = Math.cos(bLat);
            double cosLngA = Math.cos(aLng);
            double cosLngB = Math.cos(bLng);
            double sinLngA = Math.sin(aLng);
            double sinLngB = Math.sin(bLng);

            // This is the central angle used as the slerp span; the result is in radians.
            double angularDistance = angularDistance(aLat, aLng, bLat, bLng);
            double sinDistance = Math.sin(angularDistance);

            // The sine is near zero both for coincident and for antipodal points. Both cases
            // return the start point, since the weights below would divide by about zero.
            if(sinDistance < 1.0E-6){
                return from;
            }

            // These are the spherical-linear weights. At t=0 A=1 and B=0, and at t=1 the reverse,
            // so the ends return the inputs.
            double A = Math.sin(((1 - t) * angularDistance)) / sinDistance;
            double B = Math.sin((t * angularDistance)) / sinDistance;

            // Both points are mapped to unit-sphere Cartesian coordinates and blended with the
            // weights.
            double latX = A * cosLatA * cosLngA + B * cosLatB * cosLngB;
            double latY = A * cosLatA * sinLngA + B * cosLatB * sinLngB;
            double latZ = A * Math.sin(aLat) + B * Math.sin(bLat);

            // This recovers latitude from the blended vector, and line 235 recovers longitude,
            // both back in degrees.
            double angle = Math.atan2(latZ, Math.sqrt(latX * latX + latY * latY));
            double lng = Math.atan2(latY, latX);
            return new LatLng(Math.toDegrees(angle), Math.toDegrees(lng));
        }
    }

    /**
     * A simple LatLngInterpolator that performs a naive linear interpolation between geo-positions.
     */
    class Linear implements LatLngInterpolator{

        /**
         * This takes the raw longitude difference, so 170 to -170 sweeps 340 degrees the long way.
         */
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b){
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lng = (b.longitude - a.longitude) * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }
}
