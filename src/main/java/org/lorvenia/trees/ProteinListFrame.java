package org.lorvenia.trees;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * Show all elements of an inner node
 * Then maybe offer to view dependency or other operations
 *
 */

public class ProteinListFrame extends JFrame implements Printable
{

  private EMLGeneralNode node;

  JPopupMenu printPopup;

  // position of the parent window
  private int parentX = 0;
  private int parentY = 0;

  private JList proteins;

  // used for printing
  private int lineHeight = 10;

  // reference to itself
  private ProteinListFrame thisFrame;

  // stores the leaves to be displayed
  private EMLLeafNode[] leaves = null;

 private Forest f;

 public ProteinListFrame (Forest f, EMLGeneralNode node, int parX, int parY)
  {
    super("Element List");

   this.f = f;

   // treeType must be non-null or this throws. Only the exact string "SYSTERS" changes the
   // wording.
   if(f.treeType.equals("SYSTERS"))
     {this.setTitle("Protein List");}

    this.node = node;
    parentX = parX;
    parentY = parY;
    initTreePopupMenu ();
    thisFrame = this;
  }
 
  public void showList ()
  {

    JLabel first = new JLabel(" ");
    JLabel second = new JLabel(" ");
    
    if (!(node instanceof EMLLeafNode)) {
      //this is an inner node, get all leaf nodes
      // A collapsed subtree beneath counts once in NumberOfSuccessors, but collectAllNodes still
      // returns its leaves, so the array takes the collected count.
      Vector nodevector = node.collectAllNodes();
      leaves = new EMLLeafNode [nodevector.size()];
      nodevector.trimToSize();
      
      for (int i=0;i<leaves.length; i++)
	{
	  leaves[i] = (EMLLeafNode) nodevector.get(i);
	}
      
      first = new JLabel ("E-Value:         " + ((EMLInnerNode) node).E_Value);
      second = new JLabel ("Number of Leaves: " + leaves.length);
    }
    else {
      leaves = new EMLLeafNode[1];
      leaves[0] = (EMLLeafNode) node;
    }

    //show all the proteins for one particular node in tree
    proteins = new JList();
    proteins.setVisibleRowCount(10);
    
    DefaultListModel dlm = new DefaultListModel ();
    dlm.removeAllElements();
    
    for (int i=0; i<leaves.length;i++)
      {dlm.addElement(leaves[i].AccessionNumber.Idy+"  "+leaves[i].Annotation);}
    proteins.setModel(dlm);
    
    proteins.setFont(new java.awt.Font("Serif", Font.PLAIN, 10));
    proteins.setFixedCellHeight(20);  


    JScrollPane jsp = new JScrollPane(proteins);
    
    ListPopupListener lpl = new ListPopupListener (this);
    proteins.addMouseListener(lpl);
    this.addMouseListener(lpl);
  
  Container co = this.getContentPane();
  co.setLayout(new BoxLayout(co,BoxLayout.Y_AXIS));
  if (node instanceof EMLInnerNode){
    co.add(first);
    co.add(second);
  }
  co.add(jsp);

   // The window is placed to the upper left of the parent but never closer than 50 pixels to the
   // screen origin.
   this.setBounds(Math.max(50,parentX-320), Math.max(50,parentY-160),300, 300);
   this.setVisible(true);
  
  }


  /**
   * Prints the entire JList
   */
    public int print (Graphics g, PageFormat pf, int pi) throws PrinterException 
    {
       DefaultListModel dlm = (DefaultListModel) proteins.getModel();

       Graphics2D g2 = (Graphics2D) g;

      int w = (int) pf.getImageableWidth (); 
      int h = (int) pf.getImageableHeight(); 

      int difX = (int) pf.getImageableX();
      int difY = (int) pf.getImageableY();


      int count = lineHeight*dlm.size();
      int linesPerSite = h/lineHeight;

      // The page count is taken in whole lines per page, as the rows are drawn. For example, 28
      // rows at 10 px with h=95 give 9 lines per page and 4 pages. A page lower than one line
      // still counts one line per page.
      int numPages=(int)Math.ceil ((double)dlm.size()/Math.max(1, linesPerSite));

      if (pi >= numPages)
	return Printable.NO_SUCH_PAGE;
      
      System.out.println("    page  " + (pi+1) + "   of  " + numPages);
      g2.setFont(new Font("Serif", Font.PLAIN, 8));

      for (int i=pi*linesPerSite; i < Math.min ((pi+1)*linesPerSite,dlm.size()); i++)
	{
	  g.setColor(Color.black);
	  System.out.println ("P:"+i+"  "+((String)dlm.get(i)));
	  System.out.println ("y0:  " +difY+ "  i: "+i+"  pi: " +pi+ " linesPS: " +linesPerSite+ "  lineHeight:  " +lineHeight);
	  // The row offset within the page starts at 1, because drawString places text on its
	  // baseline.
	  g2.drawString ((String)dlm.get(i), difX, difY+( i-pi*linesPerSite+1)*lineHeight);
	}
      
      return Printable.PAGE_EXISTS;
    }

   private JPopupMenu initTreePopupMenu ()
  {
    PrintPopupListener ppl = new PrintPopupListener();

    printPopup = new JPopupMenu ();

    
    JMenuItem item2 = new JMenuItem ("Write accession numbers to file");
    item2.setFont(new java.awt.Font("Serif", Font.BOLD, 10));
    item2.addActionListener(ppl);
    printPopup.add(item2);

    JMenuItem item1 = new JMenuItem ("Show cluster dependencies");
    item1.setFont(new java.awt.Font("Serif", Font.BOLD, 10));
    item1.addActionListener(ppl);
    printPopup.add(item1);

    //Pfam addition: Menu showing all domains found in a set of proteins
    JMenuItem item3 = new JMenuItem ("Show domain list of protein(s)");
    item3.setFont(new java.awt.Font("Serif", Font.BOLD, 10));
    item3.addActionListener(ppl);
    // The domain list item is disabled unless Pfam domains were loaded before this frame was
    // built.
    if (PfamReader.hashtable_for_domains.size()==0)item3.setEnabled(false);
    printPopup.add(item3);

    printPopup.addSeparator();

    JMenuItem item = null;

   if(f.treeType.equals("SYSTERS"))// SYSTERS case
     {
       item = new JMenuItem ("Print Protein List");
     }
   else item = new JMenuItem ("Print List of Elements");
    
    item.setFont(new java.awt.Font("Serif", Font.BOLD, 10));
    item.addActionListener(ppl);
    printPopup.add(item);
    
    return printPopup;
  }


/**
 * Static, so it reaches the popup only through the frame it was given.
 */
private static class ListPopupListener extends MouseAdapter
{
 private final ProteinListFrame frame;

 private ListPopupListener (ProteinListFrame a)
 {frame = a;}

  public void mousePressed (MouseEvent e)
  {showNodePopup (e);}

  public void mouseReleased (MouseEvent e)
  {showNodePopup (e);}

  private void showNodePopup (MouseEvent e)
  {
    if (e.isPopupTrigger()){
      // Popup triggers differ between platforms: some fire on press, others on release.
      frame.printPopup.show(e.getComponent(), e.getX(), e.getY());
    }
}
}

  private class PrintPopupListener implements ActionListener
  {
    String entry;

    public PrintPopupListener ()
    {}

    public void actionPerformed (ActionEvent e)
    {
      entry = e.getActionCommand();

      // Actions are dispatched by menu label, so renaming a menu item requires changing the
      // matching test here.
      if (entry.equals("Show cluster dependencies")) {

	//Create a new cluster view and show it

	//find the nodes selected with the popup menu
	int[] list = proteins.getSelectedIndices();
	  
	if (list==null||list.length<=1) 
	  {
	    JOptionPane.showMessageDialog(null,"You must select at least two proteins first");
	  }

	//at least two nodes are selected
	else{
	  
	  //stores the selected nodes as EMLLeafNodes
	  EMLLeafNode[] nodes = new EMLLeafNode [list.length];
	  
	  for (int i=0; i<list.length; i++)
	    {nodes[i] = leaves[list[i]];}
	  
	  Cluster[] cluster = new Cluster[nodes.length];
	  
	  for (int i=0; i<cluster.length; i++) {
	    cluster[i] = new Cluster (new EMLLeafNode[] {nodes[i]});	
	  }
	  
	  //create a ClusterView Panel
	  ClusterView panel = new ClusterView (cluster,3);
	  panel.initPanel();
	}
      }
      
      else if (entry.equals("Write accession numbers to file"))
	{
	  JFileChooser save_file = new JFileChooser();
	  save_file.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
	  save_file.setMultiSelectionEnabled (false); 
	  save_file.setDialogTitle ("Write accession numbers to file");
	  
	  File targetFile;
	  if(save_file.showSaveDialog(thisFrame) != JFileChooser.CANCEL_OPTION)
	    {
	      targetFile = save_file.getSelectedFile();
	      try {
		if (targetFile != null) {
		  // Overwrites the chosen file and writes one accession per line. An exception from write
		  // leaves fw unclosed.
		  FileWriter fw = new FileWriter(targetFile);
		  
		  for (int i=0; i<leaves.length; i++)
		    {
		      fw.write(leaves[i].getAccessionNumber().Idy);
		      fw.write("\n");
		    }
		  
		  fw.close();
		}
	      }
	      
	      catch (java.io.IOException ex)
		{
		  System.err.println ("Error opening File");
		  ex.printStackTrace();
		}
      }
    }
     else if (entry.equals("Show domain list of protein(s)"))
      {
	//Create a new domain list view and show it

	//find the nodes selected with the popup menu
	int[] list = proteins.getSelectedIndices();

	//at least one node is selected
	if (list!=null&&list.length>=1) {
	  
	  //stores the selected nodes as EMLLeafNodes
	  EMLLeafNode[] nodes = new EMLLeafNode [list.length];
	  
	  for (int i=0; i<list.length; i++)
	    {nodes[i] = leaves[list[i]];}
	  
	  
	  //show the domain list of the selected proteins
	  DomainListFrame DLF = new DomainListFrame(f,nodes,thisFrame.getX(), thisFrame.getY());
	  DLF.showList();
	}
      }

     else if (entry.equals("Print Protein List")||entry.equals("Print List of Elements"))
       {
	   createPrinterJob();

      }
    }


   private void createPrinterJob ()
   {
     PrinterJob printJob = PrinterJob.getPrinterJob();
     printJob.pageDialog(printJob.defaultPage());
     printJob.setPrintable(thisFrame);
     boolean ok = printJob.printDialog();
     if (ok) {
       try {

         System.out.println ("Printing ... ");

         printJob.print();
         JOptionPane.showMessageDialog(null,"Finished printing");
       } 

       catch (Exception ex) {
         ex.printStackTrace();
       }
     }
     
   }

  }
}
