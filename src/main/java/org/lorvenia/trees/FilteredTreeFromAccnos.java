/*
 * Finds leaves of a forest, from accession strings, from a file of them, or from a Pfam domain's
 * member proteins. It passes them to the forest's lowest-common-ancestor split and opens each
 * resulting subtree in a new TreeView, with the searched leaves coloured red. The induceTree
 * variants show every node returned by splitLCA, and the induceFilteredTree variants show the
 * single node from splitLCATree, marked as filtered. Each public method first sets sourceForest,
 * which the shared helpers read. Accession ids collect in accnoVector across calls and are handed
 * to every view opened.
 */
package org.lorvenia.trees;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * FilteredTreeFromAccnos.java:
 *
 * This class implements the filtered tree from input accnos
 */
public class FilteredTreeFromAccnos {
    /**
     * Never cleared in this class, so each view receives the ids gathered by all earlier calls on
     * this instance.
     */
    public Vector accnoVector;
    /**
     * Holds the most recently opened view; loops that open several views overwrite it each time.
     */
    public TreeView tree;
    /**
     * Set at the start of every public method; the Part2 helpers depend on it being set first.
     */
    private Forest sourceForest;

    /**
     * Constructor: just creates an empty instance
     */
    public FilteredTreeFromAccnos() {
        accnoVector = new Vector();
    }// Constructor


    // ******************
    //    Public
    // ******************

    /**
     * induceTree(): creates a tree induced by the nodes belonging to the accnos provided in the argument vector;
     * colours the found leaves red and displays the tree in a new TreeView
     */
    public void induceTree(Vector accnos, Forest forest) {

        this.sourceForest = forest;
        Vector fl = new Vector(10, 10);
        EMLLeafNode fx = null;
        // Only trims the caller's vector capacity; its contents stay the same.
        accnos.trimToSize();

        // 1. check if accnos exist in forest and ...
        for (int m = 0; m < accnos.size(); m++) {

            String accnoTest = (String) accnos.get(m);
            // SYSTERS and TRANSFAK forests are looked up by accession id in the leaf hashtable.
            // Other tree types are searched by annotation text.
            if (sourceForest.treeType.equals("SYSTERS") || sourceForest.treeType.equals("TRANSFAK")) {
                fx = (EMLLeafNode) sourceForest.hashtableForLeaves.get(
                        new Identification(accnoTest));
            } else
                fx = sourceForest.searchForLeafWithAnnotation(accnoTest);
            // 2. ... if YES: push to Vector
            if (fx != null) {
                // Found leaves are not added to accnoVector here, so the view gets only what
                // earlier calls collected.
                fl.addElement(fx);
            } else
                System.out.println(accnoTest + " not found in tree/forest");
        }
        fl.trimToSize();
        induceTreePart2(fl);
    }// induceTree(Vec, For)

    /**
     * induceTree(): creates a tree induced by the nodes belonging to the accnos provided in the accno file;
     * colours the found leaves red and displays the tree in a new TreeView
     */
    public void induceTree(String accnoFile, Forest forest) {

        this.sourceForest = forest;
        // The file's accession strings are always looked up by id, whatever the tree type. Misses
        // are skipped without any message.
        AccnoReader reader = new AccnoReader(accnoFile);
        Vector fl;
        Vector accnos = reader.readAccnoStrings();
        EMLLeafNode fx;
        fl = new Vector(50, 10);
        // 1. check if accnos exist in forest and ...
        for (int m = 0; m < accnos.size(); m++) {

            String accnoTest = (String) accnos.get(m);
            fx = (EMLLeafNode) sourceForest.hashtableForLeaves.get(new Identification(accnoTest));
            // 2. ... if YES: push to Vector
            if (fx != null) {
                fl.add(fx);
                accnoVector.add(fx.AccessionNumber.Idy);
            }
        }
        induceTreePart2(fl);
    }// induceTree()

    //  PRIVATE

    /**
     * induceTreePart2():common part of both method (part for induceTree(... , Forest forest))
     */

    private void induceTreePart2(Vector fl) {
        fl.trimToSize();
        System.out.println("Number of leaves found in Forest:  " + fl.size());
        if (fl.size() > 0) {
            // The Vector is copied into a typed array because splitLCA and recolorNodesFromSet
            // take EMLLeafNode[].
            Object[] flar = fl.toArray();
            EMLLeafNode[] flf = new EMLLeafNode[flar.length];
            for (int p = 0; p < flar.length; p++) {
                flf[p] = (EMLLeafNode) flar[p];
            }
            // May return several nodes. Each one gets its own forest and window below, and an
            // empty result opens nothing.
            Vector fln = sourceForest.splitLCA(flf);
            System.out.println("Number of inner nodes returned:  " + fln.size());
            if (fln.size() != 0) {
                for (int k = 0; k < fln.size(); k++) {
                    if (fln.get(k) instanceof EMLInnerNode) {
                        EMLInnerNode r1 = (EMLInnerNode) fln.get(k);
                        // A one-root forest inherits the source's featuresAdded flag, and its
                        // title is prefixed with "Filtered tree from ".
                        Forest for1 = new Forest(new EMLGeneralNode[]{r1}, sourceForest.treeType);
                        for1.featuresAdded = sourceForest.featuresAdded;
                        for1.forestTitle = "Filtered tree from " + sourceForest.forestTitle;
                        // Only searched leaves that actually lie in this subforest are found and
                        // coloured.
                        recolorNodesFromSet(flf, for1);
                        // Roots with 250 or more successors use the constructor that takes the
                        // extra 450 argument; smaller roots use the plain one.
                        if (r1.NumberOfSuccessors < 250) {
                            tree = new TreeView(for1,
                                    new EMLGeneralNode[]{r1}, sourceForest.treeType);
                        } else {
                            tree = new TreeView(for1,
                                    new EMLGeneralNode[]{r1}, 450, sourceForest.treeType);
                        }
                        tree.setAccnoSelectionList(accnoVector);
                        tree.initPanel();
                    } else {
                        // A returned leaf is coloured directly, since it is the whole tree.
                        EMLGeneralNode r11 = (EMLLeafNode) fln.get(k);
                        r11.color = Color.red;
                        Forest for1 = new Forest(new EMLGeneralNode[]{r11}, sourceForest.treeType);
                        for1.featuresAdded = sourceForest.featuresAdded;
                        for1.forestTitle = "Filtered tree from " + sourceForest.forestTitle;
                        tree = new TreeView(for1,
                                new EMLGeneralNode[]{r11}, sourceForest.treeType);
                        tree.setAccnoSelectionList(accnoVector);
                        tree.initPanel();
                    }
                }
            }
        }
    }// induceTreePart2()


    /*
    * induceFilteredTree: finds the leaves belonging to the accnos provided in the vector, creates a filtered tree
    */
    public void induceFilteredTree(Vector accnos, Forest forest) {

        this.sourceForest = forest;
        Vector fl = new Vector(10, 10);
        EMLLeafNode fx = null;
        accnos.trimToSize();

        // 1. check if accnos exist in forest and ...
        for (int m = 0; m < accnos.size(); m++) {
            String accnoTest = (String) accnos.get(m);
            if (sourceForest.treeType.equals("SYSTERS") || sourceForest.treeType.equals("TRANSFAK")) {
                fx = (EMLLeafNode) sourceForest.hashtableForLeaves.get(
                        new Identification(accnoTest));
            } else
                fx = sourceForest.searchForLeafWithAnnotation(accnoTest);
            // 2. ... if YES: push to Vector
            if (fx != null) {
                fl.addElement(fx);
                // Unlike induceTree(Vector, Forest), this records the ids of found leaves for the
                // view.
                accnoVector.add(fx.AccessionNumber.Idy);
            } else
                System.out.println(accnoTest + " not found in tree/forest");
        }
        fl.trimToSize();
        induceFilteredTreePart2(fl);
    }   //induceFilteredTree(vector, forest)


    public void induceFilteredTree(String accnoFile, Forest forest) {

        this.sourceForest = forest;
        AccnoReader reader = new AccnoReader(accnoFile);
        Vector fl;
        Vector accnos = reader.readAccnoStrings();
        EMLLeafNode fx;
        fl = new Vector(50, 10);
        // 1. check if accnos exist in forest and ...
        for (int m = 0; m < accnos.size(); m++) {

            String accnoTest = (String) accnos.get(m);
            fx = (EMLLeafNode) sourceForest.hashtableForLeaves.get(
                    new Identification(accnoTest));
            // 2. ... if YES: push to Vector
            if (fx != null) {
                fl.add(fx);
                accnoVector.add(fx.AccessionNumber.Idy);
            }
        }
        induceFilteredTreePart2(fl);
    }   // induceFilteredTree(String, Forest)

    /*
    * induceFilteredTreePart2: creates a tree from the leaves list provided by the previous methods
    */
    private void induceFilteredTreePart2(Vector fl) {
        fl.trimToSize();
        System.out.println("Number of leaves found in Forest:  " + fl.size());
        if (fl.size() > 0) {
            Object[] flar = fl.toArray();
            EMLLeafNode[] flf = new EMLLeafNode[flar.length];
            for (int p = 0; p < flar.length; p++) {
                flf[p] = (EMLLeafNode) flar[p];
            }
            // Yields one root, cast to an inner node. Null means no window is opened.
            EMLInnerNode fln = (EMLInnerNode) sourceForest.splitLCATree(flf);
            if (fln != null) {
                // Recounts successors before NumberOfSuccessors is read for the 250 threshold
                // below.
                fln.countSuccessors();
                Forest for1 = new Forest(new EMLGeneralNode[]{fln}, sourceForest.treeType);
                for1.featuresAdded = sourceForest.featuresAdded;
                for1.forestTitle = "Filtered tree from " + sourceForest.forestTitle;
                recolorNodesFromSet(flf, for1);
                if (fln.NumberOfSuccessors < 250) {
                    tree = new TreeView(for1,
                            new EMLGeneralNode[]{fln}, sourceForest.treeType);
                } else {
                    tree = new TreeView(for1,
                            new EMLGeneralNode[]{fln}, 450, sourceForest.treeType);
                }
                // Marks the view as filtered and links it back to the source forest, which the
                // induceTree helper does not do.
                tree.isFiltered = true;
                tree.origForest = this.sourceForest;
                tree.setAccnoSelectionList(accnoVector);
                tree.initPanel();
            }
        }
    }// induceFilteredTreePart2(Vector)

      /*
     * methods induceTree and (induceFilteredTree) from pfam domain object
     */
    public void induceTree(PfamDomain domAccno, Forest forest) {
        this.sourceForest = forest;
        // The domain resolves its member proteins through the forest's leaf hashtable.
        EMLLeafNode[] fx = domAccno.getProtsFromDomain(sourceForest.hashtableForLeaves);
        System.out.println("Number of Leaves found in tree: " + fx.length);
        for (int h = 0; h < fx.length; h++) {
            // Ids are recorded before the empty check, so an empty result adds nothing.
            accnoVector.add(fx[h].AccessionNumber.Idy);
        }
        if (fx != null) {
            if (fx.length > 0) {
                // Each returned node, inner or leaf, becomes its own forest and window.
                Vector fln = sourceForest.splitLCA(fx);

                // foreach inner node found create a new forest
                System.out.println("Number of inner nodes returned:  " + fln.size());
                if (fln.size() != 0) {
                    for (int i = 0; i < fln.size(); i++) {
                        // A lone leaf entry gets its own one-node tree.
                        EMLGeneralNode r11 = (EMLGeneralNode) fln.get(i);
                        Forest for1 = new Forest(new EMLGeneralNode[]{r11}, sourceForest.treeType);
                        for1.featuresAdded = sourceForest.featuresAdded;
                        for1.forestTitle = "Filtered tree from " + sourceForest.forestTitle;
                        recolorNodesFromSet(fx, for1);
                        // Leaves and inner roots under 250 successors use the plain view. Larger
                        // roots use the constructor that takes 450.
                        if (!(r11 instanceof EMLInnerNode) || ((EMLInnerNode) r11).NumberOfSuccessors< 250) {
                            tree = new TreeView(for1,
                                    new EMLGeneralNode[]{r11}, sourceForest.treeType);
                        } else {
                            tree = new TreeView(for1,
                                    new EMLGeneralNode[]{r11}, 450, sourceForest.treeType);
                        }// else

                        tree.isFiltered = true;
                        tree.origForest = this.sourceForest;
                        tree.setAccnoSelectionList(accnoVector);
                        tree.initPanel();
                    }//for all (inner node)
                }//if()
            }
            else
                JOptionPane.showMessageDialog(null, "No proteins found");
        }
    }//induceTree(PfamDomain, forest)

    public void induceFilteredTree(PfamDomain domAccno, Forest forest) {
        this.sourceForest = forest;
        EMLLeafNode[] fx = domAccno.getProtsFromDomain(sourceForest.hashtableForLeaves);
        System.out.println("Number of leaves found in tree: " + fx.length);
        for (int h = 0; h < fx.length; h++) {
            accnoVector.add(fx[h].AccessionNumber.Idy);
        }
        if (fx != null) {
            if (fx.length > 0) {
                // Same single-root path as induceFilteredTreePart2, with domain proteins as the
                // leaf set.
                EMLInnerNode fln = (EMLInnerNode) sourceForest.splitLCATree(fx);
                if (fln != null) {
                    fln.countSuccessors();
                    Forest for1 = new Forest(new EMLGeneralNode[]{fln}, sourceForest.treeType);
                    for1.featuresAdded = sourceForest.featuresAdded;
                    for1.forestTitle = "Filtered tree from " + sourceForest.forestTitle;
                    recolorNodesFromSet(fx, for1);
                    if (fln.NumberOfSuccessors < 250) {
                        tree = new TreeView(for1,
                                new EMLGeneralNode[]{fln}, sourceForest.treeType);
                    } else {
                        tree = new TreeView(for1,
                                new EMLGeneralNode[]{fln}, 450, sourceForest.treeType);
                    }
                    tree.isFiltered = true;
                    tree.origForest = this.sourceForest;
                    tree.setAccnoSelectionList(accnoVector);
                    tree.initPanel();
                }
            } else
                JOptionPane.showMessageDialog(null, "No proteins found");
        }
    }

    //  PRIVATE

    private void recolorNodesFromSet(EMLLeafNode[] fk, Forest for1) {
        // Each searched leaf is looked up by its accession id in the new forest's own leaf table,
        // so leaves outside that forest are skipped.
        for (int j = 0; j < fk.length; j++) {
            EMLLeafNode tempLeaf = fk[j];
            EMLGeneralNode temp2=(EMLLeafNode)for1.hashtableForLeaves.get(tempLeaf.getAccessionNumber());
             if (temp2!=null)
                temp2.color=Color.red;
        }//for
    }// recolorNodesFromSet()

}// FilteredTreeFromAccnos
