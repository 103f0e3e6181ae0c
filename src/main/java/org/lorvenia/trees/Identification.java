/*
 * Wraps one string as a serializable key whose equality and hash both come from that string, so
 * two instances holding equal strings match as map or set keys.
 */
package org.lorvenia.trees;

import java.io.Serializable;

/**
 * <p>Beschreibung: Identification provides a unique strings per Leaf and Inner Node</p>
 *
 */
public class Identification implements Serializable {

    public String Idy;

    public Identification(String Idy) {

        this.Idy = Idy;
    }

    public String getIdentification() {
        return Idy;
    }

    public void setIdentification(String Idx) {
        Idy = Idx;
    }

    public boolean equals(Object o) {

        if (o instanceof Identification) {
            return Idy.equals(((Identification)o).Idy);
        }
        else return false;
    }

    /**
     * Hashes the same string that equals compares, so equal keys always land in the same hash
     * bucket.
     */
    public int hashCode() {
       return Idy.hashCode();
    }
}
