package com.sollalin.evulgarisation.GettersAndSetters;

/**
 * A farmers' organisation of the server's reference data.
 */
public class Organisation {
    private int id;
    private String organisationname;
    private String organisationtype;
    private String communityid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrganisationname() {
        return organisationname;
    }

    public void setOrganisationname(String organisationname) {
        this.organisationname = organisationname;
    }

    public String getOrganisationtype() {
        return organisationtype;
    }

    public void setOrganisationtype(String organisationtype) {
        this.organisationtype = organisationtype;
    }

    public String getCommunityid() {
        return communityid;
    }

    public void setCommunityid(String communityid) {
        this.communityid = communityid;
    }
}
