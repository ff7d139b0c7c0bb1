/*
 * Plain mutable holder for one radio entry: an avatar, English and Khmer titles, an id and a URL,
 * each a String accessed through matching getters and setters with no checks.
 */
package com.bradavel.khmersongs.model;

public class RadioModel {
    private String avatar;
    private String en_title;
    private String kh_title;
    private String radio_id;
    /**
     * All five fields stay null until a setter runs, so readers must handle missing values.
     */
    private String radio_url;

    public String getAvatar() {
        return avatar;
    }

    public String getEn_title() {
        return en_title;
    }

    public String getKh_title() {
        return kh_title;
    }

    public String getRadio_id() {
        return radio_id;
    }

    public String getRadio_url() {
        return radio_url;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEn_title(String en_title) {
        this.en_title = en_title;
    }

    public void setKh_title(String kh_title) {
        this.kh_title = kh_title;
    }

    public void setRadio_id(String radio_id) {
        this.radio_id = radio_id;
    }

    public void setRadio_url(String radio_url) {
        this.radio_url = radio_url;
    }
}
