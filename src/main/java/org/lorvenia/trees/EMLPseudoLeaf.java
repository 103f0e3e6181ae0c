/*
 * Wraps an inner node so that it can stand as a leaf, keeping the inner node's id, path key and
 * incoming edge length, and a colour. Printing is handed on to the wrapped node. It also keeps a
 * successor count that adds in the counts of pseudo-leaves nested below it.
 */
package org.lorvenia.trees;

import java.awt.Color;
import java.io.FileWriter;

/**
 * Class for Leaves, which are inner nodes at the same time --> pseudo-leaves
 */
public class EMLPseudoLeaf extends EMLLeafNode{
    /**
     * Printing is delegated to this wrapped node.
     */
    public EMLInnerNode linkedNode;
    public Color color;
    public int realSuccessorNumber=0;

    /**
     * Default constructor
     */
    public EMLPseudoLeaf() {
    }

    public EMLPseudoLeaf(EMLInnerNode innerNode, Color leafNodeColor){
        super(innerNode.id,String.valueOf(innerNode.NumberOfSuccessors),"");
        this.pathKey=innerNode.pathKey;
        this.color=leafNodeColor;
        this.linkedNode=innerNode;
        this.length_of_incoming_edge=innerNode.length_of_incoming_edge;
        // For example, if the inner node has 3 successors and one descendant pseudo-leaf has
        // realSuccessorNumber 4, the result is 3 + (4 - 1) = 6. Nested pseudo-leaves must
        // therefore be built before this one, because their counts are read here.
        realSuccessorNumber=innerNode.NumberOfSuccessors+updateSuccessorRealNumber(innerNode);
    }

    public void printNode(FileWriter writer){
        linkedNode.printNode(writer);
    }

    public void printNode(FileWriter writer, String treeType){
        linkedNode.printNode(writer,treeType);
    }


    /* Method to update the number of "real" successors of a pseudo-leaf

 */
    public int updateSuccessorRealNumber(EMLInnerNode emlInnerNode){
        // Walks the whole subtree. Inner nodes add nothing themselves; only pseudo-leaves found
        // below contribute.
        int returnInt=0;
        for (int i=0; i<emlInnerNode.children.length; i++){
            if (emlInnerNode.children[i] instanceof EMLInnerNode)
                returnInt +=updateSuccessorRealNumber((EMLInnerNode) emlInnerNode.children[i]);
            else
                returnInt +=updateSuccessorRealNumber((EMLLeafNode) emlInnerNode.children[i]);
        }
        return returnInt;
    }
    public int updateSuccessorRealNumber(EMLLeafNode emlLeafNode){
        // Plain leaves add 0. A pseudo-leaf adds its own count minus one.
        if (emlLeafNode instanceof EMLPseudoLeaf)
            return ((EMLPseudoLeaf) emlLeafNode).realSuccessorNumber-1;
        else
            return 0;
    }

}
