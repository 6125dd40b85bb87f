/*
 * Static formatters turn a signed degree value into text for each notation. The angular ones round
 * the absolute value once to a whole count of their smallest unit and split that count with
 * integer division, while the sign becomes a hemisphere letter. utmFromLatLon and mgrsFromLatLon
 * share utm(), a series expansion of the transverse Mercator projection that also picks the zone,
 * and band() for the latitude letter. MGRS then takes its 100 km square letters from the UTM
 * easting and northing.
 */
package com.cymeza.worldgpslocation.utilities;

import java.util.Locale;

/**
 * Formats WGS84 latitudes and longitudes in the notations of the coordinate rows. The boolean
 * argument tells a latitude (N/S) from a longitude (E/W).
 */
public class CoordinateConverter {

    private CoordinateConverter() {
    }

    /**
     * A and F are the WGS84 semi-major axis in metres and the flattening; K0 is the UTM scale
     * factor on the central meridian.
     */
    private static final double A = 6378137;
    private static final double F = 1 / 298.257223563;
    private static final double K0 = 0.9996;
    /**
     * X appears twice, at indexes 19 and 20, so the last band spans 72° to 84°.
     */
    private static final String BANDS = "CDEFGHJKLMNPQRSTUVWXX";
    private static final String[] COLUMN_SETS = {"ABCDEFGH", "JKLMNPQR", "STUVWXYZ"};
    private static final String ROWS = "ABCDEFGHJKLMNPQRSTUV";

    /**
     * Signed decimal degrees, for example -33.85680.
     */
    public static String decDegs(double value) {
        return String.format(Locale.US, "%.5f", value);
    }

    /**
     * Six decimals and the hemisphere, for example 33.856800° S.
     */
    public static String decDegsMicro(double value, boolean isLatitude) {
        return String.format(Locale.US, "%.6f° %c", Math.abs(value), hemisphere(value, isLatitude));
    }

    /**
     * Degrees and decimal minutes, for example 33° 51.4080' S.
     */
    public static String decMins(double value, boolean isLatitude) {
        // Rounding the whole value first means a value just under a whole degree becomes the next
        // degree rather than 60.0000'; 33.8568 gives 20314080, which splits into 33° and 514080 /
        // 10000 = 51.4080'.
        long tenThousandths = Math.round(Math.abs(value) * 600000);
        return String.format(Locale.US, "%d° %.4f' %c", tenThousandths / 600000,
                tenThousandths % 600000 / 10000.0, hemisphere(value, isLatitude));
    }

    /**
     * Degrees, minutes and whole seconds, for example 33° 51' 24" S.
     */
    public static String degMinSecs(double value, boolean isLatitude) {
        // 33.8568 × 3600 = 121884.48 rounds to 121884, which splits into 33°, 3084 / 60 = 51' and
        // 24"; 59.99999 becomes 60° 0' 0", never 59' 60".
        long seconds = Math.round(Math.abs(value) * 3600);
        return String.format(Locale.US, "%d° %d' %d\" %c", seconds / 3600, seconds % 3600 / 60,
                seconds % 60, hemisphere(value, isLatitude));
    }

    /**
     * Degrees, minutes and seconds with two decimals, for example 33° 51' 24.48" S.
     */
    public static String decMinSecs(double value, boolean isLatitude) {
        // Counts hundredths of a second: 33.8568 gives 12188448, which splits into 33°, 308448 /
        // 6000 = 51' and 2448 / 100 = 24.48".
        long hundredths = Math.round(Math.abs(value) * 360000);
        return String.format(Locale.US, "%d° %d' %.2f\" %c", hundredths / 360000, hundredths % 360000 / 6000,
                hundredths % 6000 / 100.0, hemisphere(value, isLatitude));
    }

    /**
     * Zone, latitude band, easting and northing in metres, for example 56H 334900 6252288.
     */
    public static String utmFromLatLon(double lat, double lon) {
        double[] utm = utm(lat, lon);
        // The casts truncate both metre values toward zero; they do not round.
        return String.format(Locale.US, "%d%c %d %d", (int) utm[0], band(lat), (long) utm[1], (long) utm[2]);
    }

    /**
     * Zone, band, 100 km square and the position in it to 1 m, for example 56H LH 34900 52288.
     */
    public static String mgrsFromLatLon(double lat, double lon) {
        double[] utm = utm(lat, lon);
        int zone = (int) utm[0];
        long easting = (long) utm[1];
        long northing = (long) utm[2];
        // The column letters repeat every three zones and the row letters are shifted by five in
        // even zones.
        char column = COLUMN_SETS[(zone - 1) % 3].charAt((int) (easting / 100000) - 1);
        // For zone 56, (56 - 1) % 3 = 1 picks JKLMNPQR, and easting 334900 gives index 3 - 1 = 2,
        // which is L; charAt throws unless the easting lies between 100000 and 899999. For the
        // row, northing 6252288 gives 62, plus 5 for even zone 56 makes 67, and 67 % 20 = 7 gives
        // H.
        char row = ROWS.charAt((int) ((northing / 100000 + (zone % 2 == 0 ? 5 : 0)) % 20));
        return String.format(Locale.US, "%d%c %c%c %05d %05d", zone, band(lat), column, row,
                easting % 100000, northing % 100000);
    }

    private static char hemisphere(double value, boolean isLatitude) {
        if (isLatitude) {
            // Zero counts as N for a latitude and as E for a longitude.
            return value < 0 ? 'S' : 'N';
        }
        return value < 0 ? 'W' : 'E';
    }

    /**
     * The 8° latitude bands from C at 80° S to X, which reaches 84° N.
     */
    private static char band(double lat) {
        // -33.8568 gives floor(46.1432 / 8) = 5, which is H; the clamp returns C south of 80° S
        // and X north of 84° N.
        int index = (int) Math.floor((lat + 80) / 8);
        return BANDS.charAt(Math.max(0, Math.min(BANDS.length() - 1, index)));
    }

    /**
     * Transverse Mercator projection on the WGS84 ellipsoid, with the zone exceptions of Norway
     * and Svalbard. Returns zone, easting and northing (10,000 km false northing in the south).
     */
    private static double[] utm(double lat, double lon) {
        // Zones are six degrees wide and counted from 180° W: 151.2153 gives floor(331.2153 / 6) =
        // 55, which is zone 56; the % 60 sends longitude 180 back to zone 1.
        int zone = (int) Math.floor((lon + 180) / 6) % 60 + 1;
        // Southern Norway's zone 32 is widened west to 3° E, and between 72° and 84° N, from 0° to
        // 42° E, only the odd zones 31, 33, 35 and 37 are used.
        if (lat >= 56 && lat < 64 && lon >= 3 && lon < 12) {
            zone = 32;
        } else if (lat >= 72 && lat < 84 && lon >= 0 && lon < 42) {
            zone = lon < 9 ? 31 : lon < 21 ? 33 : lon < 33 ? 35 : 37;
        }
        double e2 = F * (2 - F);
        double ep2 = e2 / (1 - e2);
        double phi = Math.toRadians(lat);
        double sin = Math.sin(phi);
        double cos = Math.cos(phi);
        double n = A / Math.sqrt(1 - e2 * sin * sin);
        double t = Math.tan(phi) * Math.tan(phi);
        double c = ep2 * cos * cos;
        // a is the longitude's offset from the zone's central meridian, zone × 6 − 183 (153° for
        // zone 56), in radians and scaled by cos φ.
        double a = cos * Math.toRadians(lon - (zone * 6 - 183));
        double m = A * ((1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256) * phi
                - (3 * e2 / 8 + 3 * e2 * e2 / 32 + 45 * e2 * e2 * e2 / 1024) * Math.sin(2 * phi)
                + (15 * e2 * e2 / 256 + 45 * e2 * e2 * e2 / 1024) * Math.sin(4 * phi)
                - (35 * e2 * e2 * e2 / 3072) * Math.sin(6 * phi));
        // The 500000 m false easting keeps every easting in the zone positive.
        double easting = K0 * n * (a + (1 - t + c) * Math.pow(a, 3) / 6
                + (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(a, 5) / 120) + 500000;
        double northing = K0 * (m + n * Math.tan(phi) * (a * a / 2
                + (5 - t + 9 * c + 4 * c * c) * Math.pow(a, 4) / 24
                + (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(a, 6) / 720));
        if (lat < 0) {
            northing += 10000000;
        }
        return new double[]{zone, easting, northing};
    }
}
