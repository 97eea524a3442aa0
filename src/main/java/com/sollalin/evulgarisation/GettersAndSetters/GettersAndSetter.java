package com.sollalin.evulgarisation.GettersAndSetters;

/**
 * One row of a farmers list: the farmer's JSON, its profile photo path, its badge colour (#RRGGBB) and
 * the tag of the list that shows it.
 */
public class GettersAndSetter {
    private String jsonString;
    private String profileImage;
    private String color;
    private String from;

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
