/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server.areas;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import selmeren.server.Albums;
import selmeren.server.Albums.Album;
import selmeren.server.Albums.Member;
import selmeren.server.Albums.Photo;
import selmeren.server.ApiRequest;
import selmeren.server.Area;
import selmeren.server.Log;
import selmeren.server.Reply;
import selmeren.server.Router;
import selmeren.server.State;
import selmeren.server.UserRecord;

/**
 * Shared photo albums (CreateNewAlbum, AlbumFragment, AlbumProperties, AddMemberToAlbum,
 * ShowPhotosInAlbum, PhotoUploadService, UploadMyPhotoToAlbum, the album requests of the
 * Activities tab). Roles: 1 admin, 2 editor, 3 subscriber. Admins edit the album and add, promote
 * or remove members and approve join requests; admins and editors upload and delete photos; every
 * member may hide the album for themselves or leave it (a sole admin only after naming another).
 * A join request waits, unapproved, until an admin approves it; each admin gets an
 * "addAlbumRequest" push. Photos are files on the S3 part of this server; a photo is only taken
 * when its files are there, and deleting it deletes them. Lists of members or photos come as JSON
 * text inside the request ("albumMembers", "albumPhotos").
 * <pre>
 * /snais/album/createAlbum {albumName, description, isPublic, albumPic, albumCreatorUserID}  -> data: album
 * /snais/album/updateAlbum {albumID, albumName, description, isPublic, albumPic, modifiedByAdmin} -> data: album
 * /snais/album/getAlbumDetailsOfApprovedUser {userID}            -> data: [album as the user sees it]
 * /snais/album/getAlbumDetails {albumID}                         -> albumDetails, data: [member]
 * /snais/album/getAlbumPhotosNew {albumID, userID, pageNumber}   -> albumDetails, data: [photo] (30 a page)
 * /snais/album/sendAlbumRequestToAdd {albumID, userID}            -> data: "Request sent"
 * /snais/album/approvedRequest {albumID, userID, userType, modifiedByUserID} / rejectedRequest {albumID, userID}
 * /snais/album/addMembers, updateAlbumMember, removeMembers {albumID, modifiedByUserID, albumMembers}
 * /snais/album/addPhotos {albumID, uploadedByUserID, albumPhotos} / removePhotos (same)
 * /snais/album/initiateFaceRecognition {albumID, userID, fileNormalUrl, filePreUrl}
 * </pre>
 */
public final class AlbumArea implements Area {

    /** Photos per page of getAlbumPhotosNew. */
    static final int PAGE_SIZE = 30;
    /** The reasons the app matches word for word. */
    static final String NOT_MEMBER = "You are not member of this Album.";
    static final String NO_ALBUM = "Album doesn't exist.";

    private State state;
    private Albums albums;

    @Override
    public void register(Router router, State state) {
        this.state = state;
        this.albums = state.albums;
        router.post("/snais/album/createAlbum", this::createAlbum);
        router.post("/snais/album/updateAlbum", this::updateAlbum);
        router.post("/snais/album/getAlbumDetailsOfApprovedUser", this::albumsOfUser);
        router.post("/snais/album/getAlbumDetails", this::albumDetails);
        router.post("/snais/album/getAlbumPhotosNew", this::albumPhotos);
        router.post("/snais/album/sendAlbumRequestToAdd", this::requestToJoin);
        router.post("/snais/album/approvedRequest", this::approveRequest);
        router.post("/snais/album/rejectedRequest", this::rejectRequest);
        router.post("/snais/album/addMembers", this::addMembers);
        router.post("/snais/album/updateAlbumMember", this::updateMembers);
        router.post("/snais/album/removeMembers", this::removeMembers);
        router.post("/snais/album/addPhotos", this::addPhotos);
        router.post("/snais/album/removePhotos", this::removePhotos);
        router.post("/snais/album/initiateFaceRecognition", this::findMyPhotos);
    }

    private JSONObject createAlbum(ApiRequest request) {
        UserRecord creator = state.users.byId(request.number("albumCreatorUserID", -1));
        if (creator == null) {
            return Reply.fail("User not found");
        }
        String name = request.text("albumName");
        if (name == null) {
            return Reply.fail("Please enter the album name");
        }
        Album album = albums.create(creator.id);
        album.name = name;
        album.description = request.body().optString("description", "");
        album.pic = request.body().optString("albumPic", "");
        album.isPublic = request.flag("isPublic");
        return Reply.success(album.toJson(album.approvedMember(creator.id)));
    }

    private JSONObject updateAlbum(ApiRequest request) {
        Album album = albums.byId(request.text("albumID"));
        if (album == null) {
            return Reply.fail(NO_ALBUM);
        }
        long userId = request.number("modifiedByAdmin", -1);
        if (!album.isAdmin(userId)) {
            return Reply.fail("Only an admin can edit this album");
        }
        String name = request.text("albumName");
        if (name == null) {
            return Reply.fail("Please enter the album name");
        }
        album.name = name;
        album.description = request.body().optString("description", "");
        if (request.text("albumPic") != null) {
            album.pic = request.text("albumPic");
        }
        album.isPublic = request.flag("isPublic");
        album.modifiedBy = userId;
        album.lastUpdatedTime = System.currentTimeMillis();
        return Reply.success(album.toJson(album.approvedMember(userId)));
    }

    private JSONObject albumsOfUser(ApiRequest request) {
        long userId = request.number("userID", -1);
        JSONArray list = new JSONArray();
        for (Album album : albums.ofUser(userId)) {
            list.put(album.toJson(album.approvedMember(userId)));
        }
        return Reply.success(list);
    }

    /** The album and its approved members (no user is named, so no member's own view). */
    private JSONObject albumDetails(ApiRequest request) {
        Album album = albums.byId(request.text("albumID"));
        if (album == null) {
            return Reply.fail(NO_ALBUM);
        }
        JSONArray members = new JSONArray();
        for (Member member : album.approvedMembers()) {
            UserRecord user = state.users.byId(member.userId);
            members.put(new JSONObject()
                    .put("userID", member.userId)
                    .put("name", user == null ? "" : user.profile.optString("name", ""))
                    .put("pic", user == null ? "" : user.profile.optString("pic", ""))
                    .put("userType", member.userType));
        }
        return Reply.success(members).put("albumDetails", album.toJson(null));
    }

    /**
     * One page of photos, newest first, with the album as the user sees it. A private album shows
     * its photos to members only; a public one to anyone (albumDetails.isApproved says whether
     * the user is a member).
     */
    private JSONObject albumPhotos(ApiRequest request) {
        Album album = albums.byId(request.text("albumID"));
        if (album == null) {
            return Reply.fail(NO_ALBUM);
        }
        long userId = request.number("userID", -1);
        Member member = album.approvedMember(userId);
        if (member == null && !album.isPublic) {
            return Reply.fail(NOT_MEMBER);
        }
        int page = (int) Math.max(1, request.number("pageNumber", 1));
        JSONArray photos = new JSONArray();
        List<Photo> all = album.photos;
        int from = all.size() - 1 - (page - 1) * PAGE_SIZE;
        for (int i = from; i >= 0 && i > from - PAGE_SIZE; i--) {
            photos.put(Albums.photoJson(all.get(i)));
        }
        return Reply.success(photos).put("albumDetails", album.toJson(member));
    }

    /** A join request: waits unapproved, and every admin is told. */
    private JSONObject requestToJoin(ApiRequest request) {
        Album album = albums.byId(request.text("albumID"));
        if (album == null) {
            return Reply.fail(NO_ALBUM);
        }
        UserRecord user = state.users.byId(request.number("userID", -1));
        if (user == null) {
            return Reply.fail("User not found");
        }
        Member existing = album.members.get(user.id);
        if (existing != null) {
            return Reply.fail(existing.approved ? "You are already a member of this album" : "Your request is already sent");
        }
        albums.addMember(album, user.id, Albums.SUBSCRIBER, false);
        String name = user.profile.optString("name", "");
        Map<String, String> push = new HashMap<>();
        push.put("notificationType", "addAlbumRequest");
        push.put("name", album.name);
        push.put("message", name + " wants to join the album " + album.name);
        push.put("pic", user.profile.optString("pic", ""));
        push.put("data", new JSONObject().put("albumID", String.valueOf(album.id)).put("userID", user.id)
                .put("name", name).put("albumName", album.name).toString());
        for (Member member : album.approvedMembers()) {
            UserRecord admin = state.users.byId(member.userId);
            if (member.userType == Albums.ADMIN && admin != null) {
                state.pushToUser(admin, push);
            }
        }
        return Reply.success("Request sent");
    }

    private JSONObject approveRequest(ApiRequest request) {
        Album album = albums.byId(request.text("albumID"));
        if (album == null) {
            return Reply.fail(NO_ALBUM);
        }
        if (!album.isAdmin(request.number("modifiedByUserID", -1))) {
            return Reply.fail("Only an admin can approve requests");
        }
        Member member = album.members.get(request.number("userID", -1));
        if (member == null || member.approved) {
            return Reply.fail("There is no request from this user");
        }
        int userType = (int) request.number("userType", Albums.SUBSCRIBER);
        member.userType = isRole(userType) ? userType : Albums.SUBSCRIBER;
        member.approved = true;
        return Reply.success(album.toJson(member));
    }

    private JSONObject rejectRequest(ApiRequest request) {
        Album album = albums.byId(request.text("albumID"));
        if (album == null) {
            return Reply.fail(NO_ALBUM);
        }
        Member member = album.members.get(request.number("userID", -1));
        if (member == null || member.approved) {
            return Reply.fail("There is no request from this user");
        }
        album.members.remove(member.userId);
        return Reply.success("Request rejected");
    }

    /** Adds members, or gives members a new role: admins only. */
    private JSONObject addMembers(ApiRequest request) {
        Album album = albums.byId(request.text("albumID"));
        if (album == null) {
            return Reply.fail(NO_ALBUM);
        }
        if (!album.isAdmin(request.number("modifiedByUserID", -1))) {
            return Reply.fail("Only an admin can add members to this album");
        }
        JSONArray members = list(request, "albumMembers");
        for (int i = 0; i < members.length(); i++) {
            JSONObject entry = members.getJSONObject(i);
            if (state.users.byId(entry.optLong("userID", -1)) == null || !isRole(entry.optInt("userType"))) {
                return Reply.fail("Unknown user or role");
            }
        }
        for (int i = 0; i < members.length(); i++) {
            JSONObject entry = members.getJSONObject(i);
            albums.addMember(album, entry.getLong("userID"), entry.getInt("userType"), true);
        }
        return Reply.success(album.toJson(null));
    }

    /**
     * Hides or shows the album for the sender; an admin may also change another member's role,
     * hiding or approval.
     */
    private JSONObject updateMembers(ApiRequest request) {
        Album album = albums.byId(request.text("albumID"));
        if (album == null) {
            return Reply.fail(NO_ALBUM);
        }
        long senderId = request.number("modifiedByUserID", -1);
        if (album.approvedMember(senderId) == null) {
            return Reply.fail(NOT_MEMBER);
        }
        JSONArray members = list(request, "albumMembers");
        for (int i = 0; i < members.length(); i++) {
            JSONObject entry = members.getJSONObject(i);
            long userId = entry.optLong("userID", -1);
            Member member = album.members.get(userId);
            if (member == null) {
                return Reply.fail("This user is not in the album");
            }
            if (userId == senderId) {
                member.hidden = entry.optBoolean("isHidden", member.hidden);
            } else if (album.isAdmin(senderId)) {
                member.hidden = entry.optBoolean("isHidden", member.hidden);
                member.approved = entry.optBoolean("isApproved", member.approved);
                if (isRole(entry.optInt("userType"))) {
                    member.userType = entry.getInt("userType");
                }
            } else {
                return Reply.fail("Only an admin can change other members");
            }
        }
        return Reply.success(album.toJson(album.approvedMember(senderId)));
    }

    /**
     * A member leaves, or an admin removes others. A sole admin leaves only when nobody else is
     * left or another admin was named first.
     */
    private JSONObject removeMembers(ApiRequest request) {
        Album album = albums.byId(request.text("albumID"));
        if (album == null) {
            return Reply.fail(NO_ALBUM);
        }
        long senderId = request.number("modifiedByUserID", -1);
        if (album.approvedMember(senderId) == null) {
            return Reply.fail(NOT_MEMBER);
        }
        JSONArray members = list(request, "albumMembers");
        for (int i = 0; i < members.length(); i++) {
            long userId = members.getJSONObject(i).optLong("userID", -1);
            Member member = album.members.get(userId);
            if (member == null) {
                return Reply.fail("This user is not in the album");
            }
            if (userId != senderId && !album.isAdmin(senderId)) {
                return Reply.fail("Only an admin can remove members");
            }
            if (member.approved && member.userType == Albums.ADMIN && album.countAdmins() == 1
                    && album.approvedMembers().size() > 1) {
                return Reply.fail("Please make another member admin before the last admin leaves");
            }
            album.members.remove(userId);
        }
        return Reply.success(album.toJson(null));
    }

    /** Takes photos whose files are on S3: admins and editors only. */
    private JSONObject addPhotos(ApiRequest request) {
        Album album = albums.byId(request.text("albumID"));
        if (album == null) {
            return Reply.fail(NO_ALBUM);
        }
        long userId = request.number("uploadedByUserID", -1);
        Member member = album.approvedMember(userId);
        if (member == null || member.userType == Albums.SUBSCRIBER) {
            return Reply.fail("You do not have privilege to upload photos");
        }
        JSONArray photos = list(request, "albumPhotos");
        for (int i = 0; i < photos.length(); i++) {
            JSONObject entry = photos.getJSONObject(i);
            if (!isStored(entry.optString("originalUrl")) || !isStored(entry.optString("thumbUrl"))) {
                return Reply.fail("The photo " + entry.optString("name") + " is not uploaded");
            }
        }
        JSONArray added = new JSONArray();
        for (int i = 0; i < photos.length(); i++) {
            JSONObject entry = photos.getJSONObject(i);
            added.put(Albums.photoJson(albums.addPhoto(album, userId, entry.optString("name"), entry.optString("tag"),
                    entry.optString("originalUrl"), entry.optString("thumbUrl"))));
        }
        album.lastUpdatedTime = System.currentTimeMillis();
        return Reply.success(added);
    }

    /** Deletes photos and their files: admins and editors only. */
    private JSONObject removePhotos(ApiRequest request) {
        Album album = albums.byId(request.text("albumID"));
        if (album == null) {
            return Reply.fail(NO_ALBUM);
        }
        Member member = album.approvedMember(request.number("uploadedByUserID", -1));
        if (member == null || member.userType == Albums.SUBSCRIBER) {
            return Reply.fail("You do not have privilege to remove photos");
        }
        JSONArray photos = list(request, "albumPhotos");
        int removed = 0;
        for (int i = 0; i < photos.length(); i++) {
            Photo photo;
            try {
                photo = album.photo(Long.parseLong(photos.getJSONObject(i).optString("photoID", "").trim()));
            } catch (NumberFormatException e) {
                photo = null;
            }
            if (photo != null) {
                album.photos.remove(photo);
                deleteObject(photo.originalUrl);
                deleteObject(photo.thumbUrl);
                removed++;
            }
        }
        if (removed == 0) {
            return Reply.fail("No such photo in this album");
        }
        album.lastUpdatedTime = System.currentTimeMillis();
        return Reply.success(new JSONObject().put("removed", removed));
    }

    /**
     * "Find my photos": the user's picture (both copies on S3) is kept for the face matching of
     * the real backend, which is not rebuilt here.
     */
    private JSONObject findMyPhotos(ApiRequest request) {
        Album album = albums.byId(request.text("albumID"));
        if (album == null) {
            return Reply.fail(NO_ALBUM);
        }
        long userId = request.number("userID", -1);
        if (album.approvedMember(userId) == null) {
            return Reply.fail(NOT_MEMBER);
        }
        String normal = request.text("fileNormalUrl");
        String pre = request.text("filePreUrl");
        if (!isStored(normal) || !isStored(pre)) {
            return Reply.fail("Your photo is not uploaded");
        }
        albums.addFaceSearch(album, userId, normal, pre);
        return Reply.success("Your photo is sent");
    }

    private static boolean isRole(int userType) {
        return userType == Albums.ADMIN || userType == Albums.EDITOR || userType == Albums.SUBSCRIBER;
    }

    /** The list the app sends as JSON text (or as an array); empty when missing or unreadable. */
    private static JSONArray list(ApiRequest request, String key) {
        String text = request.text(key);
        if (text == null) {
            return new JSONArray();
        }
        try {
            return new JSONArray(text);
        } catch (RuntimeException e) {
            return new JSONArray();
        }
    }

    /** Bucket and key of an S3 URL (path style: https://host/bucket/key), or null. */
    private static String[] bucketAndKey(String url) {
        try {
            String path = new URI(url).getPath();
            int slash = path == null ? -1 : path.indexOf('/', 1);
            if (slash < 0 || slash == path.length() - 1) {
                return null;
            }
            return new String[]{path.substring(1, slash), path.substring(slash + 1)};
        } catch (Exception e) {
            return null;
        }
    }

    private boolean isStored(String url) {
        String[] location = url == null ? null : bucketAndKey(url);
        return location != null && state.objects.get(location[0], location[1]) != null;
    }

    private void deleteObject(String url) {
        String[] location = bucketAndKey(url);
        if (location != null && state.objects.delete(location[0], location[1])) {
            Log.info("S3 DELETE " + location[0] + "/" + location[1] + " (album photo removed)");
        }
    }
}
