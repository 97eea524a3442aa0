/*
 * Holds a farmers' organisation's id, name, type and community id. It has getters but no setters
 * or constructor, so its private fields can only be filled by reflection, as Gson parsing does.
 */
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

    public String getOrganisationname() {
        return organisationname;
    }

    public String getOrganisationtype() {
        return organisationtype;
    }

    public String getCommunityid() {
        return communityid;
    }
}
