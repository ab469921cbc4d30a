/*
 * Robolectric tests in which a freshly made sender shares a nearby place or a picked phone
 * contact, and the receiver then checks the stored message, its chat row and the intents that
 * tapping the row starts. setUp resets the process and installs the device providers before it
 * creates users, so each test builds its data on that reset state. Each test signs in the sender,
 * drives the attach flow in ChatListActivity1 and waits with awaitSent. It then reads the message
 * through receive and opens the receiver's chat to check what is drawn and which activity a tap
 * starts.
 */
package com.app.selmeren.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.TestHost;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.activities.CustomMapActivity;
import com.app.selmeren.model.ChatContact;
import com.app.selmeren.model.ChatLocation;
import com.app.selmeren.model.ChatListItems;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Locale;

/** Messages without a file: a place picked on CustomMapActivity and a contact from the device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {TestHost.RecordingJobScheduler.class, DeviceProviders.DeviceGeocoder.class})
public class PlaceAndContactTest {

    // Sender and receiver records from MediaChat.newUser; each test signs in as a, messages b,
    // then reads on b's side.
    private JSONObject a;
    private JSONObject b;

    @Before
    public void setUp() throws Exception {
        // Reset and install come first so the users and the PLACES list are built on fresh state.
        TestHost.newProcess();
        DeviceProviders.install();
        a = MediaChat.newUser("Asha");
        b = MediaChat.newUser("Bala");
    }

    @Test
    public void nearbyPlaceIsSentAndOpensTheMapOnTheOtherSide() throws Exception {
        MediaChat.signIn(a);
        // The device knows where it is and what is around.
        Context context = RuntimeEnvironment.getApplication();
        // A GPS fix at 12.971599, 77.594566 with the provider enabled; the map must later print it
        // as "lat, lng" with the six decimals kept.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.971599);
        here.setLongitude(77.594566);
        here.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address park = new Address(Locale.US);
        park.setFeatureName("Cubbon Park");
        park.setAddressLine(0, "Kasturba Road, Bengaluru");
        park.setLatitude(12.976347);
        park.setLongitude(77.592928);
        // The place is added to the list read by the DeviceGeocoder shadow set in @Config, so the
        // map's nearby list has exactly one row; the park's own coordinates, not the device's, end
        // up in the receiver's geo URI.
        DeviceProviders.PLACES.add(park);

        ChatListActivity1 chat = MediaChat.openChatWith(b);
        // Location settings are replaced by a stub reporting location on and restored in finally,
        // even if attaching or reading the started intent throws.
        com.google.android.gms.location.SettingsApi playServices = DeviceProviders.locationIsOn();
        Intent toMap;
        try {
            MediaChat.attach(chat, R.id.btnAttachLocation);
            toMap = MediaChat.started(chat);
        } finally {
            DeviceProviders.setLocationSettings(playServices);
        }
        CustomMapActivity map = MediaChat.launch(CustomMapActivity.class, toMap);
        assertEquals("12.971599, 77.594566", ((TextView) map.findViewById(R.id.txtCurrentCoordinates)).getText().toString());
        RecyclerView places = map.findViewById(R.id.recyclerNearbyPlaces);
        // Nearby places load asynchronously, so poll up to 5000 ms for the single geocoded row.
        MediaChat.until(() -> places.getAdapter().getItemCount() == 1, 5000);
        View row = MediaChat.row(places, 0);
        assertEquals("Cubbon Park", ((TextView) row.findViewById(R.id.txtPlaceName)).getText().toString());
        MediaChat.tap(row);
        // Deliver the map's result to the chat as the reply to the intent that opened the map; the
        // send awaited next follows from this.
        MediaChat.returnResult(chat, toMap, map);

        MediaChat.awaitSent(chat, a, 1);
        List<ChatListItems> received = MediaChat.receive(b, a);
        ChatLocation location = received.get(0).getChatData().getChatLocation();
        // Location text is the feature name and first address line joined by a newline.
        assertEquals("Cubbon Park\nKasturba Road, Bengaluru", location.getLocationText());

        ChatListActivity1 bChat = MediaChat.openChatWith(a);
        View shown = MediaChat.newestRow(bChat);
        // The map is our server's plain placeholder (pale green), not the bubble's own placeholder.
        MediaChat.assertShows(0xFFC8E6C9, shown.findViewById(R.id.imgChatPic));
        assertEquals("Cubbon Park\nKasturba Road, Bengaluru", ((TextView) shown.findViewById(R.id.txtChatMessage)).getText().toString());
        MediaChat.tap(shown.findViewById(R.id.imgChatPic));
        Intent maps = shadowOf(bChat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The URI centres on the park's coordinates, repeats them in q, and puts the location text
        // in parentheses as the label.
        assertEquals("geo:12.976347,77.592928?q=12.976347,77.592928(Cubbon Park\nKasturba Road, Bengaluru)", maps.getData().toString());
    }

    @Test
    public void pickedContactIsSentAndCanBeAddedOnTheOtherSide() throws Exception {
        MediaChat.signIn(a);
        // Adds a phone contact to the device provider and returns its URI, which becomes the
        // picker's result below.
        android.net.Uri picked = DeviceProviders.addPhone("Chitra Rao", "+91 98450 12345");
        ChatListActivity1 chat = MediaChat.openChatWith(b);
        MediaChat.attach(chat, R.id.btnAttachContact);
        Intent toContacts = MediaChat.started(chat);
        assertEquals(Intent.ACTION_PICK, toContacts.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, toContacts.getType());
        // Simulate the picker's RESULT_OK reply; idle lets the chat read the contact, and a
        // positive dialog answer confirms the send.
        shadowOf(chat).receiveResult(toContacts, android.app.Activity.RESULT_OK, new Intent().setData(picked));
        MediaChat.idle();
        MediaChat.answerDialog(true);

        MediaChat.awaitSent(chat, a, 1);
        List<ChatListItems> received = MediaChat.receive(b, a);
        ChatContact contact = received.get(0).getChatData().getChatContact();
        assertEquals("Chitra Rao", contact.getName());
        // Spaces are dropped from the number: "+91 98450 12345" arrives as "+919845012345".
        assertEquals("+919845012345", contact.getNumber());

        ChatListActivity1 bChat = MediaChat.openChatWith(a);
        View row = MediaChat.newestRow(bChat);
        // The default contact picture is our server's plain one (a grey circle).
        MediaChat.assertShows(0xFF9E9E9E, row.findViewById(R.id.imgUserPic));
        assertEquals("Chitra Rao", ((TextView) row.findViewById(R.id.txtContactName)).getText().toString());
        assertEquals("+919845012345", ((TextView) row.findViewById(R.id.txtContactNumber)).getText().toString());
        // "New" adds the contact, "Existing" edits one (none has this number: insert or edit).
        MediaChat.tap(row.findViewById(R.id.btnAddToContacts));
        MediaChat.answerDialog(true);
        Intent add = shadowOf(bChat).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, add.getAction());
        assertEquals("Chitra Rao", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+919845012345", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        MediaChat.tap(MediaChat.newestRow(bChat).findViewById(R.id.btnAddToContacts));
        // A negative answer takes the "Existing" path, which carries only the phone number in its
        // extras.
        MediaChat.answerDialog(false);
        Intent edit = shadowOf(bChat).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, edit.getAction());
        assertEquals("+919845012345", edit.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }
}
