package com.sollalin.evulgarisation.GettersAndSetters;

/**
 * A locality with its commune, district and region, as the server's regions answer lists them.
 */
public class Region {
    private int id;
    private String name;
    private String commune;
    private String district;
    private String region;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCommune() {
        return commune;
    }

    public String getDistrict() {
        return district;
    }

    public String getRegion() {
        return region;
    }
}
