/*
 * Holds the fields of a push message and has no logic: every field stays null until it is set.
 * action has a getter but no setter, so it stays null unless same-package code assigns the
 * package-private field directly.
 */
package com.tormelix.malayali;

/**
 * The parts of a push message that NotificationUtils shows and hands on to NewsView.
 */
public class NotificationVO {
    /**
     * Package-private, so classes in this package can read or write these fields without going
     * through the accessors.
     */
    String title, message, iconUrl, action, actionDestination, id, date, tags, link;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getAction() { return action; }
    public String getActionDestination() { return actionDestination; }
    public void setActionDestination(String actionDestination) { this.actionDestination = actionDestination; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getTags() { return tags; }
    public void setTags(String tags) { this.tags = tags; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
}
