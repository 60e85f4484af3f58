/*
 * Holds one submitted talk in public fields; strings default to empty, approved to false and
 * postedTime to zero.
 */
package com.evmetor.fentarex.model;

public class SendPopTalksData {

    public String countryCode = "";
    public String flagImage = "";
    public String mediaId = "";
    public String postedByUid = "";
    public String source = "";
    public String storageFileName = "";
    public String tag = "";
    public String tagId = "";
    public String thumnailImage = "";
    public double postedTime;
    public String description = "";
    public boolean approved = false;

}
