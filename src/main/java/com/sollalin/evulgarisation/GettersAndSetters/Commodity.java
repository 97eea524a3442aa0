/*
 * Holds one commodity, either as a reference item read from the database or as a farmer's chosen
 * entry. It has private fields with a getter and setter for each.
 */
package com.sollalin.evulgarisation.GettersAndSetters;

/**
 * A commodity of the server's reference data, and a farmer's chosen commodity (comodityid = server id,
 * comodityfarmsize = size in hectares; office, zone and registration number for display-in-zone ones).
 */
public class Commodity {
    /**
     * A separate field from comodityid; the pickers in this package match and return entries by
     * comodityid.
     */
    private int id;
    private String name;
    private String category;
    /**
     * Set to 1 for entries added in OfficeCommodityList.
     */
    private int displayInZone;
    private int comodityid;
    /**
     * Kept as text, exactly as typed; the pickers check only that it is not blank after trimming,
     * and trim it on save.
     */
    private String comodityfarmsize;
    /**
     * Drives the row's checkbox in CommodityList; every returned entry has it set to true.
     */
    private boolean selected;
    private String subsidydirectorate;
    /**
     * Office, zone and registration number are filled only for the display-in-zone entries made by
     * OfficeCommodityList.
     */
    private String office;
    private String zone;
    private String registrationNumber;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getDisplayInZone() {
        return displayInZone;
    }

    public void setDisplayInZone(int displayInZone) {
        this.displayInZone = displayInZone;
    }

    public int getComodityid() {
        return comodityid;
    }

    public void setComodityid(int comodityid) {
        this.comodityid = comodityid;
    }

    public String getComodityfarmsize() {
        return comodityfarmsize;
    }

    public void setComodityfarmsize(String comodityfarmsize) {
        this.comodityfarmsize = comodityfarmsize;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getSubsidydirectorate() {
        return subsidydirectorate;
    }

    public void setSubsidydirectorate(String subsidydirectorate) {
        this.subsidydirectorate = subsidydirectorate;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public void setRegistrationNumber(String registrationNumber) {
        this.registrationNumber = registrationNumber;
    }
}
