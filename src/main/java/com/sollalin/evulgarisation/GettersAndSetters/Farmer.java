/*
 * Holds one farmer: identity, contact, organisation, identity-document, location and photo fields,
 * plus the lists of chosen commodities and equipment. Every field is private and has a getter and
 * a setter, except localid, which has only a setter.
 */
package com.sollalin.evulgarisation.GettersAndSetters;

import java.util.List;

/**
 * A farmer of an exploitation, stored as JSON in the farmers table and sent to the server.
 */
public class Farmer {
    private int id;
    /**
     * A long, unlike the int id; since it has no getter, its value can only be read back through
     * the field itself, for example by reflection-based serialisation.
     */
    private long localid;
    /**
     * An int, while FarmerList carries exploitation ids as longs.
     */
    private int exploitationid;
    private int agentid;
    private String surname;
    private String othernames;
    private String gender;
    /**
     * Kept as text, like phoneNo, so nothing here checks that it is numeric.
     */
    private String age;
    private String phoneNo;
    private String maritalstatus;
    private String educationlevel;
    private String farmerPosition;
    private String organisationMembership;
    private String orgStatus;
    private String orgType;
    private String orgName;
    private String supplyMode;
    private String idType;
    private String idNumber;
    /**
     * The coordinates are held in a single string rather than as separate numbers.
     */
    private String gpsCoordinate;
    /**
     * Photo locations are held as strings; nothing here checks that the files exist.
     */
    private String imageurl;
    private String idcardImageUrl;
    /**
     * Commodity is the element type of the JSON that both CommodityList (in commodities mode) and
     * OfficeCommodityList return, so either result parses into this list type.
     */
    private List<Commodity> commodities;
    /**
     * Matches the JSON that CommodityList returns in equipment mode: objects with comodityid,
     * name, category, a trimmed count and selected set to true.
     */
    private List<Equipment> equipments;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLocalid(long localid) {
        this.localid = localid;
    }

    public int getExploitationid() {
        return exploitationid;
    }

    public void setExploitationid(int exploitationid) {
        this.exploitationid = exploitationid;
    }

    public int getAgentid() {
        return agentid;
    }

    public void setAgentid(int agentid) {
        this.agentid = agentid;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getOthernames() {
        return othernames;
    }

    public void setOthernames(String othernames) {
        this.othernames = othernames;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getMaritalstatus() {
        return maritalstatus;
    }

    public void setMaritalstatus(String maritalstatus) {
        this.maritalstatus = maritalstatus;
    }

    public String getEducationlevel() {
        return educationlevel;
    }

    public void setEducationlevel(String educationlevel) {
        this.educationlevel = educationlevel;
    }

    public String getFarmerPosition() {
        return farmerPosition;
    }

    public void setFarmerPosition(String farmerPosition) {
        this.farmerPosition = farmerPosition;
    }

    public String getOrganisationMembership() {
        return organisationMembership;
    }

    public void setOrganisationMembership(String organisationMembership) {
        this.organisationMembership = organisationMembership;
    }

    public String getOrgStatus() {
        return orgStatus;
    }

    public void setOrgStatus(String orgStatus) {
        this.orgStatus = orgStatus;
    }

    public String getOrgType() {
        return orgType;
    }

    public void setOrgType(String orgType) {
        this.orgType = orgType;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getSupplyMode() {
        return supplyMode;
    }

    public void setSupplyMode(String supplyMode) {
        this.supplyMode = supplyMode;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getGpsCoordinate() {
        return gpsCoordinate;
    }

    public void setGpsCoordinate(String gpsCoordinate) {
        this.gpsCoordinate = gpsCoordinate;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getIdcardImageUrl() {
        return idcardImageUrl;
    }

    public void setIdcardImageUrl(String idcardImageUrl) {
        this.idcardImageUrl = idcardImageUrl;
    }

    public List<Commodity> getCommodities() {
        return commodities;
    }

    public void setCommodities(List<Commodity> commodities) {
        this.commodities = commodities;
    }

    public List<Equipment> getEquipments() {
        return equipments;
    }

    public void setEquipments(List<Equipment> equipments) {
        this.equipments = equipments;
    }
}
