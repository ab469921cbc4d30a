/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shared photo albums (the app's FACE_RECOGNITION screens): each album with its members, their
 * roles and join requests, and its photos, whose files are objects of the S3 store. Also the
 * "find my photos" requests, kept for the face matching of the real backend (not rebuilt here).
 */
public final class Albums {

    /** Member roles, as the app's userType: 1 admin, 2 editor, 3 subscriber. */
    public static final int ADMIN = 1;
    public static final int EDITOR = 2;
    public static final int SUBSCRIBER = 3;

    /** One member of an album; an unapproved one is a join request waiting for an admin. */
    public static final class Member {
        public final long id;
        public final long userId;
        public int userType;
        public boolean approved;
        public boolean hidden;
        public final long createTime = System.currentTimeMillis();

        Member(long id, long userId, int userType, boolean approved) {
            this.id = id;
            this.userId = userId;
            this.userType = userType;
            this.approved = approved;
        }
    }

    /** One photo; the files are at originalUrl and thumbUrl (S3). */
    public static final class Photo {
        public final long id;
        public final long uploadedBy;
        public final String name;
        public final String tag;
        public final String originalUrl;
        public final String thumbUrl;
        public final long createTime = System.currentTimeMillis();

        Photo(long id, long uploadedBy, String name, String tag, String originalUrl, String thumbUrl) {
            this.id = id;
            this.uploadedBy = uploadedBy;
            this.name = name;
            this.tag = tag;
            this.originalUrl = originalUrl;
            this.thumbUrl = thumbUrl;
        }
    }

    /** One album. */
    public static final class Album {
        public final long id;
        public final long creatorId;
        public final long createTime = System.currentTimeMillis();
        public String name;
        public String description;
        public String pic;
        public boolean isPublic;
        public long lastUpdatedTime = createTime;
        public long modifiedBy;
        /** Members by user id, in joining order. */
        public final Map<Long, Member> members = new LinkedHashMap<>();
        /** Photos, oldest first. */
        public final List<Photo> photos = new ArrayList<>();

        Album(long id, long creatorId) {
            this.id = id;
            this.creatorId = creatorId;
        }

        /** The approved member with this user id, or null. */
        public Member approvedMember(long userId) {
            Member member = members.get(userId);
            return member != null && member.approved ? member : null;
        }

        public boolean isAdmin(long userId) {
            Member member = approvedMember(userId);
            return member != null && member.userType == ADMIN;
        }

        public List<Member> approvedMembers() {
            List<Member> list = new ArrayList<>();
            for (Member member : members.values()) {
                if (member.approved) {
                    list.add(member);
                }
            }
            return list;
        }

        public int countAdmins() {
            int admins = 0;
            for (Member member : approvedMembers()) {
                if (member.userType == ADMIN) {
                    admins++;
                }
            }
            return admins;
        }

        public Photo photo(long photoId) {
            for (Photo photo : photos) {
                if (photo.id == photoId) {
                    return photo;
                }
            }
            return null;
        }

        /**
         * The album as the app's MyAlbumListModel.Data reads it. With a member, the fields of that
         * member's view (userID, userType, isHidden, isApproved, albumUserID) are filled in; without
         * one they are those of no member.
         */
        public JSONObject toJson(Member member) {
            return new JSONObject()
                    .put("albumID", String.valueOf(id))
                    .put("albumName", name)
                    .put("description", description)
                    .put("albumPic", pic == null ? "" : pic)
                    .put("isPublic", isPublic)
                    .put("createTime", createTime)
                    .put("lastUpdatedTime", lastUpdatedTime)
                    .put("albumCreatorUserID", creatorId)
                    .put("modifiedByAdmin", modifiedBy)
                    .put("modifiedByUserID", modifiedBy)
                    .put("isAlbumDeleted", false)
                    .put("isDeleted", false)
                    .put("albumPhotosCount", photos.size())
                    .put("albumUserID", member == null ? 0 : member.id)
                    .put("userID", member == null ? 0 : member.userId)
                    .put("userType", member == null ? 0 : member.userType)
                    .put("isHidden", member != null && member.hidden)
                    .put("isApproved", member != null && member.approved);
        }
    }

    private final Map<Long, Album> byId = new LinkedHashMap<>();
    private final JSONArray faceSearches = new JSONArray();
    private long nextAlbumId = 1;
    private long nextMemberId = 1;
    private long nextPhotoId = 1;

    /** A new album whose creator is its first, approved admin. */
    public Album create(long creatorId) {
        Album album = new Album(nextAlbumId++, creatorId);
        album.modifiedBy = creatorId;
        addMember(album, creatorId, ADMIN, true);
        byId.put(album.id, album);
        return album;
    }

    /** The album with this id (as the app sends it: a string or a number), or null. */
    public Album byId(String albumId) {
        if (albumId == null) {
            return null;
        }
        try {
            return byId.get(Long.parseLong(albumId.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Adds a member or, for a user already in the album, sets the role and approval. */
    public Member addMember(Album album, long userId, int userType, boolean approved) {
        Member member = album.members.get(userId);
        if (member == null) {
            member = new Member(nextMemberId++, userId, userType, approved);
            album.members.put(userId, member);
        } else {
            member.userType = userType;
            member.approved = approved;
        }
        return member;
    }

    public Photo addPhoto(Album album, long uploadedBy, String name, String tag, String originalUrl, String thumbUrl) {
        Photo photo = new Photo(nextPhotoId++, uploadedBy, name, tag, originalUrl, thumbUrl);
        album.photos.add(photo);
        return photo;
    }

    /** The albums the user is an approved member of, in creation order. */
    public List<Album> ofUser(long userId) {
        List<Album> list = new ArrayList<>();
        for (Album album : byId.values()) {
            if (album.approvedMember(userId) != null) {
                list.add(album);
            }
        }
        return list;
    }

    /** Keeps a "find my photos" request for the face matching. */
    public void addFaceSearch(Album album, long userId, String normalUrl, String preUrl) {
        faceSearches.put(new JSONObject().put("albumID", album.id).put("userID", userId)
                .put("fileNormalUrl", normalUrl).put("filePreUrl", preUrl)
                .put("createTime", System.currentTimeMillis()).put("status", "queued"));
    }

    public JSONObject toJson() {
        JSONArray albums = new JSONArray();
        for (Album album : byId.values()) {
            JSONArray members = new JSONArray();
            for (Member member : album.members.values()) {
                members.put(new JSONObject().put("userID", member.userId).put("userType", member.userType)
                        .put("isApproved", member.approved).put("isHidden", member.hidden));
            }
            JSONArray photos = new JSONArray();
            for (Photo photo : album.photos) {
                photos.put(photoJson(photo));
            }
            albums.put(album.toJson(null).put("members", members).put("photos", photos));
        }
        return new JSONObject().put("list", albums).put("faceSearches", faceSearches);
    }

    /** A photo as the app's PhotosInAlbumModel.Data reads it. */
    public static JSONObject photoJson(Photo photo) {
        return new JSONObject()
                .put("photoID", String.valueOf(photo.id))
                .put("name", photo.name)
                .put("tag", photo.tag)
                .put("originalUrl", photo.originalUrl)
                .put("thumbUrl", photo.thumbUrl)
                .put("subjectID", "")
                .put("createTime", photo.createTime)
                .put("uploadedByUserID", photo.uploadedBy);
    }
}
