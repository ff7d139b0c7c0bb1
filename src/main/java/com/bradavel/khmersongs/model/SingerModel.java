/*
 * Holds a singer's avatar, id and name, and defines identity by singer_id alone: two instances
 * with the same id are equal whatever their names or avatars.
 */
package com.bradavel.khmersongs.model;

public class SingerModel {
    private String avatar;
    private String singer_id;
    private String singer_name;

    @Override
    public boolean equals(Object obj) {
        // Starts false so any failure gives "not equal". A null obj, a non-SingerModel obj, or a
        // null id on obj makes the line below throw. The exception is printed and swallowed, and
        // false is returned.
        boolean check = false;
        try{
            SingerModel singer = (SingerModel) obj;
            check =singer.getSinger_id().equals(getSinger_id());
        }catch (Exception e) {e.printStackTrace();}
        return check;
    }

    /**
     * From the singer_id alone, as equals compares, so equal singers share a hash bucket.
     */
    @Override
    public int hashCode() {
        return singer_id == null ? 0 : singer_id.hashCode();
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSinger_id() {
        return singer_id;
    }

    public String getSinger_name() {
        return singer_name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setSinger_id(String singer_id) {
        this.singer_id = singer_id;
    }

    public void setSinger_name(String singer_name) {
        this.singer_name = singer_name;
    }
}
