package org.lorvenia.trees;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.PropertyPermission;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * ForestApplet
 *
 *
 * Applet to load a phylip tree from the web or from the user's computer
 * and display it.
 *
 *
 */
public class ForestApplet extends Applet {

    /**
     * File separator read in init(); empty until init() runs, so loadTree's local branch depends
     * on init having run first.
     */
    private String sep; // file separator

    /**
     * Empty until the local-trees button sets it to the user's home directory plus "trees"; a
     * local load before that builds a path from an empty directory.
     */
    private String TREEDIR = ""; // tree directory

    private JList treeList;  // treelist

    private JScrollPane treePane; // add treelist

    /**
     * Stays null until the local-trees button succeeds; start() checks for null before adding its
     * pane.
     */
    private JList localTreeList=null; // for local trees

    private JScrollPane localTreePane=null;  // add local treelist


    /**
     * Chooses the source used by loadTree: false reads from the applet's "trees/" URL, true reads
     * from TREEDIR. Each list's selection listener sets it, so the list clicked last wins.
     */
    private boolean localTree=false;   // ?Tree in local directory?

    /**
     * Can be null when a list selection is cleared; loadTree then asks for a file literally named
     * "null".
     */
    private String selectedTree; // load this tree

    /**
     * Set by loadTree from the parser's treetype, falling back to "DEFAULT" when that is empty;
     * passed on to TreeView.
     */
    private String treeType;     // type of the selected tree

    private Font buttonFont = new Font ( "Serif", Font.BOLD, 10 );
    private Font labelFont = new Font ( "Serif", Font.PLAIN, 12 );

    public Applet thisApplet;

    public Color backgroundColor=new Color(220, 240, 255);
    public Color foregroundColor=new Color(185, 226, 254);

    private JLabel selectedItem=new JLabel("selected tree: ");
    private JLabel selectedItemContent=new JLabel("");

    private Color darkBlue=new Color(50, 50, 100);


    private LogoPanel logo;

    /**
     * recreates panel
     */
    public void start() {
       // Rebuilds the whole layout on each call, so showLocalTrees can call start() again to add
       // the local pane without duplicating components. Fails if init() has not built treePane and
       // logo.
       removeAll();
       add(treePane);
       // Only present after the local trees were listed at least once.
       if (localTreePane != null)
           add(localTreePane);
       // A fresh button panel and fresh listeners are made on every start() call.
       add(createButtonPanel());
       add(logo);
       validate();
    }

    /**
     * init applet
     */
    public void init() {
       thisApplet=this;
       // Clears components left from an earlier init on this applet.
       removeAll();


       sep = System.getProperty("file.separator");    // system dependent file separator

       setSize(450, 330);   // set the size of this applet

       setFont(new Font ( "Serif", Font.BOLD, 12 ));  // set the default font for this applet

       setLayout(new FlowLayout());

       setBackground(backgroundColor);



       // Builds treePane and sets selectedTree and selectedItemContent; those labels get their
       // fonts only afterwards, so the order here does not matter for them.
       getTreeList();

       selectedItem.setFont(buttonFont);
       selectedItem.setForeground(Color.black);

       selectedItemContent.setFont(labelFont);
       selectedItemContent.setForeground(Color.black);


       // Width 406 roughly matches the 400-pixel panes inside the 450-pixel applet.
       logo=new LogoPanel(this, 406);

    } // end of init()

    /**
     * creates the buttonpanel
     *
     * @return buttonpanel
     */
    private JPanel createButtonPanel() {
       ButtonListener bl = new ButtonListener();
       JPanel buttonPanel = new JPanel();
       buttonPanel.setBackground(backgroundColor);
       // Null layout: every child below must be given explicit bounds by reshape, otherwise it is
       // not shown.
       buttonPanel.setLayout(null);

       JButton showWholeTreeButton =  new JButton("show whole tree");
       JButton showRestrictedTreeButton =  new JButton("show restricted tree");
       showWholeTreeButton.setFont(buttonFont);
       showRestrictedTreeButton.setFont(buttonFont);
       showWholeTreeButton.setBackground(foregroundColor);
       showRestrictedTreeButton.setBackground(foregroundColor);
       showWholeTreeButton.addActionListener(bl);
       showRestrictedTreeButton.addActionListener(bl);
       showWholeTreeButton.setToolTipText("show selected tree in full resolution");
       showRestrictedTreeButton.setToolTipText("show selected tree in restricted resolution");

       buttonPanel.add(showWholeTreeButton);
       buttonPanel.add(showRestrictedTreeButton);

       JComponent localData=createLocalTreeButton();

       buttonPanel.add(selectedItem);
       buttonPanel.add(selectedItemContent);
       buttonPanel.add(localData);
       buttonPanel.setPreferredSize(new Dimension(400, 80));

       // Two columns in the 400x80 panel: buttons at x 0 to 170, labels and the local button at x
       // 230 to 400. The negative y of the label lifts it above its content line.
       showWholeTreeButton.reshape(0,0,170,30);
       showRestrictedTreeButton.reshape(0, 40, 170, 30);
       selectedItem.reshape(230, -10, 170, 30);
       selectedItemContent.reshape(240, 5, 170, 30);
       localData.reshape(230, 40, 170, 30);

       return buttonPanel;
    } // end of createButtonPanel()

    /**
    * creates the button to load locally stored trees
    *
    * @return button
    */
    private JButton createLocalTreeButton() {
        JButton localTreesButton =  new JButton("(re)load local trees");

        localTreesButton.setToolTipText("get the list of locally stored trees");

        localTreesButton.setFont(buttonFont);
        localTreesButton.setBackground(foregroundColor);
        localTreesButton.addActionListener( new LocalButtonListener() );

        return localTreesButton;
    } // end of createLocalTreeButton()

    /**
     * ButtonListener
     */
    private class ButtonListener implements ActionListener {
       String entry;

       public ButtonListener() {
       }
       public void actionPerformed( ActionEvent e ) {
           entry = e.getActionCommand();

           Forest tree;
           // Always true here, so "show whole tree" always uses the TreeView constructor without a
           // width.
           boolean useSorting=true;
           int numberOfLeaves=0;
           if (entry.equals("show whole tree")) {
                // Returns null on a load or parse failure; the press then does nothing.
                tree=loadTree(selectedTree); // load whole tree

                if (tree!=null)
                {
                   // Must run before the leaf count below, which reads NumberOfSuccessors on inner
                   // nodes.
                   tree.prepareTreeWithKeysAndSuccessors();  // prepare tree with Identification key number. each leaf and inner node gets its own Identification key.

                   // Sums leaves over the forest's roots: an inner root adds its successor count,
                   // a leaf root adds 1. Roots of 5 and 3 successors plus one leaf give 9. The
                   // result is not used afterwards.
                   for (int i=0; i<tree.forest.length; i++)
                   {
                        if (tree.forest[i] instanceof EMLInnerNode) numberOfLeaves+=((EMLInnerNode)tree.forest[i]).NumberOfSuccessors;
                        else numberOfLeaves++;
                   }

                   TreeView sk;
                   if (useSorting) sk = new TreeView(tree, tree.forest, treeType); // create new TreeView

                   else sk=new TreeView(tree, tree.forest, 450, treeType);
                  // set caller for this TreeView:
                   sk.setCaller(thisApplet);

                  sk.initPanel();  // initializes the panel with collapsable phylogenetic trees
                } // end if tree!=null
             }
             else if (entry.equals("show restricted tree")) {
                tree=loadTree(selectedTree); // load whole tree

                 if (tree!=null)
                  {
                   tree.prepareTreeWithKeysAndSuccessors();  // prepare tree with Identification key number. each leaf and inner node gets its own Identification key.

                   TreeView sk;
                   // Restricted view: same tree, built with the width argument 450.
                   sk = new TreeView(tree, tree.forest, 450, treeType); // create new TreeView

                  // set caller for this TreeView:
                   sk.setCaller(thisApplet);

                  sk.initPanel();  // initializes the panel with collapsable phylogenetic trees
                }  // end if tree!=null
             }
    } // end action perf


    /**
     * loadTree()
     * method to load the selected tree
     * @param sel_tree name of the selected tree
     * @return tree
     */
    private Forest loadTree(String sel_tree) {
        InputStream in;
        JJPhylip p;
        Forest tree=null;

            // Both branches set treeType even when parsing returned null, so a failed load still
            // changes treeType.
            if (!localTree)   {
                   try {
                        // Name is appended to the code base as is, e.g. ".../trees/puzzle.phylip".
                        URL url = new URL(getCodeBase()+"trees/"+sel_tree);
                        in = (InputStream) url.getContent();  // creates an input stream for the selected tree file
                        // The parser is given 200 here, and in the local branch as well.
                        p =  new JJPhylip(200);
                        tree = p.parseForest(in);   // read tree or trees (in Forest format) out of the stream
                        in.close();

                        if (tree!=null)
                        {
                            tree.getGeneralInfos();   // returns some general information about the tree


                            // Copies the parser's leaf identifier table onto the tree before it is
                            // handed to TreeView.
                            tree.hashtableForLeaves=p.hashtableForLeaves;  // save the identifier hastable to the tree

                        }

                        // An empty type from the parser falls back to "DEFAULT"; this assumes
                        // treetype is never null.
                        if (!"".equals(p.treetype)) treeType=p.treetype;

                        else treeType="DEFAULT";
                    } catch (MalformedURLException e) {
                        System.out.println("applet tree directory does not exist or is unreachable");
                        e.printStackTrace();
                    } catch (IOException e) {
                       System.out.println("could'nt get applet tree directory");
                       e.printStackTrace();
                    }

                } // end if !localTree

            else  {
                // load local tree
                String pathname=(TREEDIR+sep+sel_tree);

                System.out.println("Load: "+pathname);

                p=new JJPhylip(200, pathname);
                // Here the parser gets a path string, whereas the web branch passes it a stream.
                tree=p.parseForest(pathname); // parse the tree file


                if (tree!=null)
                {
                     tree.getGeneralInfos(); // returns some general information about the tree

                     tree.hashtableForLeaves=p.hashtableForLeaves;  // save the identifier hastable to the tree
                } // end if tree!=null

                if (!"".equals(p.treetype)) treeType=p.treetype;

                else treeType="DEFAULT";
            } // end else

           return tree; // return whole loaded tree

    } // end of loadTree(String sel_tree)


    } // end class ButtonListener


    /**
     * getTreeList()
     *
     * builds the list of the trees available in the applet's tree directory
     */
    private void getTreeList() {
      String s=null;
      try {
            // URL is built and printed only; the names below are fixed, not read from the server.
            // Only new URL can throw here.
            URL url = new URL (getCodeBase ()+"trees/");
             System.out.println (url);
            treeList=new JList();

            DefaultListModel model=new DefaultListModel();

            // here we add the trees:

             model.addElement("puzzle.phylip");
             model.addElement("homeo-domain-tree.phylip");
             model.addElement("sigma-induced-tree.phylip");

             treeList.setModel(model);
             // Preselects the first entry so a button press works before any click; this only
             // holds while the model is not empty.
             treeList.setSelectedIndex(0);
             selectedTree=(String)treeList.getSelectedValue(); // tree to load is default
             selectedItemContent.setText(selectedTree);
             treeList.setSelectionBackground(foregroundColor);
             treeList.setBorder(new LineBorder(Color.gray));

             treeList.setFont(new Font ( "Serif", Font.PLAIN, 12 ));
             treeList.setFixedCellHeight(20);
             treeList.addListSelectionListener(new TreeListListener());
             treePane=new JScrollPane(treeList);
             treePane.setPreferredSize(new Dimension(400, 200));
             treePane.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), "external trees", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.BELOW_TOP,
             new Font( "Serif", Font.BOLD, 10 ), darkBlue));

         treePane.setBackground(backgroundColor);

         treePane.getVerticalScrollBar().setBackground(backgroundColor);
         treePane.getVerticalScrollBar().setForeground(backgroundColor);


       } catch (MalformedURLException e) {
         System.out.println("applet tree directory does not exist or is unreachable");
         e.printStackTrace();
       } catch (IOException e) {
          System.out.println("could'nt get applet tree directory");
          e.printStackTrace();
      }
    } // end of getTreeList()

    /**
     * opens the given tree file in the applet's tree directory
     *
     * @return stream
     */

    private InputStream getFileInputStream(String tree) {
        InputStream in=null;
        try {
                URL url = new URL(getCodeBase()+"trees/"+tree);
                in = (InputStream) url.getContent();  // creates an input stream for the given tree file

            } catch (MalformedURLException e) {
                System.out.println("applet tree directory does not exist or is unreachable");
                e.printStackTrace();
            } catch (IOException e) {
               System.out.println("could'nt get applet tree directory");
               e.printStackTrace();
           }

        return in;



    } // end of getFileInputStream

    /**
     * checks line
     *
     * @return name of tree
     */
    private String checkLine(String ch) {
        String entry=null;

        int start, end;

        start=ch.indexOf("<A HREF=");
        if (start<0) start=ch.indexOf("<a href=");
        end=ch.indexOf(".phylip");

        // The 9 skips "<A HREF=" plus its opening quote, and end+7 keeps ".phylip". For <A
        // HREF="x.phylip"> this gives "x.phylip". It uses the first ".phylip" in the line.
        if (start>=0 && end>0 && end>start)  entry=ch.substring(start+9, end+7);
        return entry;
    } // end of checkLine(String ch)

    /**
     * shows the trees available in the TREEDIR
     */
    private void showLocalTrees() {

       getUserTreeDirectory(); // get location of TREEDIR
       createLocalTreeListPanel();
       // Shrinks the web list to 200 wide so it fits beside the 200-wide local list on one
       // FlowLayout row.
       treePane.setPreferredSize(new Dimension(200, 200));
       start();
    } // end showLocalTrees()


    /**
     * dertermines the location of TREEDIR
     */
    private void getUserTreeDirectory() {
       // Falls back to "." when user.home is unset.
       String treeDir = System.getProperty("user.home", ".");      // get user home
       TREEDIR = treeDir+sep+"trees"; // create treedirectory
    } // end of getUserTreeDirectory()


    /**
     * creates panel with a reflection
     * of the locally stored trees
     *
     */
    private void createLocalTreeListPanel() {

        File f=new File(TREEDIR);
        File alles[];
        DefaultListModel model;

         if (!(f.exists())) {  // check if this Directory exists

            JOptionPane.showMessageDialog(null, "Directory "+f+" does not exist");
        }

         else {

            if (!(f.isDirectory()))  // check if this is a directory
               JOptionPane.showMessageDialog(null, f+" is not a directory");

            else {

                    if (!(f.canRead()))
                       JOptionPane.showMessageDialog(null, "Can\u00b4t read "+f);
                    else {  // ok, then create list of allowed(?) files
                        // listFiles returns null on an I/O error, and the loop below would then
                        // fail.
                        alles  =  f.listFiles(new PhylipFileFilter());

                        localTreeList=new JList();
                        localTreeList.setVisibleRowCount(10);

                        model=new DefaultListModel();

                        model.removeAllElements();

                        for (int i=0; i<alles.length; i++) {
                              model.addElement(alles[i].getName());
                        }

                        localTreeList.setModel(model);
                        localTreeList.setFont(new Font ( "Serif", Font.PLAIN, 12 ));
                        localTreeList.setFixedCellHeight(20);
                        localTreeList.setSelectionBackground(foregroundColor);
                        localTreeList.setBorder(new LineBorder(Color.gray));
                        localTreeList.addListSelectionListener(new LocalTreeListListener());

                        // Replaces any earlier local pane, so a reload shows the current directory
                        // contents.
                        localTreePane=new JScrollPane(localTreeList);
                        localTreePane.setPreferredSize(new Dimension(200, 200));
                        localTreePane.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), "local trees", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.BELOW_TOP,
                                new Font( "Serif", Font.BOLD, 10 ), darkBlue));

                        localTreePane.setBackground(backgroundColor);

                        localTreePane.getVerticalScrollBar().setBackground(backgroundColor);

                    } // end else can read f

                } // end else
            } // end else
      } // end of createLocalTreeListPanel()

    /**
     * opens the given link in a new browser window
     */
    public void changeLocation(String link) {
        try {
             URL url = new URL(link);
             getAppletContext().showDocument(url, "_blank");
        } catch (MalformedURLException e) {
            System.out.println("applet tree directory does not exist or is unreachable");
            e.printStackTrace();
        }
    } // end of changeLocation()

    /**
     * TreeListListener
     *
     */
    private class TreeListListener implements  ListSelectionListener {
        public TreeListListener() {
        }
        public void valueChanged(ListSelectionEvent e) {

          selectedTree=(String) treeList.getSelectedValue();
          selectedItemContent.setText(selectedTree);
          localTree=false;
       } // end valueChanged(ListSelectionEvent e)

   } // end class TreeListListener


    /**
     * LocalButtonListener
     *
     */
    private class LocalButtonListener implements ActionListener {
        String entry;

         public LocalButtonListener() {
         }

         public void actionPerformed( ActionEvent e ) {
             entry = e.getActionCommand();

             if (entry.equals("(re)load local trees")) {
                showLocalTrees();
             }

        } // end action perf

       // checks whether reading the user's home directory is permitted
       private boolean checkRights() {
            // Throws NullPointerException when no security manager is installed, and
            // SecurityException when access is denied; it never returns false.
            System.getSecurityManager().checkPermission(new PropertyPermission("user.home", "read"));

           return true;
      }

    } // end of class LocalButtonListener()

    /**
     * LocalTreeListListener
     *
     */

    private class LocalTreeListListener implements  ListSelectionListener {
        public LocalTreeListListener() {
        }
        public void valueChanged(ListSelectionEvent e) {

          // May be null when the selection is cleared; the label then shows an empty text.
          selectedTree=(String) localTreeList.getSelectedValue();
          selectedItemContent.setText(selectedTree);
          localTree=true;
       }

   } // end class LocalTreeListListener

    /**
    * filters files in the treedir
    *
    *
    */
   private class PhylipFileFilter implements FileFilter {
       String extension="phylip";
       String description = "Phylip tree format";

       public PhylipFileFilter() {
       }

       public boolean accept(File file) {

           String filename = file.getName();
           int i = filename.lastIndexOf('.');

           // i > 0 rejects names without a dot and names that start with one, such as ".phylip".
           // The comparison is case-insensitive, so "a.PHYLIP" is accepted.
           if (i > 0 &&  i < filename.length()) {  // ignore files without extension

               String ext = filename.substring(i+1).toLowerCase();

               if (ext.equals(extension))
                   return true;
               else
                  return false;
            }
            else
                return false;

       } // end of accept()

       } // end class PhylipFileFilter

} // end class ForestApplet
