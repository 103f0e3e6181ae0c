package org.lorvenia.trees;

import java.awt.Color;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  Representation of the general node in a phylogenetic tree
 */
public class EMLGeneralNode extends SimpleNode {

    /** key identifying the node **/
    public int nodeKey;

    /** COUNTER provides a simple identification for all instances of EMLGeneralNode or its subclasses.*/
    public static int COUNTER = 0;

    /** length_of_incoming_edge provides the length of the edge between this node and its parent. */
    public double length_of_incoming_edge;

    /** Color of the node **/
    public Color color = MyColors.NavyBlue;

    /** flag for tree forests */
    public int ForestFlag;

    /** E_Value reports the E value of a node */
    double E_Value = 0;

    public EMLGeneralNode(int i) {
        super(i);
    }

    /**
     * The stored length is summed by distanceToRoot and compared by the min/max edge length walks;
     * a zero length is never written out as ":0" when printing.
     */
    public void setLengthOfIncomingEdge(double d) {
        length_of_incoming_edge = d;
    }

    /**
     * The node this is called on is not written itself: each child becomes its own parenthesised
     * tree ending in ";", so a forest root with three children yields three trees in one file.
     */
    public void printTree(String f_out_name) {
        try {
            // If a write fails the exception skips close(), so the file is left open on error.
            FileWriter out = new FileWriter(f_out_name);
            if (children != null) {
                System.out.println("Number of Trees: " + children.length);

                for (int i = 0; i < children.length; i++) {
                    out.write("(");
                    children[i].printNode(out);
                    out.write(")");
                    out.write(";");
                }
            }
            out.close();
        } catch (IOException ex) {
            System.out.println("Error opening File");
            ex.printStackTrace();
        }
    }

    /**
     *  this method is not implemented in this class, it is overridden by the subclasses
     */
    public void printNode(FileWriter out) {
    }

    /**
     * Same as printTree(String) but passes the format on to each child, which decides what the
     * inner labels show.
     */
    public void printTree(String f_out_name, String format) {
        try {
            FileWriter out = new FileWriter(f_out_name);
            if (children != null) {
                System.out.println("Number of Trees: " + children.length);
                for (int i = 0; i < children.length; i++) {
                    out.write("(");
                    children[i].printNode(out, format);
                    out.write(")");
                    out.write(";");
                }
            }
            out.close();
        } catch (IOException ex) {
            System.out.println("Error opening File");
            ex.printStackTrace();
        }
    }

    /**
     *  this method is not implemented in this class, it is overridden by the subclasses
     */
    public void printNode(FileWriter out, String format) {
    }

    /**
     *  goes through the tree and prints all leaf nodes
     */
    public void printAllLeaves() {

        // Children are visited before this node, so leaves are printed in left-to-right order and
        // nulls in the child array are skipped.
        if (children != null) {
            for (int i = 0; i < children.length; i++)
                if (children[i] != null)
                    ((EMLGeneralNode) children[i]).printAllLeaves();
        }
        if (this instanceof EMLLeafNode)
            ((EMLLeafNode) this).printNodeInfo();
    }

    /**
     *  goes through the tree and prints all nodes
     */
    public void printAllNodes() {

        if (children != null) {
            for (int i = 0; i < children.length; i++)
                if (children[i] != null)
                    ((EMLGeneralNode) children[i]).printAllNodes();
        }
        // Any node that is not a leaf is cast to EMLInnerNode, so a pseudo leaf or another
        // subclass reaching this branch throws ClassCastException.
        if (this instanceof EMLLeafNode)
            ((EMLLeafNode) this).printNodeInfo();
        else
            ((EMLInnerNode) this).printNodeInfo();
    }

    /**
     *  collects all leaf nodes in a vector
     */
    public Vector collectAllNodes() {
        Vector allLeaves = new Vector();

        // A pseudo leaf is replaced by the leaves of the node it links to, so hidden subtrees are
        // counted; its own children are not visited.
        if (this instanceof EMLPseudoLeaf)
            allLeaves.addAll(((EMLPseudoLeaf) this).linkedNode.collectAllNodes());
        else if (this instanceof EMLLeafNode)
            allLeaves.add(this);
        else if (children != null)
            for (int i = 0; i < children.length; i++)
                allLeaves.addAll(((EMLGeneralNode) children[i]).collectAllNodes());
        return allLeaves;
    }

    /**
     *  collects all leaf nodes with source spr in a vector
     */
    public Vector collectAllSPRNodes() {
        Vector allLeaves = new Vector();

        if (this instanceof EMLLeafNode) {
            // The constant is on the left so a null SourceDB simply does not match.
            if ("SPR".equals(((EMLLeafNode) this).SourceDB))
                allLeaves.add(this);
        } else if (children != null)
            for (int i = 0; i < children.length; i++)
                allLeaves.addAll(((EMLGeneralNode) children[i]).collectAllSPRNodes());
        return allLeaves;
    }

    /**
     *  collects all leaf nodes with source pir in a vector
     */
    public Vector collectAllPIRNodes() {
        Vector allLeaves = new Vector();

        if (this instanceof EMLLeafNode) {
            if ("PIR".equals(((EMLLeafNode) this).SourceDB))
                allLeaves.add(this);
        } else if (children != null)
            for (int i = 0; i < children.length; i++)
                allLeaves.addAll(((EMLGeneralNode) children[i]).collectAllPIRNodes());
        return allLeaves;
    }

    /**
     *  sets the key of this node, which is used as its hashcode
     */
    public void setNodeKey(int n) {
        // nodeKey is returned by hashCode, so changing it while the node is a key in a hash table
        // makes the node unreachable there.
        nodeKey = n;
    }

    /**
     *  initialize the nodes of the tree with keys
     *  the tree is traversed from bottom up, such that child nodes receive smaller
     *  keys than their parents
     */
    public void initNodeKeys() {
        // Post-order numbering: every child gets its key before its parent, so in a tree of two
        // leaves and a root the keys are 0, 1 and 2 if COUNTER starts at 0.
        if (children != null)
            for (int i = 0; i < children.length; i++) {
                if (children[i] != null)
                    ((EMLGeneralNode) children[i]).initNodeKeys();
            }
        // COUNTER is static and never reset here, so a second tree continues where the first
        // stopped and keys stay unique across all trees.
        setNodeKey(COUNTER);
        COUNTER++;
    }

    /**
     *  adds all leaf nodes to a hashtable, keyed by their accession numbers
     */
    public void initHashtable(Hashtable ht) {
        if (children != null)
            for (int i = 0; i < children.length; i++) {
                if (children[i] != null)
                    ((EMLGeneralNode) children[i]).initHashtable(ht);
            }
        // Leaves with equal accession numbers overwrite each other, so only the last one visited
        // remains in the table.
        if (this instanceof EMLLeafNode)
            ht.put(((EMLLeafNode) this).AccessionNumber, this);
    }

    /**
     *  adds all leaf nodes to a hashtable keyed by their accession numbers and
     *  all inner nodes to a hashtable keyed by their coded path keys
     */
    public void initHashtables(Hashtable leaves, Hashtable inners) {
        if (children != null)
            for (int i = 0; i < children.length; i++) {
                if (children[i] != null)
                    ((EMLGeneralNode) children[i]).initHashtables(leaves, inners);
            }
        // Inner nodes are keyed by the coded path key, so an inner node with a null pathKey
        // depends on how Forest.codeKey handles null.
        if (this instanceof EMLLeafNode)
            leaves.put(((EMLLeafNode) this).AccessionNumber, this);
        else if (this instanceof EMLInnerNode)
            inners.put(Forest.codeKey(((EMLInnerNode) this).pathKey), this);
    }

    /**
     *  provide a meaningful hashcode. For general nodes this is the nodeKey
     */
    public int hashCode() {
        // equals is not overridden here, so general nodes still compare by identity while hashing
        // by nodeKey; EMLLeafNode's equals also compares nodeKey, keeping hashCode consistent for
        // leaves.
        return nodeKey;
    }

    /**
     *  dispatches to the implementation of the node's subclass
     */
    public int countSuccessors() {
        // Anything that is not an inner node is treated as a leaf, so a subclass overriding
        // neither method throws ClassCastException; a subclass that does override this is
        // dispatched directly and never reaches here.
        if (this instanceof EMLInnerNode)
            return ((EMLInnerNode) this).countSuccessors();
        else
            return ((EMLLeafNode) this).countSuccessors();
    }

    /**
     *  dispatches to the implementation of the node's subclass
     */
    public double getMaxDepth() {
        if (this instanceof EMLInnerNode)
            return ((EMLInnerNode) this).getMaxDepth();
        else
            return ((EMLLeafNode) this).getMaxDepth();
    }

    /**
     *  calculates the maximal total length over all paths from this node
     *  to all leaves
     */
    public double getMaxDepth(TreeView tv) {
        if (this instanceof EMLInnerNode)
            return ((EMLInnerNode) this).getMaxDepth(tv);
        else
            return ((EMLLeafNode) this).getMaxDepth(tv);

    }

    /**
     *  dispatches to the implementation of the node's subclass
     */
    public int getMaxDepthSteps() {
        if (this instanceof EMLInnerNode)
            return ((EMLInnerNode) this).getMaxDepthSteps();
        else
            return ((EMLLeafNode) this).getMaxDepthSteps();
    }

    /**
     * Includes this node's own incoming edge; a root with length 0 therefore makes the minimum 0.
     */
    public double getMinEdgeLength() {
        double l = length_of_incoming_edge;
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                if (children[i] != null)
                    l = Math.min(l, ((EMLGeneralNode) children[i]).getMinEdgeLength());
            }
            return l;
        } else {
            return l;
        }
    }

    public double getMaxEdgeLength() {
        double l = length_of_incoming_edge;
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                if (children[i] != null)
                    l = Math.max(l, ((EMLGeneralNode) children[i]).getMaxEdgeLength());
            }
            return l;
        } else {
            return l;
        }
    }


    /**
     *  here we go through the tree and write all domains of all SPR entries
     *  into a file
     */
    public void printAllDomainsofSPREntries(FileWriter out) {
        // Children are written before this node; only leaves write anything, and only those from
        // SPR.
        if (children != null) {
            for (int i = 0; i < children.length; i++)
                if (children[i] != null)
                    ((EMLGeneralNode) children[i]).printAllDomainsofSPREntries(out);
        }
        if (this instanceof EMLLeafNode)
            ((EMLLeafNode) this).printDomains(out);
    }

    /** 
     *   computes the distance between this node and the root
     */
    public double distanceToRoot() {
        // Adds the incoming edge of every node up to and including the root, so the root's own
        // length counts too.
        double r = 0;

        EMLGeneralNode tmp = this;
        while (tmp != null) {
            r = r + tmp.length_of_incoming_edge;
            // The parent must be an EMLGeneralNode or the cast throws.
            tmp = (EMLGeneralNode) tmp.jjtGetParent();
        }
        return r;
    }

    /**
     * This methods returns the classname of this node.
     */
    public String toString() {
        return getClass().getName();
    }

    /** 
     *   recolors this node and the whole subtree beneath it with the given color **/
    public void recolorInducedSubtree(Color part) {
        color = part;
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                if (children[i] != null)
                    ((EMLGeneralNode) children[i]).recolorInducedSubtree(part);
            }
        }
    }

    /**
     *  The method searches for the leaf node with the given annotation
     *  and returns the first one found.
     **/
    public EMLLeafNode searchForLeafWithAnnotation(String Annotation) {
        EMLLeafNode found = null;

        if (this instanceof EMLLeafNode) {
            // Throws NullPointerException if a leaf's annotation is null; a null argument never
            // matches.
            if (((EMLLeafNode) this).getAnnotation().equals(Annotation))
                found = (EMLLeafNode) this;

        } else if (this instanceof EMLInnerNode) {
            if (children != null) {
                // The loop stops at the first hit, so with duplicate annotations the leftmost leaf
                // is returned; children are not null-checked here.
                for (int i = 0; found == null && i < children.length; i++)
                    found = ((EMLGeneralNode) children[i]).searchForLeafWithAnnotation(Annotation);
            }
        } else if (this instanceof EMLPseudoLeaf)
            found = ((EMLPseudoLeaf) this).linkedNode.searchForLeafWithAnnotation(Annotation);

        return found;
    }


    /**
     * Only inner nodes recurse, so a pseudo leaf's linked subtree is not recolored.
     */
    public void invertColors() {
        invertColor();
        if (this instanceof EMLInnerNode) {
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    if (children[i] != null)
                        ((EMLGeneralNode) children[i]).invertColors();
                }
            }
        }
    }

    public void invertColor() {
        // NavyBlue and ivory are swapped as a pair so that inverting twice returns the default
        // color; any other color is replaced by its RGB complement, with alpha dropped.
        if (color.equals(MyColors.NavyBlue))
            color = MyColors.ivory;
        else if (color.equals(MyColors.ivory))
            color = MyColors.NavyBlue;
        else {
            // Example: (255, 128, 0) becomes (0, 127, 255).
            int r = 255 - color.getRed();
            int g = 255 - color.getGreen();
            int b = 255 - color.getBlue();
            color = new Color(r, g, b);
        }
    }
}
