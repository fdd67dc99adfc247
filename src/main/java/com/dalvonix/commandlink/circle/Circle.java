package com.dalvonix.commandlink.circle;

import com.dalvonix.commandlink.ui.components.ninegrid.Image;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One post of the circle feed, read from JSON by Gson: sender, text, pictures, comments and likes.
 */
public class Circle implements Serializable {
    private Integer id;
    private String sendID;
    private String username;
    private String avatarurl;
    private String content;
    private String updatetime;
    private List<Image> images = new ArrayList<>();
    private List<CircleComment> comments = new ArrayList<>();
    private List<Circlelike> likes = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public String getSendID() {
        return sendID;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatarurl() {
        return avatarurl;
    }

    public String getContent() {
        return content;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<CircleComment> getComments() {
        if (comments == null) comments = new ArrayList<>();
        return comments;
    }

    /**
     * The likes of the post; the list may be added to (a local like after likecircle).
     */
    public List<Circlelike> getLikes() {
        if (likes == null) likes = new ArrayList<>();
        return likes;
    }

    /**
     * The names of those who liked the post, joined by "，"; "" when nobody did.
     */
    public String getLikenames() {
        StringBuilder sb = new StringBuilder();
        for (Circlelike like : getLikes()) {
            if (like == null || like.getUsername() == null) continue;
            if (sb.length() > 0) sb.append("，");
            sb.append(like.getUsername());
        }
        return sb.toString();
    }

    /**
     * Whether the user with this uuid is among the likes.
     */
    public boolean isUserLiked(String uuid) {
        if (uuid == null) return false;
        for (Circlelike like : getLikes()) {
            if (like != null && uuid.equals(like.getUserID())) return true;
        }
        return false;
    }
}
