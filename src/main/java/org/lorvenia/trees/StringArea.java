package org.lorvenia.trees;

import java.awt.Point;
import java.awt.geom.Rectangle2D;

/**
 * StringArea: the area of a leaf's (or pseudo-leaf's) label in a TreeView.
 * The lists of these are sorted from top to bottom, then left to right, and searched with the
 * Point that was clicked: a Point compares equal to the area that contains it.
 */
public class StringArea implements Comparable {

    public EMLLeafNode node;
    public Rectangle2D.Double area;

    public StringArea(EMLLeafNode node, Rectangle2D.Double area) {
        this.node = node;
        this.area = area;
    }

    /**
     * A Point inside the area compares 0. It sorts before the area when it is above it, or on its
     * rows but left of it, and after it otherwise. This matches the top-to-bottom, left-to-right
     * order of the lists, so a binary search with the Point finds the area.
     */
    public int compareTo(Object o) {
        if (o instanceof Point) {
            Point p = (Point) o;
            if (area.contains(p))
                return 0;
            if (p.getY() < area.getY())
                return 1;
            if (p.getY() >= area.getMaxY())
                return -1;
            return (p.getX() < area.getX()) ? 1 : -1;
        }
        // Anything other than a Point must be a StringArea, or the cast throws.
        Rectangle2D.Double r = ((StringArea) o).area;
        if (area.getY() != r.getY())
            return (area.getY() < r.getY()) ? -1 : 1;
        // Areas with the same top edge are ordered by their left edge.
        return Double.compare(area.getX(), r.getX());
    }
}
