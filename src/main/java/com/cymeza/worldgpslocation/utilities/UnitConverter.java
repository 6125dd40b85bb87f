/*
 * Stateless static methods that divide a length in metres by each unit's size in metres; 1609.344
 * m gives 1 mile and 5 m about 16.4 feet.
 */
package com.cymeza.worldgpslocation.utilities;

/**
 * Length conversions for the map scale and the GPS accuracy text.
 */
public class UnitConverter {

    private UnitConverter() {
    }

    public static double meterToKm(double meters) {
        return meters / 1000;
    }

    /**
     * One international mile is 1609.344 m.
     */
    public static double meterToMiles(double meters) {
        return meters / 1609.344;
    }

    /**
     * One international foot is 0.3048 m.
     */
    public static double meterToFeet(double meters) {
        return meters / 0.3048;
    }
}
