/*
 * Callback interface that hands its implementer a List of UserLocal contacts.
 */
package com.app.selmeren.interfaces;

import com.app.selmeren.model.UserLocal;

import java.util.List;

public interface ContactsFetcherListener {
    void fetchContacts(List<UserLocal> finalUserContactList);
}
