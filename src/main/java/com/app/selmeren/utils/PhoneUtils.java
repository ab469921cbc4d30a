/*
 * Normalises phone numbers with libphonenumber and reads the device contacts provider into
 * de-duplicated contact lists. Both readers query phone rows sorted by display name and strip
 * everything except digits and '+'. They keep numbers of 8 to 20 characters, prefix the caller's
 * country code via formatPhoneNo and rewrite each number as "+CC national" via
 * separatePhoneNumberAndCountryCode. They skip the user's own number and any number already seen.
 * The map keyed by formatted number is what keeps each number once, and it is returned alongside
 * the lists. getAllDirtyContactsFromDevice also writes its list to the local database and builds
 * the models that are uploaded.
 */
package com.app.selmeren.utils;

import selmeren.models.UserContacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.model.UniqueDeviceContacts;
import com.app.selmeren.model.UserLocal;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class PhoneUtils {


    /**
     * An empty default region means parse only accepts numbers in international '+' form and
     * throws NumberParseException otherwise; for example "+4915112345678" becomes "+49
     * 15112345678".
     */
    public static String separatePhoneNumberAndCountryCode(String phoneNo) throws NumberParseException {

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber numberProto = phoneUtil.parse(phoneNo, "");
        String countryCode = "+" + numberProto.getCountryCode();
        // The national number is a long, so concatenating it with "" gives plain decimal digits
        // with no separators.
        String nationalNumber = numberProto.getNationalNumber()+"";

        return countryCode + " " + nationalNumber;
    }

    /**
     * Parses the number the same way as the method above, but the result is only the national
     * digits followed by a fixed domain suffix; the country code is not part of it.
     */
    public static String clubPhoneNumberAndCountryCode(String phoneNo) throws NumberParseException {

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber numberProto = phoneUtil.parse(phoneNo, "");
        String countryCode = "+" + numberProto.getCountryCode();
        String nationalNumber = numberProto.getNationalNumber()+"";

        return nationalNumber +"@messenger.example";
    }

    /**
     * The own number is expected in "+CC national" form, and the text before its first space is
     * taken as the country code. For example, number "01512345" with own number "+49 1701234"
     * becomes "1512345" and then "+491512345". A number that already starts with '+' keeps its
     * digits. An empty own number, or any exception, returns "".
     */
    public static String formatPhoneNo(String number, String myPhoneNumber)
    {
        try {
            // A null own number throws here and is caught below, which also gives "".
            if (!myPhoneNumber.equals("")) {

                String countryCode = myPhoneNumber.split(" ")[0];

                if(number.startsWith("0"))
                {
                    number = number.substring(1);
                }

                if(!number.startsWith("+"))
                {
                    number = countryCode + number;
                }
            } else {
                number = "";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            number = "";
        }
        return number;
    }

    /**
     * Same pipeline as getAllContactsFromDevice, but it also reads each row's VERSION and builds a
     * UserContacts upload model next to each local record. It then stores the local records
     * through DatabaseHandler.insertNonSelmerenContacts and returns all three collections.
     */
    public static UniqueDeviceContacts getAllDirtyContactsFromDevice(Context context, String mobileNo, long myUserId)
    {
        DatabaseHandler databaseHandler = DatabaseHandler.getInstance(context);
        List<UserLocal> deviceContactsArrayList = new LinkedList<>();
        List<UserContacts> contactsListsend = new ArrayList<>();
        LinkedHashMap<String,String> localcontats = new LinkedHashMap<String, String>();
        // The device serial is used only in the filter below.
        String myId = CommonUtils.getDeviceSerialNo(context);
        String [] PROJECTION = new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,ContactsContract.RawContacts.VERSION};
        // From API 18 the Contactables URI is queried, and below that the Phone URI; both use the
        // same projection and sort by display name.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? ContactsContract.CommonDataKinds.Contactables.CONTENT_URI : ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, PROJECTION, null, null, "display_name ASC ");
        if (cursor != null) {
            try{
                while (cursor.moveToNext()) {
                    UserLocal userContacts = new UserLocal();
                    String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    String phonenumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String version = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.VERSION));

                    // For example "(030) 123-4567" becomes "0301234567", which passes the length
                    // check with 10 characters.
                    phonenumber = phonenumber.replaceAll("[^0-9+]","");
                    // Keeps lengths from 8 to 20 inclusive.
                    if(!(phonenumber.length() < 8 || phonenumber.length() > 20)) {
                        // If the own number is empty this yields "", and parsing "" then throws
                        // NumberParseException, so the row is skipped.
                        phonenumber = formatPhoneNo(phonenumber, mobileNo);
                        try {
                            phonenumber = separatePhoneNumberAndCountryCode(phonenumber);
                            // This comparison works only if the own number is stored in the same
                            // "+CC national" form that separatePhoneNumberAndCountryCode produces.
                            if (!phonenumber.equalsIgnoreCase(mobileNo)) {
                                // The first row for a number wins. Because rows arrive sorted by
                                // name, the alphabetically first contact name is kept and later
                                // rows with that number are dropped.
                                if (!localcontats.containsKey(phonenumber)) {
                                    localcontats.put(phonenumber, contactName);

                                    userContacts.setUserID(-1);
                                    userContacts.setName(contactName);
                                    userContacts.setPhone(phonenumber);
                                    userContacts.setMyContact(true);
                                    // String.valueOf on a null version string gives the text
                                    // "null".
                                    userContacts.setUpdatedContactVersion(String.valueOf(version));
                                    userContacts.setContactVersion(String.valueOf(version));
                                    userContacts.setIsContactUpdated(String.valueOf(0));

                                    // new model send to server
                                    UserContacts contacts = new UserContacts();
                                    contacts.setUserid(myUserId);
                                    contacts.setPhone1(phonenumber);
                                    contacts.setName(contactName);
                                    contacts.setEmail1("");
                                    contacts.setPic("");

                                    // These users and this device only sync contacts whose name contains "selmeren".
                                    if(myUserId == 19593 || myUserId == 25139 || myId.equals("f6c2c612")){
                                        if (contactName.toLowerCase().contains("selmeren")) {
                                            deviceContactsArrayList.add(userContacts);
                                            contactsListsend.add(contacts);
                                        }
                                    }else{
                                        deviceContactsArrayList.add(userContacts);
                                        contactsListsend.add(contacts);
                                    }
                                }

                            }
                        } catch (NumberParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // This runs only after the whole cursor is read. An exception inside the loop,
                // such as a null number at replaceAll, skips the insert, but the partial lists are
                // still returned.
                databaseHandler.insertNonSelmerenContacts(deviceContactsArrayList);
            }catch (Exception ex){
                ex.printStackTrace();
            }finally {
                cursor.close();
            }
        }

        // If the query returned no cursor, all three collections are empty.
        UniqueDeviceContacts deviceContacts = new UniqueDeviceContacts();
        deviceContacts.setDeviceContactsArrayList(deviceContactsArrayList);
        deviceContacts.setUserContactsNewModel(contactsListsend);
        deviceContacts.setLocalcontats(localcontats);
        return deviceContacts;
    }


    /**
     * Reads and filters the same way as getAllDirtyContactsFromDevice, but without the version
     * column, the database write or the upload models. The returned object gets only the local
     * list and the number-to-name map.
     */
    public static UniqueDeviceContacts getAllContactsFromDevice(Context context, String mobileNo) {

        List<UserLocal> deviceContactsArrayList = new LinkedList<>();
        LinkedHashMap<String,String> localcontats = new LinkedHashMap<String, String>();

        String [] PROJECTION = new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? ContactsContract.CommonDataKinds.Contactables.CONTENT_URI : ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, PROJECTION, null, null, "display_name ASC ");
        if (cursor != null) {
            try{
                while (cursor.moveToNext()) {

                    UserLocal userContacts = new UserLocal();
                    String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String phonenumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    phonenumber = phonenumber.replaceAll("[^0-9+]","");
                    if(!(phonenumber.length() < 8 || phonenumber.length() > 20)) {
                        phonenumber = formatPhoneNo(phonenumber, mobileNo);
                        try {
                            phonenumber = separatePhoneNumberAndCountryCode(phonenumber);
                            if (!phonenumber.equalsIgnoreCase(mobileNo)) {
                                if (!localcontats.containsKey(phonenumber)) {
                                    localcontats.put(phonenumber, contactName);

                                    userContacts.setUserID(-1);
                                    userContacts.setName(contactName);
                                    userContacts.setPhone(phonenumber);
                                    userContacts.setMyContact(true);
                                    deviceContactsArrayList.add(userContacts);
                                }

                            }
                        } catch (NumberParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }finally {
                cursor.close();
            }
        }
        UniqueDeviceContacts deviceContacts = new UniqueDeviceContacts();
        deviceContacts.setDeviceContactsArrayList(deviceContactsArrayList);
        deviceContacts.setLocalcontats(localcontats);
        return deviceContacts;
    }
}
