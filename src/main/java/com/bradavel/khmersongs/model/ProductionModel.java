/*
 * Holds a production's id, name and avatar as plain strings. Equality and hashing use
 * production_id alone, so two rows with the same id but different names count as one.
 */
package com.bradavel.khmersongs.model;

/**
 * A production company of the production list. Two productions are equal when their
 * production_id strings match, so the adapter skips one fetched twice.
 */
public class ProductionModel {
    private String production_id;
    private String production_name;
    private String avatar;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProductionModel)) {
            return false;
        }
        String otherId = ((ProductionModel) obj).production_id;
        // Two productions that both have a null production_id count as equal, because the null
        // case compares otherId with null.
        return production_id == null ? otherId == null : production_id.equals(otherId);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, so equal productions, including two without an id, share a hash.
        return production_id == null ? 0 : production_id.hashCode();
    }

    public String getProduction_id() {
        return production_id;
    }

    public String getProduction_name() {
        return production_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setProduction_id(String production_id) {
        this.production_id = production_id;
    }

    public void setProduction_name(String production_name) {
        this.production_name = production_name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
