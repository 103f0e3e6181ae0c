package org.lorvenia.trees;

import java.io.FileWriter;

/**
 * Node: a node of a tree, with its parent and its children by index.
 * The phylogenetic nodes (EMLGeneralNode and its subclasses) build on SimpleNode, which
 * implements it.
 */
public interface Node {

    public void jjtSetParent(Node n);

    public Node jjtGetParent();

    /** puts n at index i, growing the children to fit */
    public void jjtAddChild(Node n, int i);

    /**
     * No range check here: SimpleNode indexes its array directly, so an index past the last child
     * throws, and a never-filled slot gives null.
     */
    public Node jjtGetChild(int i);

    /** puts n at index i in place of the child there */
    public void jjtSetChild(Node n, int i);

    /** writes this node and its subtree in newick format */
    public void printNode(FileWriter out);

    public void printNode(FileWriter out, String format);
}
