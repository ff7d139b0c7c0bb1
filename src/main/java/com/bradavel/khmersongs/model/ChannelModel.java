/*
 * Holds one TV channel's id, name, URL and thumbnail as plain strings. Equality and hashing rest
 * on channel_id alone, so channels with the same id but a different name or URL count as one.
 */
package com.bradavel.khmersongs.model;

/**
 * One TV channel from the server. Two channels are equal when their channel_id strings match, so
 * a reloaded page replaces the rows it already holds.
 */
public class ChannelModel {
    private String channel_id;
    private String channel_name;
    private String channel_url;
    private String channel_thumbnail;

    @Override
    public boolean equals(Object obj) {
        // Only the ids are compared. A channel whose channel_id is null equals no channel, not
        // even itself.
        return obj instanceof ChannelModel && channel_id != null
                && channel_id.equals(((ChannelModel) obj).channel_id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which keeps equal channels, which always have matching non-null
        // ids, on equal hashes.
        return channel_id == null ? 0 : channel_id.hashCode();
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public String getChannel_url() {
        return channel_url;
    }

    public String getChannel_thumbnail() {
        return channel_thumbnail;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public void setChannel_url(String channel_url) {
        this.channel_url = channel_url;
    }

    public void setChannel_thumbnail(String channel_thumbnail) {
        this.channel_thumbnail = channel_thumbnail;
    }
}
