/*
 * Holds one chosen piece of equipment, with the picker's fields and a separate id and count as
 * ints. It has private fields behind getters and setters; subsidyrequired has a setter only.
 */
package com.sollalin.evulgarisation.GettersAndSetters;

/**
 * A farmer's piece of equipment: as chosen in the form (comodityid, comodityfarmsize = count) and as the
 * server takes it (equipmentid, equipmentcount).
 */
public class Equipment {
    private String name;
    private String category;
    /**
     * CommodityList copies the item's server id here.
     */
    private int comodityid;
    /**
     * Holds the count as trimmed text, not as a number.
     */
    private String comodityfarmsize;
    private boolean selected;
    private boolean subsidyrequired;
    private String subsidydirectorate;
    /**
     * Not filled by CommodityList, so it stays 0 in the JSON that CommodityList returns; the same
     * holds for equipmentcount.
     */
    private int equipmentid;
    private int equipmentcount;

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

    public void setSubsidyrequired(boolean subsidyrequired) {
        this.subsidyrequired = subsidyrequired;
    }

    public String getSubsidydirectorate() {
        return subsidydirectorate;
    }

    public void setSubsidydirectorate(String subsidydirectorate) {
        this.subsidydirectorate = subsidydirectorate;
    }

    public int getEquipmentid() {
        return equipmentid;
    }

    public void setEquipmentid(int equipmentid) {
        this.equipmentid = equipmentid;
    }

    public int getEquipmentcount() {
        return equipmentcount;
    }

    public void setEquipmentcount(int equipmentcount) {
        this.equipmentcount = equipmentcount;
    }
}
