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
import java.util.Collections;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

public class DomainListFrame extends JFrame implements Printable {
    
	private EMLGeneralNode[] nodes;
	
	JPopupMenu printPopup;
	private int parentX = 0;
	private int parentY = 0;
	private JList domains;
	private Vector domainInstances = new Vector(5);
	private int lineHeight = 10;
	private DomainListFrame thisFrame;
	
	private EMLLeafNode[] leaves = null;
	
	private Forest f = null;
	
	public DomainListFrame(Forest f_, EMLGeneralNode[] nodes, int x, int y) {
		super("Domain List");
		
		f = f_;
		this.nodes = nodes;
		parentX = x;
		parentY = y;
		// f must be assigned before this call, because "Show Hull(s)" is disabled when f is null
		// at build time.
		initTreePopupMenu();
		thisFrame = this;
	}
    
    /**
     * Domains are listed only when the forest has features; otherwise only a message dialog
     * appears.
     */
    public void showList() {
        
        if (f.featuresAdded == true) {
            showListNow();
        } else {
            JOptionPane.showMessageDialog(null, "There are no features (domains) present in leaves");
        }
    }
    
    public void showListNow() {
        /*
         * if leaf was selected, nodes.length = 1. can be used here, too.
         */
        
		JLabel text = new JLabel(" ");
		JLabel text2 = new JLabel(" ");
		
        int protCount = 0;
        Vector finalDomainCollection = new Vector(5,5);
        
        //get Prots
		for(int i = 0; i < nodes.length; i++) {
            
            // For a pseudo leaf the leaves come from its linkedNode, and the count comes from that
            // node's NumberOfSuccessors.
            if (nodes[i] instanceof EMLPseudoLeaf) {
                EMLInnerNode inner = ((EMLPseudoLeaf)nodes[i]).linkedNode;
                Vector proteins= inner.collectAllNodes();
                proteins.trimToSize();
                this.leaves = new EMLLeafNode[proteins.size()];
                
                for(int y=0;y< this.leaves.length;y++){
                    this.leaves[y] = (EMLLeafNode)proteins.get(y);
                } // y
                
                protCount += inner.NumberOfSuccessors;
            } else if (nodes[i] instanceof EMLLeafNode) {
                this.leaves = new EMLLeafNode[1];
                this.leaves[0] = (EMLLeafNode)nodes[i];
                protCount += 1;
                
            } else {
                //getAllLeaves
                // A collapsed subtree beneath counts once in NumberOfSuccessors, but collectAllNodes
                // still returns its leaves, so the array takes the collected count.
                Vector proteins= ((EMLInnerNode)nodes[i]).collectAllNodes();
                this.leaves = new EMLLeafNode[proteins.size()];
                proteins.trimToSize();
                for(int y=0;y< this.leaves.length;y++){
                    this.leaves[y] = (EMLLeafNode)proteins.get(y);   	
                } // y
                
                protCount += ((EMLInnerNode)nodes[i]).NumberOfSuccessors;
            }
            // leaves holds only the current node's proteins. Passing finalDomainCollection makes
            // collectDomains return only domains not yet collected, so each domain appears once.
            finalDomainCollection.addAll(collectDomains(finalDomainCollection,leaves)); // append domains to finalDomainCollection
            
        } // i over all nodes

        text = new JLabel("Number of Leaves: "+ protCount);
        
        finalDomainCollection.trimToSize();
        /*
         * sort the collected domains and copy them to an array for the JList
         */
        
        Collections.sort(finalDomainCollection,new PfamDomainComparator());
        PfamDomain[] domainContainer = new PfamDomain[finalDomainCollection.size()];
        for (int i = 0; i < finalDomainCollection.size(); i++) {
            domainContainer[i] = (PfamDomain) finalDomainCollection.get(i);
        }
        
       	domains = new JList();     				// create the Jlist domains-list
		domains.setVisibleRowCount(10);  // number of entries visible at once
		
        DefaultListModel model = new DefaultListModel();
        model.removeAllElements();
        
        
        if (domainContainer.length >= 1) {
            for (int i = 0; i < domainContainer.length; i++) {
                model.addElement(domainContainer[i].accessionNumber.Idy + "  " + domainContainer[i].familyDescription);
                // domainInstances is kept parallel to the model rows, so a selected list index
                // maps straight to its PfamDomain.
                domainInstances.add(domainContainer[i]);
            }
        } else {
            // The placeholder row has no domainInstances entry. The popup listener is attached
            // only when real domains exist, so "Show Hull(s)" is never offered for it.
            model.addElement("***** no domains present *****");
        }
        domainInstances.trimToSize();
        
		domains.setModel(model);
		
		domains.setFont(new Font("Serif", Font.PLAIN, 10));
		domains.setFixedCellHeight(20);
		
		JScrollPane scrollPane = new JScrollPane(domains);
        
        if (domainContainer.length >= 1) {
            ListPopupListener lpl = new ListPopupListener(this);
            domains.addMouseListener(lpl);
            this.addMouseListener(lpl);
        }
        
        Container contentPane = getContentPane();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        
        contentPane.add(scrollPane);
        
        // Opens left of and above the parent point, but never closer than 50 px to the screen
        // edge. For example, parentX 200 gives x = max(50, -120) = 50.
        setBounds(Math.max(50,parentX-320), Math.max(50,parentY-160),300,300);
        setVisible(true);
        
	} // show
    
	public int print(Graphics g, PageFormat pf,int pi)throws PrinterException {
		
	DefaultListModel lineContainer = (DefaultListModel)domains.getModel();
	Graphics2D g2d = (Graphics2D) g;
	
	int pageWidth = (int) pf.getImageableWidth();
	int pageHeight = (int) pf.getImageableHeight();
	int pageStartX = (int) pf.getImageableX();
	int pageStartY = (int) pf.getImageableY();
	int linecount = (lineHeight * lineContainer.size());  // total hight of the list to be painted in pixels
	int count;     // number of pages needed
	int linesPerPage = (pageHeight / lineHeight);   // rounded down  = int, can be zero!!!
	// Pages are counted in whole lines: 129 rows at lineHeight 10 on a 648 px page give 64 lines
	// per page and count = ceil(129/64) = 3, so the rows split as 0–63, 64–127 and 128. A page
	// lower than one line still counts one line per page.
	count = (int) Math.ceil((double)lineContainer.size()/Math.max(1, linesPerPage));
	
	if (pi>= count) return NO_SUCH_PAGE;
		
	
	System.out.println("    page  "+ (pi+1) +  "   of  "+count);
	g2d.setFont(new Font("Serif", Font.PLAIN, 8));
		
	// draw the lines belonging to page pi
	for(int i = (pi * linesPerPage); i < Math.min( (pi+1) * linesPerPage, lineContainer.size());i++){
		g2d.setColor(Color.black);
		// y is the text baseline, so the first row on a page sits one lineHeight below the
		// imageable top.
		g2d.drawString((String)lineContainer.get(i),pageStartX,pageStartY + (((i-(pi * linesPerPage))+1)*lineHeight));
	}
	return PAGE_EXISTS;
    
	}
    
	private JPopupMenu initTreePopupMenu() {
    	
        
		PrintPopupListener ppl = new PrintPopupListener();
		
		printPopup = new JPopupMenu();
		
		JMenuItem mi = new JMenuItem("Show Hull(s)");
		mi.setFont(new Font("Serif",Font.BOLD, 10));
		mi.addActionListener(ppl);
		printPopup.add(mi);
		if (f == null) mi.setEnabled(false);
		
		mi = new JMenuItem("Print Domain List");
		mi.setFont(new Font("Serif",Font.BOLD, 10));
		mi.addActionListener(ppl);
		printPopup.add(mi);
		
		return printPopup;
	}
	
	private class PrintPopupListener implements ActionListener{
		
	String entry;
	public PrintPopupListener(){}
		
	public void actionPerformed(ActionEvent ae) {
		
		entry = ae.getActionCommand();
		
		// A JMenuItem's action command defaults to its label, so these strings must match the
		// texts set in initTreePopupMenu.
		if(entry.equals("Print Domain List")) {
			createPrinterJob();
		} else if (entry.equals("Show Hull(s)")){
			int index=domains.getSelectedIndex();
			// A negative index means no row is selected.
			if (index < 0) return;
            PfamDomain p=(PfamDomain) domainInstances.get(index);
            if (p!=null && f!=null) {
            	FilteredTreeFromAccnos ft = new FilteredTreeFromAccnos();     // create instance of this class
            	ft.induceTree(p, f);
            }
		}
	} // actionperformed
	
	private void createPrinterJob(){
		PrinterJob printJob = PrinterJob.getPrinterJob();     // static method of printJobs
		PageFormat pageFormat=printJob.defaultPage();
		
		pageFormat=printJob.pageDialog(pageFormat); 
		
		printJob.setPrintable(thisFrame);
		if (printJob.printDialog() == true) {
			try {
				System.out.println("Printing ... ");
				printJob.print();
				JOptionPane.showMessageDialog(null, "Finished printing");
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	} 
	
	} // class PrintPopupListener
   
	private static class ListPopupListener extends MouseAdapter {
	
		private final DomainListFrame frame;
		
		private ListPopupListener(DomainListFrame frame2){
			frame = frame2;
		}
		
	/**
	 * The popup trigger comes on press on some platforms and on release on others, so both are
	 * checked.
	 */
	public void mousePressed(MouseEvent e) {
		showNodePopup(e);
	}
	
	public void mouseReleased(MouseEvent e) {
		showNodePopup(e);
	}
	
	private void showNodePopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			frame.printPopup.show(e.getComponent(), e.getX(), e.getY());
		}
	}	 // showNodePopup
	} // ListPopupListener
    
    /**
     * Returns domains from the given leaves that are in neither finalList nor the result so far.
     * Leaves with null Domains are skipped.
     */
    Vector collectDomains(Vector finalList,EMLLeafNode [] leaves) {
        
        Vector collec = new Vector(5,3);
        PfamDomain mydomain;
        Identification domID;
        for (int y = 0; y < leaves.length; y++){       // put all relevant family ids in vector
            if (leaves[y].Domains != null) {
                for (int z = 0; z < leaves[y].Domains.size(); z++) {
                    domID = (Identification) leaves[y].Domains.get(z);
                    // Identifications missing from PfamReader.hashtable_for_domains are dropped,
                    // so only domains present there are listed.
                    mydomain =  (PfamDomain) PfamReader.hashtable_for_domains.get(domID); // filter for domains that are also in my lists, i.e. "family"
                    if (mydomain != null) {
                        if (!collec.contains(mydomain) && !finalList.contains(mydomain)) collec.add(mydomain);
                    }
                }
            }
        } 
        collec.trimToSize();
        return collec;
    }
    
} // class DomainListFrame
