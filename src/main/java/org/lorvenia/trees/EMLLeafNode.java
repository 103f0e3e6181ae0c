package org.lorvenia.trees;

import java.awt.Color;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

/**
 *  Representation of the leaf node in a phylogenetic tree
 */
public class EMLLeafNode extends EMLGeneralNode implements Cloneable {

    /**
     * addressing scheme for the nodes
     */
    short[] pathKey;

    /**
     * Annotation of the leaf Node.
     */
    String Annotation = " ";

    /**
     * SourceDB the annotation comes from
     */
    String SourceDB = "";

    /**
     * AccessionNumber to identify the Node.
     */
    Identification AccessionNumber;

    /**
     * Domains reports the domains in a vector
     */
    Vector Domains = new Vector(5, 1);

    /**
     * uniquename identifies the leaf node
     */
    static String uniquename = "AAAAA";

    /**
     * Leaves the accession number null, so printing or printNodeInfo on such a node throws.
     */
    public EMLLeafNode(int i) {
        super(i);
    }

    public EMLLeafNode(Identification id) {
        super(-1);
        AccessionNumber = id;
    }

    public EMLLeafNode(int i, String Desc, String DB) {
        super(i);
        Annotation = Desc;
        SourceDB = DB;
    }

    public EMLLeafNode() {
        super(-1);
        Annotation = " ";
        SourceDB = " ";
    }

    /**
     * copy constructor for copy and reload purposes
     */
    public EMLLeafNode(EMLLeafNode ln) {
        // Copies the path key and edge length but not domains, color or parent; the accession
        // number object is shared.
        super(ln.id);
        this.length_of_incoming_edge = ln.length_of_incoming_edge;
        this.Annotation = ln.Annotation;
        this.SourceDB = ln.SourceDB;
        this.AccessionNumber = ln.AccessionNumber;
        this.pathKey = new short[ln.pathKey.length];
        System.arraycopy(ln.pathKey, 0, this.pathKey, 0, ln.pathKey.length);
    }

    /**
     * copy constructor for copy and reload purposes, using the given color
     */
    public EMLLeafNode(EMLLeafNode ln, Color c) {
        super(ln.id);
        this.Annotation = ln.Annotation;
        this.SourceDB = ln.SourceDB;
        this.AccessionNumber = ln.AccessionNumber;
        // This copy shares the path key and domain vector with the original, so changes show in
        // both.
        this.pathKey = ln.pathKey;
        this.Domains = ln.Domains;
        this.length_of_incoming_edge = ln.length_of_incoming_edge;
        this.color = c;
    }

    public void setSourceDB(String s) {
        SourceDB = s;
    }

    /**
     * The accession number is the text before the first separator (space for PIR, "|" for SPR and
     * TRF) and is removed from the annotation; for "P1|kinase" it becomes "P1" and the annotation
     * "kinase". Other sources take the whole annotation as the accession number.
     */
    public void setAccessionNumber() {
        int i = -1;
        if ("PIR".equals(SourceDB)) {
            i = Annotation.indexOf(" ");
        } else if (("SPR".equals(SourceDB)) || ("TRF".equals(SourceDB))) {
            i = Annotation.indexOf("|");
        }

        if (i != -1) {
            AccessionNumber = new Identification(Annotation.substring(0, i));
            Annotation = Annotation.substring(i + 1);
        } else
            AccessionNumber = new Identification(Annotation);
    }

    public void setAccessionNumber(String s) {
        AccessionNumber = new Identification(s);
    }

    public Identification getAccessionNumber() {
        return AccessionNumber;
    }

    public String getAnnotation() {
        return Annotation;
    }

    public void setAnnotation(String a) {
        Annotation = a;
    }

    public void dump(String prefix) {
        super.dump(prefix);
        System.out.println(prefix + "   " + "Source    :" + SourceDB);
        System.out.println(prefix + "   " + "Annotation:" + Annotation);
        System.out.println(prefix + "   " + "Length     :" + String.valueOf(length_of_incoming_edge));
    }

    /**
     * output all nodes in newick format to the given outfile
     */
    public void printNode(FileWriter out) {
        try {
            // For these three sources the label is rebuilt as SOURCE|accession|annotation, the
            // form setAccessionNumber splits again.
            if ("PIR".equals(SourceDB) || ("SPR".equals(SourceDB)) || ("TRF".equals(SourceDB))) {
                out.write("'" + SourceDB
                        + "|" + AccessionNumber.getIdentification() + "|" + Annotation + "'");
            } else {
                out.write("'" + Annotation + "'");
            }
            if (length_of_incoming_edge != 0)
                out.write(":" + length_of_incoming_edge);
        } catch (IOException ex) {
            System.out.println("Error while writing Leaf to file");
            ex.printStackTrace();
        }
    }

    /**
     * the function increaseUniquename increases the unique name by one,
     * carrying over trailing 'Z' characters
     */
    private void increaseUniquename() {
        int uniquenameLength = uniquename.length();
        int index;
        int j;
        int maxindex = uniquenameLength - 1;
        int incrementation = 1;

        index = uniquenameLength - 1;
        // Index stops at 0, so a first 'Z' is incremented past 'Z' rather than carried; for
        // "AAAZZ" the result is "AABAA".
        while ((index > 0) && (uniquename.charAt(index) == 'Z')) {
            index--;
        }

        String s;
        if (index > 0)
            s = uniquename.substring(0, index);
        else
            s = "";

        s = s + String.valueOf(((char) (incrementation + uniquename.charAt(index))));

        if (index < maxindex)
            for (j = index; j < maxindex; j++)
                s = s + "A";

        uniquename = s;
    }

    /**
     * output all nodes in newick format to the given outfile
     */
    public void printNode(FileWriter out, String format) {
        printNode(out);
    }

    public void printNodeInfo() {
        System.out.println(nodeKey + "   " + AccessionNumber.getIdentification()
                + "   " + Annotation);
    }

    /**
     * Two leaves are equal when key, annotation and source match; this agrees with hashCode, which
     * returns only nodeKey.
     */
    public boolean equals(Object obj) {
        if (obj instanceof EMLLeafNode) {
            return nodeKey == ((EMLLeafNode) obj).nodeKey
                    && Annotation.equals(((EMLLeafNode) obj).Annotation)
                    && SourceDB.equals(((EMLLeafNode) obj).SourceDB);
        }
        return false;
    }

    public int countSuccessors() {
        return 1;
    }

    public double getMaxDepth() {
        return length_of_incoming_edge;
    }

    /**
     *  for a leaf the maximal total length is the length of its incoming edge
     */
    public double getMaxDepth(TreeView tv) {
        return length_of_incoming_edge;
    }

    public int getMaxDepthSteps() {
        return 0;
    }

    /**
     *  the method printDomains writes all information of the domains of a SPR Protein
     *  into a file
     */
    public void printDomains(FileWriter out) {
        try {
            if ("SPR".equals(SourceDB)) {
                out.write(AccessionNumber.Idy + ":   ");
                for (int i = 0; i < Domains.size(); i++)
                    out.write(((Identification) (Domains.get(i))).Idy + "  ");
                out.write("\n");
            }
        } catch (IOException ex) {
            System.out.println("Error while writing Leaf to file");
            ex.printStackTrace();
        }
    }


    /**
     * a leaf has no fanout, so this returns 0
     */
    public int getMaxFanout(int maxFanout) {
        return 0;
    }

    /**
     * a leaf adds no depth, so this returns the given depth
     */
    public int getMaxDepth(int depth) {
        // A leaf reports the depth given to it, so the parent's call with depth+1 yields the step
        // count down to that leaf.
        return depth;
    }

    /**
     * This methods returns the classname of this node.
     */
    public String toString() {
        return getClass().getName();
    }

    /**
     * appends the given domains to the domains of this leaf
     * @param v vector of domains
     **/
    public void addDomains(Vector v) {
        v.trimToSize();
        // A null domain vector adopts the argument itself, so later changes to it are shared with
        // the caller.
        if (Domains == null)
            Domains = v;
        else {
            Domains.trimToSize();
            Domains.addAll(v);
        }
    }

}
