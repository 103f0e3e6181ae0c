package org.lorvenia.trees;

import java.awt.Color;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

/**
 *  Representation of the inner node in a phylogenetic tree
 */
public class EMLInnerNode extends EMLGeneralNode {

    /**
     * the pathKey is a representation of the node in a forest,
     * an addressing scheme for the nodes
     */
    short[] pathKey;

    /** boolean flag in order to determine, if this innerNode is resolved */
    boolean resolved = true;

    /** NumberOfSuccessors reports the number of successors of a node */
    int NumberOfSuccessors;

    /** this variable counts the sum of all leaves, that are below pseudo leaves*/
    int additionalLeavesHiddenInPseudoLeaves = 0;

    /** Description for appropriate rendering and other output of the node */
    String description;

    /**
     * Leaves E_Value at 0, description null and pathKey null, unlike the other constructors.
     */
    public EMLInnerNode(int i) {
        super(i);
    }

    /**
     * A new unattached inner node starts with E value 1 and an empty description.
     */
    public EMLInnerNode() {
        super(0);
        E_Value = 1;
        NumberOfSuccessors = 0;
        description = "";
    }

    public EMLInnerNode(int i, double e, int n) {
        super(i);
        E_Value = e;
        NumberOfSuccessors = n;
        description = "";
    }

    /** copy constructor for copy and reload purposes
     */
    public EMLInnerNode(EMLInnerNode in) {
        // The copy takes no children, parent, color or edge length; a null pathKey stays null.
        super(in.id);
        this.E_Value = in.E_Value;
        // The path key is copied element by element, so changes to the copy do not affect the
        // original.
        if (in.pathKey != null) {
            this.pathKey = new short[in.pathKey.length];
            System.arraycopy(in.pathKey, 0, this.pathKey, 0, in.pathKey.length);
        }
        this.description = in.description;
    }

    /** copy constructor for copy and reload purposes, using the given color
     */
    public EMLInnerNode(EMLInnerNode in, Color c) {
        super(in.id);
        this.E_Value = in.E_Value;
        this.description = in.description;
        if (in.pathKey != null) {
            this.pathKey = new short[in.pathKey.length];
            System.arraycopy(in.pathKey, 0, this.pathKey, 0, in.pathKey.length);
        }
        this.length_of_incoming_edge = in.length_of_incoming_edge;
        this.color = c;
    }

    public void setE_Value(double E) {
        E_Value = E;
    }

    public void setE_Value(Double E) {
        E_Value = E.doubleValue();
    }

    public void setE_Value(String E) {
        E_Value = Double.parseDouble(E);
    }

    public void setDescription(String s) {
        description = s;
    }

    public String getDescription() {
        return description;
    }

    /**
     * output all nodes in newick format to the given outfile
     */
    public void printNode(FileWriter out) {
        try {
            out.write("(");
            if (children != null) {
                // Null children are removed first, as in printNode(out, format), so the last child
                // written after the loop without a separator is never null; an empty array makes the
                // index -1 and throws ArrayIndexOutOfBoundsException.
                Node[] existing = checkForExistingChildren(children);
                for (int i = 0; i < existing.length - 1; i++) {
                    if (existing[i] != null) {
                        existing[i].printNode(out);
                        out.write(",\n");
                    }
                }
                existing[existing.length - 1].printNode(out);
            }
            out.write(")");
            // The label is quoted in single quotes, so a description containing a quote breaks the
            // Newick string.
            out.write("'" + description + "'");
            if (length_of_incoming_edge != 0)
                out.write(":" + length_of_incoming_edge);
        } catch (IOException ex) {
            System.out.println("Error while writing Inner node to file");
            ex.printStackTrace();
        }
    }

    /**
     * output all nodes in newick format to the given outfile
     * for the SYSTERS format we print the E value instead of the description
     */
    public void printNode(FileWriter out, String format) {
        try {
            out.write("(");

            if (children != null) {
                // Null children are removed first so the last child written is never null; an
                // array of only nulls still fails on index -1.
                Node[] existing = checkForExistingChildren(children);
                for (int i = 0; i < existing.length - 1; i++) {
                    if (existing[i] != null) {
                        existing[i].printNode(out, format);
                        out.write(",\n");
                    }
                }
                existing[existing.length - 1].printNode(out, format);
            } else {
                System.out.println("**********missing children**********");
                System.out.println(description);
                System.out.println("************************************");
            }

            out.write(")");
            // For SYSTERS the E value replaces the description as the label of the node.
            if ("SYSTERS".equals(format))
                out.write("'" + E_Value + "'");
            else
                out.write("'" + description + "'");

            if (length_of_incoming_edge != 0)
                out.write(":" + length_of_incoming_edge);
        } catch (IOException ex) {
            System.out.println("Error while writing Inner node to file");
            ex.printStackTrace();
        }
    }

    /**
     * returns a copy of the given array of nodes without its null entries
     */

    public Node[] checkForExistingChildren(Node[] children) {

        int i = 0;
        for (int j = 0; j < children.length; j++)
            if (children[j] != null)
                i++;

        // The array's runtime type is EMLGeneralNode[], so storing another Node type in it later
        // throws ArrayStoreException.
        Node[] c = new EMLGeneralNode[i];

        int k = 0;
        for (int n = 0; n < children.length; n++) {
            if (children[n] != null) {
                c[k] = children[n];
                k++;
            }
        }
        return c;
    }


    public void printNodeInfo() {
        System.out.println(nodeKey + "   " + E_Value + "#succ." + NumberOfSuccessors);
    }

    public void dump(String prefix) {
        super.dump(prefix);
        System.out.println(prefix + "   " + "E_Value    :" + String.valueOf(E_Value));
        System.out.println(prefix + "   " + "Length     :" + String.valueOf(length_of_incoming_edge));
    }

    public int countSuccessors() {
        // The count starts again from 0 on each call; each leaf counts 1.
        NumberOfSuccessors = 0;
        if (children != null)
            for (int i = 0; i < children.length; i++)
                if (children[i] != null)
                    NumberOfSuccessors += ((EMLGeneralNode) children[i]).countSuccessors();
        return NumberOfSuccessors;
    }

    public double getMaxDepth() {
        double l = 0;
        if (children != null)
            for (int i = 0; i < children.length; i++)
                if (children[i] != null)
                    l = Math.max(l, ((EMLGeneralNode) children[i]).getMaxDepth());
        // The longest child path plus this node's own edge; a node without children returns just
        // its edge.
        return l + length_of_incoming_edge;
    }

    /**
     *  calculates the maximal total length over all paths from this node
     *  to all leaves and updates the minimal distance between nodes of the view
     */
    public double getMaxDepth(TreeView tv) {
        double l = 0;
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                if (children[i] != null) {
                    l = Math.max(l, ((EMLGeneralNode) children[i]).getMaxDepth(tv));
                    // The minimum uses this node's edge, not the child's, and is updated once per
                    // non-null child; a node without children does not update it.
                    tv.minDistanceBetweenNodes = Math.min(tv.minDistanceBetweenNodes, length_of_incoming_edge);
                }
            }
        }
        return l + length_of_incoming_edge;
    }

    public int getMaxDepthSteps() {
        int l = 0;
        if (children != null)
            for (int i = 0; i < children.length; i++)
                if (children[i] != null)
                    l = Math.max(l, ((EMLGeneralNode) children[i]).getMaxDepthSteps());
        // Counts edges in steps: a node with only leaf children returns 1, since leaves return 0.
        return l + 1;
    }

    /**
     * output the tree from node down to the given outfile
     */
    public void printTree(String f_out_name) {
        try {
            FileWriter out = new FileWriter(f_out_name);

            // this is never null, so the tree is always written and this node appears inside an
            // extra pair of parentheses.
            if (this != null) {
                out.write("(");
                printNode(out);
                out.write(")");
                out.write(";");
            }
            out.close();
        } catch (IOException ex) {
            System.out.println("Error opening File");
            ex.printStackTrace();
        }
    }

    /**
     * output the tree from node down to the given outfile
     */
    public void printTree(String f_out_name, String format) {
        try {
            FileWriter out = new FileWriter(f_out_name);
            if (this != null) {
                out.write("(");
                printNode(out, format);
                out.write(")");
                out.write(";");
            }
            out.close();
        } catch (IOException ex) {
            System.out.println("Error opening File");
            ex.printStackTrace();
        }
    }

    /**
     * for layouting purposes we need to calculate the maximal
     * fanout(number:of:children) spanned by this innerNode.
     */
    public int getMaxFanout(int maxFanout) {
        // children must not be null. Leaves are not descended into; the result is the largest
        // child count at or below this node, but at least maxFanout.
        int maxOfFanouts = Math.max(maxFanout, children.length);

        for (int i = 0; i < children.length; i++)
            if (children[i] instanceof EMLInnerNode)
                maxOfFanouts = Math.max(maxOfFanouts, ((EMLInnerNode) children[i]).getMaxFanout(maxFanout));

        return maxOfFanouts;
    }

    /**
     * for layouting purposes we need to calculate the maximal
     * depth in steps below this innerNode, starting at the given depth.
     */
    public int getMaxDepth(int depth) {
        // An inner node whose children array is empty returns 0, not depth.
        int maxOfDepths = 0;

        for (int i = 0; i < children.length; i++)
            if (children[i] instanceof EMLInnerNode)
                maxOfDepths = Math.max(maxOfDepths, ((EMLInnerNode) children[i]).getMaxDepth(1 + depth));
            else
                maxOfDepths = Math.max(maxOfDepths, depth + 1);

        return maxOfDepths;
    }


    /**
     * checks if this innerNode is beneath the given InnerNode
     */
    public boolean beneathOf(EMLInnerNode possibleChild) {

        // Without path keys the parent chain is walked instead, checking whether the argument is
        // an ancestor of this node despite the name.
        if ((pathKey == null) || (possibleChild.pathKey == null))
            return possibleChild.hasChild(this);
        else {
            // This node lies below the argument only if the argument's path key is a prefix of its
            // own; for example [0,2,1] is below [0,2].
            if (pathKey.length < possibleChild.pathKey.length)
                return false;

            boolean found = true;
            for (int i = 0; found && i < possibleChild.pathKey.length; i++)
                found = pathKey[i] == possibleChild.pathKey[i];
            return found;
        }
    }

    /**
     * checks if the given InnerNode is this node or lies beneath this innerNode
     */
    public boolean hasChild(EMLInnerNode possibleChild) {

        boolean found = false;
        EMLInnerNode up = possibleChild;
        // we continue the upward search until we found this node or passed the root node
        while (up != null && !found) {
            found = (up.equals(this));
            up = (EMLInnerNode) up.jjtGetParent();
        }
        return found;
    }

    /**
     * checks if the given leaf lies beneath this node
     */
    public boolean hasChild(EMLLeafNode possibleChild) {
        // The leaf is tested through its parent, so a leaf without a parent gives false.
        return (this.hasChild((EMLInnerNode) possibleChild.jjtGetParent()));
    }

    /**
     * this method returns the inner node key (EValue)
     */
    public String getInnerAnnotation() {
        return String.valueOf(E_Value);
    }

    /**
     * this method returns the inner node key (EValue) for the SYSTERS format,
     * the description otherwise
     */
    public String getInnerAnnotation(String format) {

        if (format.equals("SYSTERS"))
            return String.valueOf(E_Value);
        else
            return description;
    }

    /**
     * This methods returns the classname of this node.
     */
    public String toString() {
        return getClass().getName();
    }

    /**
     * replaces the children of this node
     * @param l list of the children, which should contain
     * EMLInnerNode's or EMLLeafNode's.
     **/
    public void setChildren(Vector l) {
        // The array has one slot per element, and slots for elements of the wrong type remain null
        // rather than being compacted.
        l.trimToSize();
        children = new Node[l.size()];
        for (int i = 0; i < l.size(); i++) {
            if (!((l.get(i) instanceof EMLInnerNode) || (l.get(i) instanceof EMLLeafNode)))
                System.out.println("vector element has wrong type: \n should be EMLInnerNode or EMLLeafNode, \n is "
                        + l.get(i));
            else {
                children[i] = (Node) l.get(i);
                children[i].jjtSetParent(this);
            }
        }
    }

}
