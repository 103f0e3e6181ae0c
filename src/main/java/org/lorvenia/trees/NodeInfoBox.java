/*
 * Turns one tree node into a short text summary and shows it in a modal plain-message dialog; the
 * frame itself is never made visible, because display hands the text to JOptionPane with no
 * parent. The text depends on the node's runtime type: inner nodes and pseudo-leaves report a
 * description or E-value plus a leaf count, while leaves report their annotation and the domains
 * found in a shared static table.
 */
package org.lorvenia.trees;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * A NodeInfoBox shows short information about a selected node.
 *
 */
public class NodeInfoBox extends JFrame {

    EMLGeneralNode node;
    /**
     * Only the exact value "SYSTERS" switches the first line to the E-value; any other type shows
     * the description.
     */
    String type="DEFAULT";

    public NodeInfoBox(EMLGeneralNode node) {

      this.node=node;

    } // end constructor

   /**
    * NodeInfoBox
    */
   public NodeInfoBox(EMLGeneralNode node, String type) {

     this.node=node;
     this.type=type;

   } // end constructor

   /**
   * display message box
   */
   public void display() {
    String content="";

    if (node instanceof EMLInnerNode) {

       String first; // node description/event

       if (type.equals("SYSTERS"))
        first="E-Value:  "+((EMLInnerNode)node).E_Value;
       else
          first="Description:  "+((EMLInnerNode)node).description;

       // The leaf count adds direct successors to leaves hidden inside pseudo-leaves; 5 and 3 give
       // 8.
       String second=first+"\n No. of Leaves: "+(((EMLInnerNode)node).NumberOfSuccessors+((EMLInnerNode)node).additionalLeavesHiddenInPseudoLeaves);

       content=second+"\nLength of incoming edge: "+node.length_of_incoming_edge;

    }
    else if (node instanceof EMLPseudoLeaf) {

       String first; // node description/event

      if (type.equals("SYSTERS"))
        first="E-Value:  "+((EMLPseudoLeaf)node).linkedNode.E_Value;
      else
         first="Description:  "+((EMLPseudoLeaf)node).linkedNode.description;


      String second=first+"\n No. of Leaves: "+(((EMLPseudoLeaf)node).linkedNode.NumberOfSuccessors+
                                                ((EMLPseudoLeaf)node).linkedNode.additionalLeavesHiddenInPseudoLeaves);


      content=second+"\nLength of incoming edge: "+node.length_of_incoming_edge;

    }
    else if (node instanceof EMLLeafNode)
    {
      content=((EMLLeafNode)node).Annotation;
       content+="\nLength of incoming edge: "+node.length_of_incoming_edge;
          System.out.println("domlength: "+((EMLLeafNode)node).Domains.size());
         if (((EMLLeafNode)node).Domains.size()>0) {
           content+="\n";
           content+="Domains:";

           for (int i=0; i<((EMLLeafNode)node).Domains.size(); i++) {

               // Each domain entry is a key into PfamReader's static table; keys without an entry
               // are skipped, so the "Domains:" heading can appear with no lines under it.
               PfamDomain dom=(PfamDomain)PfamReader.hashtable_for_domains.get(((EMLLeafNode)node).Domains.get(i));


               if (dom!=null)
               {
                  content+="\n  ";
                  content+=dom.accessionNumber.Idy;
                  content+=" ";
                  content+=dom.familyDescription;

               } // end if dom!=null
        } // end for
      } // end if size doms>0

    } // end node instanceOf EMLLeafNode

    // A node matching none of the three types leaves content empty, giving a blank dialog.
    JOptionPane.showMessageDialog(null, content, "Node Information", JOptionPane.PLAIN_MESSAGE);

    } // end display()

} // end class NodeInfoBox
