package org.lorvenia.trees;

import java.io.FileWriter;

/**
 * SimpleNode: the plain tree node that EMLGeneralNode extends; it keeps the parent, the
 * children (null while there are none) and an id.
 */
public class SimpleNode implements Node {

    Node parent;
    Node[] children;
    int id;

    public SimpleNode(int i) {
        id = i;
    }

    public void jjtSetParent(Node n) {
        parent = n;
    }

    public Node jjtGetParent() {
        return parent;
    }

    public void jjtAddChild(Node n, int i) {
        if (children == null) {
            // The first add sizes the array to i + 1. Adding at 3 first leaves slots 0 to 2 null,
            // and the child count then reports 4.
            children = new Node[i + 1];
        } else if (i >= children.length) {
            // Grows only to i + 1 and copies the old children across. An index already inside the
            // array overwrites that slot in place.
            Node c[] = new Node[i + 1];
            System.arraycopy(children, 0, c, 0, children.length);
            children = c;
        }
        children[i] = n;
    }

    public Node jjtGetChild(int i) {
        return children[i];
    }

    public void jjtSetChild(Node n, int i) {
        // Same as adding, so an index past the end grows the array instead of failing.
        jjtAddChild(n, i);
    }

    public int jjtGetNumChildren() {
        // The count is the array length, so null holes left by sparse adds are counted too.
        return (children == null) ? 0 : children.length;
    }

    /**
     * prints this node and then its children, indented by one more blank
     */
    public void dump(String prefix) {
        System.out.println(prefix + toString());
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                // Null slots are skipped, but every child present must be a SimpleNode or the cast
                // throws.
                if (children[i] != null)
                    ((SimpleNode) children[i]).dump(prefix + " ");
            }
        }
    }

    /** overridden by the node classes */
    public void printNode(FileWriter out) {
    }

    /** overridden by the node classes */
    public void printNode(FileWriter out, String format) {
    }
}
