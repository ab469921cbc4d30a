/*
 * Bundles three contact collections: a string-to-string map, a list of UserLocal entries and a
 * list of UserContacts. Each is stored and returned by reference, without copying or checks, and
 * each is null until its setter runs.
 */
package com.app.selmeren.model;

import selmeren.models.UserContacts;

import java.util.LinkedHashMap;
import java.util.List;

public class UniqueDeviceContacts  {

    /**
     * The declared LinkedHashMap type guarantees that iteration follows insertion order for anyone
     * who reads the map.
     */
    private LinkedHashMap<String,String> localcontats;

    private List<UserLocal> deviceContactsArrayList;
    private List<UserContacts> userContactsNewModel;

    public List<UserContacts> getUserContactsNewModel() {
        return userContactsNewModel;
    }

    public void setUserContactsNewModel(List<UserContacts> userContactsNewModel) {
        this.userContactsNewModel = userContactsNewModel;
    }

    public List<UserLocal> getDeviceContactsArrayList() {
        return deviceContactsArrayList;
    }

    public void setDeviceContactsArrayList(List<UserLocal> deviceContactsArrayList) {
        this.deviceContactsArrayList = deviceContactsArrayList;
    }

    public LinkedHashMap<String, String> getLocalcontats() {
        return localcontats;
    }

    public void setLocalcontats(LinkedHashMap<String, String> localcontats) {
        this.localcontats = localcontats;
    }

}
