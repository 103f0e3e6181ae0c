/*
 * Shows a forest of trees in a Swing frame, lets the user move around in it, mark nodes, and print
 * or save it. There are two layouts. The full layout draws every leaf on its own line.
 * TreeViewPanel works it out during the first paint and records every line, node box, label anchor
 * and hit box in the shared lists of this class. The restricted layout fits the tree into a fixed
 * height. initVariables or createNewRestrictedTree builds it up front with drawNodes and then
 * rescaleTree, and children that get too little room become small placeholder boxes. Once laid
 * out, the hit lists are sorted so that TreePopupListener can binary-search them by mouse point. A
 * view is re-laid out by calling reinitializePanel and then initPanel.
 */
package org.lorvenia.trees;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.text.JTextComponent;

public class TreeView extends JFrame implements MyColors
{
	/**
	 * The tops of the displayed forest, laid out one below another. Collapsing or expanding a root
	 * replaces its entry in place.
	 */
	private EMLGeneralNode[] roots;
	private Container contentPane;
	/**
	 * A self-reference that inner and nested classes use to reach the frame and its forest.
	 */
	private TreeView thisFrame;
	private JPopupMenu nodePopup;
	private JPopupMenu simpleLeafPopup;
	private JPopupMenu printPopup;
	private JScrollPane treeScrollPane;
	private ButtonPanel buttonPane;
	private double maxDepth;
	/**
	 * Their meaning depends on the mode. In the full layout, maxHeight is the sum of the roots'
	 * pixel heights and maxWidth is the greatest root depth in tree units, which xScale divides
	 * by. In the restricted layout both hold the pixel size of the canvas.
	 */
	private double maxHeight = 0,
		maxWidth = 0;
	/**
	 * Starts high so that the first Math.min in initVariables takes a real edge length.
	 */
	private double rootDepth = 1000;
	/**
	 * Side of the square box drawn for an inner node, in pixels. Because it is an int, nodeSize/2
	 * is 3.
	 */
	private int nodeSize = 6;
	private Vector nodes;
	private double xScale = 4;  //representative scaling factor, recomputed once the tree size is known
	private int accnoTextWidth;
	private int accnoTextHeight;
	private int numberWidth;
	private int numberHeight;
	private int startOffset = 10;
	/**
	 * Vertical pixels given to each leaf. All heights, including the leaf-count estimate, are
	 * multiples of it.
	 */
	private int lineHeight = 10;
	private double anchorLength = 5;
	/**
	 * A horizontal gap between a leaf's edge and its label. It is added after scaling, so it stays
	 * the same on screen and in print.
	 */
	static double zeroOffset = 20;
	public double minDistanceBetweenNodes = 10000;
	public LinkedList nodeList;
	public LinkedList emptyNodeList = new LinkedList();
	public LinkedList pseudoLeafList = new LinkedList();
	private EMLInnerNode selectedNode;
	private EMLLeafNode selectedLeaf;
	public boolean treeComputedFlag = false;
	/**
	 * Inner-node segments. In the full layout they are pixel coordinates. In the restricted
	 * layout, a horizontal segment holds its edge length in x2 until rescaleTree turns that into
	 * the parent's x.
	 */
	private Vector lines = new Vector(100,100);
	private Vector leafLines = new Vector(100,100);
	/**
	 * Each entry's x2 holds a width, nodeSize, until rescaleTree turns it into an end coordinate.
	 */
	private Vector emptyLines = new Vector(100,100); //for invisible node/leaves
	/**
	 * LeafNode anchors (label baselines) in drawing order.
	 */
	private Vector strings;
	private TreeViewPanel view;
	private boolean landscapeMode = true;
	private boolean restrictedHeight = false;
	/**
	 * Theoretical height divided by lineHeight. The height counts one spare line, so two inner
	 * roots with 5 and 3 leaves give (10 + 50 + 30) / 10 = 9.
	 */
	private int numberOfLeavesInForest = 0;
	/**
	 * The largest unscaled x that drawNodes reached, in tree units plus startOffset. It is reset
	 * by reinitializePanel.
	 */
	private double maxX = 0;
	/**
	 * The rightmost pixel of the leaf labels in the full layout. paint widens the panel to it.
	 */
	private double maxX2 = 0;
	/**
	 * The widest " annotation" text measured while drawing. The long-view checkbox adds or removes
	 * this many pixels of panel width.
	 */
	private double maxAnnotationLength = 0;
	/**
	 * The point of the last popup trigger. NodeListener uses it to find the clicked box again.
	 */
	private int actualX = 0;
	private int actualY = 0;
	/**
	 * Hit boxes for leaf labels. They must be sorted before they are binary-searched.
	 */
	private LinkedList stringList = new LinkedList();
	private boolean frameCreatedYet = false;
	private JFileChooser fileSaver = null;
	private String treeDir = ""; //the default tree directory
	/**
	 * A leaf count above which opening a full view first asks for confirmation.
	 */
	private int manageableSize = 300;
	private static Color highlightColor = OrangeRed;
	private static Color nodeHighlightColor = OrangeRed;
	/**
	 * updateNodeSet keeps this rule: no member lies beneath another member.
	 */
	private HashSet nodeSet = new HashSet(); //set of marked nodes
	private JMenuItem cItem1 = new JMenuItem("Show feature (domain) connectivity");
	private JMenuItem mItem1 = new JMenuItem("Show all features (e.g. domains) of this leaf (e.g protein)");
	private JMenuItem dItem1,
		dItem2,
		dItem3,
		dItem4;
	/**
	 * The scroll position saved before a collapse or expand. initPanel restores it, shifted by
	 * expandOffset.
	 */
	private Point currentViewPos = new Point(0,0);
	private int expandOffset = 0;
	/**
	 * Where the up arrow is drawn: the position of the last root laid out.
	 */
	private double rootX, rootY;
	/**
	 * The arrow shape. A double click inside it opens the parents of the current roots.
	 */
	private GeneralPath upLink = null;
	private Forest f = null;
	private JCheckBox checkbox1;
	private JCheckBox checkbox2;
	private JCheckBox checkbox3;
	private JCheckBox checkbox4;
	private boolean longView = false;
	private boolean showInnerAnnotation = false;
 	private boolean showNonResolved = false;
	private boolean reverseVideo = false;
	/**
	 * Accession labels listed here are drawn in tomato instead of the leaf's color.
	 */
	private Vector accnoSelectionList = new Vector();
	private Properties props = new Properties();
	public String treeType = "DEFAULT";
	private Component caller = null;
	private Rectangle highlightBox = null;
	private EMLLeafNode searchLeaf = null;
	private String filterText;
	private Color backgroundColor = ivory;
	private Color foregroundColor = NavyBlue;
	public int defaultHeight = 450;
	public int defaultWidth = 900;
	/**
	 * Set on the tree that a filter produces, to the accessions it was built from.
	 */
	public Vector actualList = new Vector(0);
	public boolean isFiltered = false;
	/**
	 * Used together with isFiltered so that subtree and parent views open on the unfiltered
	 * forest.
	 */
	public Forest origForest = null;

	/* For resolved and non-resolved trees: */
	private int maxNodesNotShown = 1;
	/**
	 * The color legend window that is shown while non-resolved subtrees are displayed.
	 */
	ColorLegendPanel clp = null;

	/* Constructors */
	public TreeView (Forest f, EMLGeneralNode[] roots, String treeType)
	{
		super("Tree Viewer:   " + f.forestTitle);
		this.f = f;
		this.roots = roots;
		this.treeType = treeType;
		// The confirmation below is asked only when the estimated leaf count exceeds
		// manageableSize. For example, one root with 400 leaves gives 4010, which is 401 leaves.
		int theoreticalHeight =  (int) getTheoreticalHeight(this.roots);
		System.out.println("theor. height " + theoreticalHeight);
		numberOfLeavesInForest = theoreticalHeight/lineHeight;
		int choice = 1;
		if (numberOfLeavesInForest > manageableSize)
		{
			choice = JOptionPane.showConfirmDialog(null,  "The forest contains " + numberOfLeavesInForest + " leaves. \n Do you really want to see the full (sub)tree?", "Confirm or cancel", JOptionPane.YES_NO_OPTION);

			// Only an explicit No switches to the restricted layout. Yes, or closing the dialog,
			// keeps the full view.
			if (choice == JOptionPane.NO_OPTION)
			{
				choice = 0;
				restrictedHeight = true;
				// Caps the canvas at the default height but never above what the tree needs, with
				// 55 pixels of slack. For 401 leaves this gives min(450, 4075) = 450.
				maxHeight = Math.min(defaultHeight,theoreticalHeight + lineHeight + 55);
				maxWidth = defaultWidth;
			}
			else
			{
				choice = 1;
			}
		}
		// Passes true only after the user answered No. The popup menus are built inside
		// initVariables in either case.
		this.initVariables(choice==0);
		thisFrame = this;
		// FrameListener re-lays out restricted views when the frame is resized.
		this.addComponentListener(new FrameListener(this));
	}

	public TreeView (Forest f, EMLGeneralNode[] roots, String treeDir, String treeType)
	{
		super ("Tree Viewer: " + f.forestTitle);
		this.f = f;
		this.roots = roots;
		this.treeType = treeType;
		int theoreticalHeight =  (int) getTheoreticalHeight(this.roots);
		numberOfLeavesInForest = theoreticalHeight/lineHeight;
		int choice = 1;
		if (numberOfLeavesInForest > manageableSize)
		{
			choice = JOptionPane.showConfirmDialog(null,  "The forest contains " + numberOfLeavesInForest + " leaves. \n Do you really want to see the full (sub)tree?", "Confirm or cancel", JOptionPane.YES_NO_OPTION);

			if (choice == JOptionPane.NO_OPTION)
			{
				choice = 0;
				restrictedHeight = true;
				maxHeight = Math.min(defaultHeight,theoreticalHeight + lineHeight + 55);
				maxWidth = defaultWidth;
			}
			else
			{
				choice = 1;
			}
		}

		this.initVariables(choice==0);
		// treeDir is set after initVariables, which does not read it.
		this.treeDir = treeDir;
		thisFrame =  this;
		this.addComponentListener(new FrameListener(this));
	}

	/**
	 * Always restricted. The height argument only caps the canvas.
	 */
	public TreeView (Forest f, EMLGeneralNode[] roots, int height, String treeType)
	{
		super("Tree Viewer:   " + f.forestTitle);
		this.treeType = treeType;
		this.f = f;
		this.roots = roots;
		int theoreticalHeight =  (int) getTheoreticalHeight(this.roots);
		numberOfLeavesInForest = theoreticalHeight/lineHeight;
		// For example, with height 450 and 20 leaves the theoretical height is 210, and maxHeight
		// is min(450, 275) = 275.
		maxHeight= Math.min(height,theoreticalHeight + lineHeight + 55);
		maxWidth = defaultWidth;
		restrictedHeight = true;
		this.initVariables(restrictedHeight);
		thisFrame = this;
		this.addComponentListener(new FrameListener(this));
	}

	public TreeView (Forest f, EMLGeneralNode[] roots, int height, String treeDir, String treeType)
	{
		super("Tree Viewer:   " + f.forestTitle);
		this.treeType = treeType;
		this.f = f;
		this.roots = roots;
		int theoreticalHeight =  (int) getTheoreticalHeight(this.roots);
		numberOfLeavesInForest = theoreticalHeight/lineHeight;
		maxHeight= Math.min(height,theoreticalHeight + lineHeight + 55);
		maxWidth = defaultWidth;
		restrictedHeight = true;
		this.initVariables(restrictedHeight);
		this.treeDir = treeDir;
		thisFrame = this;
		this.addComponentListener(new FrameListener(this));
	}

	public void initPanel()
	{
		// Each root needs at least one line of height. Otherwise a message is shown and no panel
		// is built.
		if (roots != null && maxHeight >= roots.length * lineHeight)
		{
			view = new TreeViewPanel(this);
			// A fresh panel and listener are made on every call. reinitializePanel removes the old
			// scroll pane first.
			view.addMouseListener(new TreePopupListener(this));
			// The preferred width in the full layout is the default width, because labels widen
			// the panel later in paint.
			if (!restrictedHeight)
				view.setPreferredSize(new Dimension(defaultWidth,(int) maxHeight));
			else
				view.setPreferredSize(new Dimension((int) maxWidth - 30,(int) maxHeight));

			treeScrollPane = new JScrollPane(view);

			// The first call places the frame. Later calls come after a collapse, expand, flip or
			// resize.
			if (!frameCreatedYet)
			{
				if (!restrictedHeight)
					setBounds(50,50,defaultWidth, Math.min(defaultHeight + 100, (int) (maxHeight + 100)));
				else
					setBounds(50,50,defaultWidth, defaultHeight + 100);
			}
			else
			{

				if (!restrictedHeight)
				{
					// Only the full layout resizes the frame to the new theoretical height and
					// restores the scroll position, shifted by expandOffset so that the clicked
					// area stays in view.
					setSize(getWidth(), Math.min(defaultHeight + 100, getTheoreticalHeight(roots) + 100));
					currentViewPos.setLocation(currentViewPos.getX(),currentViewPos.getY() + expandOffset);
					treeScrollPane.getViewport().setViewPosition(currentViewPos);
				}
			}
			System.out.println("max Height..... " + maxHeight);
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent w)
				{
					if (clp != null)
					{
						clp.setVisible(false);
						clp.dispose();
					}
				}
			});
			contentPane = getContentPane();
			BoxLayout b = new BoxLayout(contentPane,BoxLayout.Y_AXIS);
			contentPane.setLayout(b);
			// The button panel reads restrictedHeight and showNonResolved. It is rebuilt on every
			// call, so the checkbox states carry over through the flags.
			buttonPane =  new ButtonPanel(this);
			treeScrollPane.setBorder(new BevelBorder(BevelBorder.RAISED));
			contentPane.add(treeScrollPane);
			contentPane.add(buttonPane);
			// Tells later calls to keep the frame's bounds and not reset them.
			frameCreatedYet =  true;
			setVisible(true);
		}
		else if (roots == null)
		{
			JOptionPane.showMessageDialog(null, "Empty tree");
		}
		else
		{
			JOptionPane.showMessageDialog(null, "Window height to small to show tree appropriately. \n Height must be at least as long as" + (roots.length * lineHeight));
		}
	}

	/**
	 * The menu item texts are the action commands that the listeners compare against, so a label
	 * must not change without its matching branch.
	 */
	private void initTreePopupMenu()
	{
		NodeListener nl = new NodeListener();
		Font treeFont =  new Font("Serif", Font.BOLD, 10);
		nodePopup =  new JPopupMenu();
		JMenuItem item =  new JMenuItem("Show restricted subtree");
		item.setFont(treeFont);
		item.addActionListener(nl);
		nodePopup.add(item);
		item = new JMenuItem("Show full subtree");
		item.setFont(treeFont);
		item.addActionListener(nl);
		nodePopup.add(item);
		item = new JMenuItem("Show leaves beneath this node");
		item.setFont(treeFont);
		item.addActionListener(nl);
		nodePopup.add(item);
		nodePopup.addSeparator();
		item = new JMenuItem("Mark/unmark node");
		item.setFont(treeFont);
		item.addActionListener(nl);
		nodePopup.add(item);
		dItem1 = new JMenuItem("Show all features (e.g. domains) occurring beneath this node");
		dItem1.setFont(treeFont);
		dItem1.addActionListener(nl);
		nodePopup.add(dItem1);
		// Feature items stay disabled until a feature file has been read into the forest.
		if (!f.featuresAdded)
		dItem1.setEnabled(false);
		// Descriptions can be edited for every tree type except one.
		if (!treeType.equals("SYSTERS"))
		{
			item = new JMenuItem("Edit node");
			item.setFont(treeFont);
			item.addActionListener(nl);
			nodePopup.add(item);
		}
		item = new JMenuItem("Recolor node");
		item.setFont(treeFont);
		item.addActionListener(nl);
		nodePopup.add(item);
		item = new JMenuItem("Recolor (sub)tree");
		item.setFont(treeFont);
		item.addActionListener(nl);
		nodePopup.add(item);
		item = new JMenuItem("Flip children");
		item.setFont(treeFont);
		item.addActionListener(nl);
		nodePopup.add(item);
		item =  new JMenuItem("Show node info");
		item.setFont(treeFont);
		item.addActionListener(nl);
		nodePopup.add(item);
		SimpleLeafListener sll = new SimpleLeafListener();
		simpleLeafPopup =  new JPopupMenu();
		if (treeType.equals("SYSTERS"))
		{
			mItem1 = new JMenuItem("Show all features (e.g. domains) of this leaf (e.g protein)");
			mItem1.setFont(treeFont);
			// This leaf item is wired to NodeListener, which has a branch for the same text that
			// lists features of selectedLeaf.
			mItem1.addActionListener(nl);
			if (!f.featuresAdded)
				mItem1.setEnabled(false);
			simpleLeafPopup.add(mItem1);
		}

		if (treeType.equals("SYSTERS"))
		{
			item =  new JMenuItem("Show Sprot entry (browser)");
			item.setFont(treeFont);
			item.addActionListener(sll);
			simpleLeafPopup.add(item);
		}
		simpleLeafPopup.addSeparator();
		item = new JMenuItem("Recolor leaf");
		item.setFont(treeFont);
		item.addActionListener(sll);
		simpleLeafPopup.add(item);
		item = new JMenuItem("Edit leaf");
		item.setFont(treeFont);
		item.addActionListener(sll);
		simpleLeafPopup.add(item);

		item = new JMenuItem("Show node info");
		item.setFont(treeFont);
		item.addActionListener(sll);
		simpleLeafPopup.add(item);
	}

	/**
	 * The popup shown over empty space. NodeListener and PrintPopupListener reach "Deselect all"
	 * as component 3, so the first four items must keep their order.
	 */
	private void initPrintPopupMenu()
	{
		PrintPopupListener ppl = new PrintPopupListener();
		Font treeFont =  new Font("Serif", Font.BOLD, 10);
		printPopup =  new JPopupMenu();
		JMenuItem item = new JMenuItem("Search leaf");
		item.setFont(treeFont);
		item.addActionListener(ppl);
		printPopup.add(item);
		item = new JMenuItem("Filter tree");
		item.setFont(treeFont);
		item.addActionListener(ppl);
		printPopup.add(item);
		item = new JMenuItem("Compute Distance");
		item.setFont(treeFont);
		item.addActionListener(ppl);
		printPopup.add(item);
		// Disabled until a node is marked. It is enabled again by the mark handler.
		item = new JMenuItem("Deselect all");
		item.setEnabled(false);
		item.setFont(treeFont);
		item.addActionListener(ppl);
		printPopup.add(item);
		printPopup.addSeparator();
		// The connectivity and cluster items are enabled by handleMenuItems once enough nodes are
		// marked.
		cItem1.setFont(treeFont);
		cItem1.addActionListener(ppl);
		cItem1.setEnabled(false);
		printPopup.add(cItem1);
		dItem2 = new JMenuItem("Read features from file");
		dItem2.setFont(treeFont);
		dItem2.addActionListener(ppl);
		printPopup.add(dItem2);
		dItem3 = new JMenuItem("Write leaves with features to file");
		dItem3.setFont(treeFont);
		dItem3.addActionListener(ppl);
		printPopup.add(dItem3);
		dItem3.setEnabled(false);
		dItem4 = new JMenuItem("Write subtree leaves as clusters to file");
		dItem4.setFont(treeFont);
		dItem4.addActionListener(ppl);
		printPopup.add(dItem4);
		dItem4.setEnabled(false);
		printPopup.addSeparator();
		item = new JMenuItem("Write tree(s) to file");
		item.setFont(treeFont);
		item.addActionListener(ppl);
		printPopup.add(item);
		item =  new JMenuItem("Change Title");
		item.setFont(treeFont);
		item.addActionListener(ppl);
		printPopup.add(item);
		// Appends to the leaf popup, which initTreePopupMenu has already built, because
		// initVariables calls it first.
		simpleLeafPopup.addSeparator();
		printPopup.addSeparator();
		item =  new JMenuItem("Print tree in landscape view");
		item.setFont(treeFont);
		item.addActionListener(ppl);
		printPopup.add(item);
		item = new JMenuItem("Print tree in portrait view");
		item.setFont(treeFont);
		item.addActionListener(ppl);
		printPopup.add(item);

	}

	/**
	 * Sets treeDir, the folder for reading and writing files. An applet caller gets a trees folder
	 * under the user's home. Any other caller reads the key TREE_DIRECTORY from a file named
	 * Properties in the working directory.
	 */
	private void initBaseDir(Component caller)
	{
		if (caller != null && caller instanceof ForestApplet)
		{
			treeDir = System.getProperty("user.home", ".");
			treeDir += System.getProperty("file.separator") + "trees" + System.getProperty("file.separator");
		}
		else
		{
			// A local that shadows the field props, so the field is left untouched here.
			Properties props = new Properties();
			try (FileInputStream in = new FileInputStream("Properties")) {
				props.load(in);
			}
			catch (FileNotFoundException e)
			{
				System.out.println("Property file" + " " + "\"Properties\"" + " " + "not found " + '\n' + " Restart the program from the directory where it resides.");
				e.printStackTrace();
			}
			catch (IOException e)
			{
				System.out.println("Error while reading Properties file");
				e.printStackTrace();
			}
			// Without the file or the key the choosers open in their default folder.
			treeDir = props.getProperty("TREE_DIRECTORY", "");
		}
	}

	/**
	 * Prepares the layout state. In the full branch only the sizes are computed and the drawing
	 * waits for the first paint. In the restricted branch the whole layout is built now.
	 */
	private void initVariables (boolean restricted)
	{
		if (!restricted)
		{
			for (int i = 0; i< roots.length; i++)
			{
				// The smallest incoming edge length among the roots.
				rootDepth = Math.min(rootDepth,(roots[i].length_of_incoming_edge));
				if (roots[i] instanceof EMLInnerNode)
				{
					// Each inner root adds one line per leaf, and a leaf root adds one line.
					// maxWidth becomes the deepest root-to-leaf distance in tree units.
					maxHeight += ((EMLInnerNode) roots[i]).NumberOfSuccessors * lineHeight;
					maxWidth = Math.max(maxWidth, (roots[i]).getMaxDepth(this));
				}
				else
				{
					maxHeight += lineHeight;
					maxWidth = Math.max(maxWidth, (roots[i]).length_of_incoming_edge);
				}
			}

			// Turns tree units into pixels across the free width. accnoTextWidth is still 0 here
			// because the panel has not measured it yet, so 900 − 20 − 10 − 80 = 790, and a depth
			// of 2.0 gives a scale of 395.
			xScale = (defaultWidth - zeroOffset - accnoTextWidth - startOffset - 80)/(maxWidth);
			System.out.println("xscale: " + xScale);
			// The initial capacity is the estimated number of labels.
			strings =  new Vector((int)(maxHeight/lineHeight),10);
			nodeList = new LinkedList();
		}
		else
		{
			// The leaves' hit boxes are laid out here, before TreeViewPanel exists, so they take
			// their width from the panel's font now.
			accnoTextWidth = getFontMetrics(new Font("SansSerif", Font.PLAIN, 12)).stringWidth("Q00000");
			double startY = 0;
			double endY = 0;
			strings =  new Vector((int)(maxHeight/lineHeight),10);
			nodeList = new LinkedList();
			emptyNodeList =  new LinkedList();
			// Splits maxHeight among the roots in proportion to their leaves. For example, with
			// 450 pixels, 401 estimated leaves and a root with 400 leaves, that root gets about
			// 448.9 pixels.
			for (int i = 0; i < roots.length; i++)
			{
				// A plain leaf root leaves endY unchanged, so it takes no height and is not drawn.
				if (roots[i] instanceof EMLInnerNode || roots[i] instanceof EMLPseudoLeaf)
				{
					// A pseudo leaf has no children, so its share comes from the leaf count of the
					// node it stands for.
					if (roots[i].children!= null)
						endY = startY + (maxHeight/numberOfLeavesInForest)* ((EMLInnerNode) roots[i]).NumberOfSuccessors;
					else
						endY = startY + (maxHeight/numberOfLeavesInForest) * (roots[i] instanceof EMLPseudoLeaf ? ((EMLPseudoLeaf) roots[i]).linkedNode.NumberOfSuccessors : 1);
					// A root whose slice is not taller than one line is skipped, but the vertical
					// space is still used.
					if (endY - startY > lineHeight)
					{
						// x starts at startOffset plus the root's edge length, in tree units.
						// rootY keeps the middle of the last root drawn, which is where the up
						// arrow goes.
						rootY = drawNodes(startOffset + roots[i].length_of_incoming_edge,startY,endY, roots[i]);
						rootX = startOffset;
					}
				}
				startY = endY;
			}

			// Converts the tree units to pixels. Sorting stringList is what lets the listener
			// binary-search leaf labels.
			rescaleTree();
			Collections.sort(stringList);
		}
		// Both menus are built last, in both modes. initPrintPopupMenu depends on simpleLeafPopup
		// already existing.
		initTreePopupMenu();
		initPrintPopupMenu();
	}

	/**
	 * Built lazily the first time something is saved, so the Properties file is read only when
	 * needed.
	 */
	private void initFileSaver()
	{
		initBaseDir(caller);
		fileSaver = new JFileChooser(new File(treeDir));
		fileSaver.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fileSaver.setMultiSelectionEnabled(false);
		fileSaver.setDialogTitle("Save a tree to file");
	}

	/**
	 * Rebuilds the restricted layout from the current maxHeight, using the same slicing as
	 * initVariables. reinitializePanel calls it after a resize, collapse, expand or flip, once it
	 * has emptied the lists.
	 */
	private void createNewRestrictedTree()
	{
		double startY = 0;
		double endY = 0;
		strings =  new Vector((int)(maxHeight/lineHeight),10);
		nodeList = new LinkedList();
		emptyNodeList =  new LinkedList();
		for (int i = 0; i < roots.length; i++)
		{
			if (roots[i] instanceof EMLInnerNode || roots[i] instanceof EMLPseudoLeaf)
			{
				if (roots[i].children!= null)
					endY = startY + (maxHeight/numberOfLeavesInForest)* ((EMLInnerNode) roots[i]).NumberOfSuccessors;
				else
					endY = startY + (maxHeight/numberOfLeavesInForest) * (roots[i] instanceof EMLPseudoLeaf ? ((EMLPseudoLeaf) roots[i]).linkedNode.NumberOfSuccessors : 1);
				if (endY - startY > lineHeight)
				{
					rootY = drawNodes(startOffset + roots[i].length_of_incoming_edge,startY,endY, roots[i]);
					rootX = startOffset;
				}
			}
			startY = endY;
		}
		rescaleTree();
		Collections.sort(stringList);
	}

	/**
	 * Lays out one subtree of the restricted view. x is in tree units and the y bounds are in
	 * pixels. It returns the node's vertical middle, which the caller joins with its vertical
	 * line.
	 */
	private double drawNodes(double x, double upperBound, double lowerBound, EMLGeneralNode n)
	{
		boolean hasHiddenChild = false;
		// The default middle for leaves and pseudo leaves is the middle of the slice.
		double midOfRoot = ((lowerBound + upperBound)/2);
		if (n instanceof EMLInnerNode)
		{
			// cummY moves down the slice as each child claims its part.
			double cummY = upperBound;
			double [] distVector = new double[n.children.length];
			double [] midVector = new double[n.children.length];
			if (n.children!= null) //i.e. if n has child nodes
			{
				for (int i = 0; i < n.children.length; i++)
				{
					// A child's share is proportional to its leaf count, and a leaf counts as one.
					// For example, in a 100-pixel slice of a node with 10 leaves, children with 6
					// and 4 leaves get 60 and 40 pixels.
					distVector[i] =  (((lowerBound - upperBound) * ((n.children[i] instanceof EMLInnerNode) ? ((EMLInnerNode) n.children[i]).NumberOfSuccessors : 1))/((EMLInnerNode) n).NumberOfSuccessors);
					double nextY = cummY + distVector[i];
					// Only a child with at least one line of room is laid out recursively.
					if (distVector[i] >= lineHeight)
					{
						midVector[i] = drawNodes(x + ((EMLGeneralNode) n.children[i]).length_of_incoming_edge, cummY, nextY, (EMLGeneralNode) n.children[i]);
					}
					else
					{
						//too little room to draw this child: only a small box is shown
						midVector[i] = cummY + distVector[i]/2;
						// x2 carries the box width. rescaleTree later makes it an end coordinate.
						emptyLines.add(new Line2D.Double(x, midVector[i], nodeSize, midVector[i]));
						Rectangle2D.Double r =  new Rectangle2D.Double(x, midVector[i] - nodeSize/2.0, nodeSize, nodeSize);
						// The hidden child keeps a clickable box and its color, so it can still be
						// opened or recolored from the popup.
						emptyNodeList.add(new EmptyNodeLink(r, (EMLGeneralNode) n.children[i], ((EMLGeneralNode) n.children[i]).color));
						hasHiddenChild = true;
						if (n.children[i] instanceof EMLInnerNode)
							maxNodesNotShown = Math.max(maxNodesNotShown,((EMLInnerNode) n.children[i]).NumberOfSuccessors);
					}
					cummY = nextY;
				}
			}
			// The node sits halfway between its first and last child's middles. A hidden child's
			// middle is the center of its slot.
			double nmidLeft = midVector[0];
			double nmidRight = midVector[midVector.length -1];
			midOfRoot = (nmidRight + nmidLeft)/2;
			Rectangle2D.Double r =  new Rectangle2D.Double(x - nodeSize/2.0, midOfRoot - nodeSize/2.0, nodeSize, nodeSize);
			NodeLink nl =  new NodeLink(r,(EMLInnerNode) n, n.color);
			nodeList.add(nl);
			((EMLInnerNode) n).resolved = !hasHiddenChild;
			lines.add(new Line2D.Double(x, nmidLeft, x, nmidRight));
			// x2 holds this node's edge length, not a coordinate. rescaleTree subtracts it to
			// reach the parent's x.
			lines.add(new Line2D.Double(x, midOfRoot, n.length_of_incoming_edge, midOfRoot));
		}
		else if (n instanceof EMLPseudoLeaf)
		{
			// For leaf lines, x2 likewise stores an edge length (the linked node's for pseudo
			// leaves), not a screen coordinate.
			leafLines.add(new Line2D.Double(x + zeroOffset, midOfRoot, n.length_of_incoming_edge, midOfRoot));
			// The pseudo leaf gets a hit box the width of an accession label, so a double click
			// can expand it.
			pseudoLeafList.add(new StringArea((EMLLeafNode) n, new Rectangle2D.Double(x + zeroOffset + nodeSize/2, midOfRoot - lineHeight/2, accnoTextWidth, lineHeight)));
		}
		else if (n instanceof EMLLeafNode)
		{
			leafLines.add(new Line2D.Double(x + zeroOffset, midOfRoot, n.length_of_incoming_edge, midOfRoot));
			// The anchor is the label's baseline, half a line below the middle.
			strings.add(new LeafNode((EMLLeafNode) n, new Point2D.Double(x + nodeSize/2 + zeroOffset, midOfRoot + lineHeight/2)));
		}
		// maxX is the rightmost unscaled x, which sets the scale in rescaleTree.
		maxX =  Math.max(maxX, x);
		return midOfRoot;
	}

	private void rescaleTree()
	{
		//rescale lines, leaf lines etc. in order to make the tree fit into the assigned canvas
		// Where nothing reaches right of the roots (collapsed roots, or no room for any child),
		// the last scale stays.
		double myXScale = (nodeList.isEmpty() || maxX == startOffset) ? xScale : (maxWidth - startOffset - zeroOffset - 10)/(maxX - startOffset);
		// The scale stretches the span from startOffset to maxX across maxWidth, less the margins.
		// For example, with maxWidth 900 and maxX 12.5: (900 − 10 − 20 − 10) / 2.5 = 344. Every
		// list is scaled in place, so each must hold only the current layout. reinitializePanel
		// clears them first.
		xScale = myXScale;
		for (int i = 0; i < lines.size(); i++)
		{
			Line2D.Double l = (Line2D.Double)lines.get(i);
			double newx1, newx2;
			// A vertical segment has equal x values, and both ends map the same way.
			if (l.x1 == l.x2)
			{
				newx1 = myXScale * (l.x1 - startOffset) + startOffset;
				newx2 = newx1;
			}
			else
			{
				newx1 = (l.x1 - startOffset) * myXScale + startOffset - nodeSize/2;
				// Replaces the stored edge length with the parent's x. With x1 = 11, edge 1 and
				// scale 344: (11 − 1 − 10) × 344 + 10 = 10.
				newx2 = ((l.x1 - l.x2) - startOffset) * myXScale + startOffset;
			}
			lines.set(i, new Line2D.Double(newx1, l.y1, newx2, l.y2));
		}

		for (int i = 0; i < leafLines.size(); i++)
		{
			Line2D.Double l = (Line2D.Double)leafLines.get(i);
			// Leaf lines carry zeroOffset in x1, so it is taken out before scaling and added back
			// afterwards. The gap therefore stays fixed in pixels.
			double newx1 = (l.x1 - startOffset - zeroOffset) * myXScale + startOffset + zeroOffset;
			double newx2 = ((l.x1 - l.x2) - startOffset - zeroOffset) * myXScale + startOffset;
			leafLines.set(i, new Line2D.Double(newx1, l.y1, newx2, l.y2));
		}
		for (int i = 0; i < strings.size(); i++)
		{
			LeafNode l = (LeafNode)strings.get(i);
			// Scales only the tree part of the anchor. zeroOffset and the half box width stay in
			// pixels.
			l.location.setLocation((myXScale * (l.location.getX() - zeroOffset  - startOffset - nodeSize/2) + zeroOffset + startOffset + nodeSize/2), l.location.getY());
			// The hit box sits above the baseline and is one line tall.
			stringList.add(new StringArea(l.leaf, new Rectangle2D.Double(l.location.getX(), l.location.getY() - lineHeight, accnoTextWidth, lineHeight)));
		}

		for (int i = 0; i < emptyLines.size(); i++)
		{
			Line2D.Double l = (Line2D.Double)emptyLines.get(i);
			double newx1 = (l.x1 - startOffset) * myXScale + startOffset;
			// The stored width becomes the end x.
			double newx2 = newx1 + l.x2;
			emptyLines.set(i, new Line2D.Double(newx1, l.y1, newx2, l.y2));

		}


		for (int i = 0; i < pseudoLeafList.size(); i++)
		{
			Rectangle2D.Double r =  ((StringArea) (pseudoLeafList.get(i))).area;
			r.setRect((r.getX() - startOffset - zeroOffset - nodeSize/2) * myXScale + startOffset + zeroOffset + nodeSize/2, r.getY(), r.getWidth(), r.getHeight());
		}
		for (int i = 0; i < emptyNodeList.size(); i++)
		{
			Rectangle2D.Double r =  ((EmptyNodeLink) (emptyNodeList.get(i))).rect;
			// Placeholder boxes move one node width to the right of their scaled x.
			r.setRect((r.getX() - startOffset) * myXScale + startOffset + nodeSize, r.getY(), nodeSize, nodeSize);
		}
		for (int i = 0; i < nodeList.size(); i++)
		{
			Rectangle2D.Double r =  ((NodeLink) (nodeList.get(i))).rect;
			// Scales the box's center and then steps back half a box, so the box stays centered on
			// its vertical line.
			r.setRect(myXScale * (r.getX() - startOffset +  nodeSize/2) + startOffset - nodeSize/2, r.getY(), nodeSize, nodeSize);
		}
	}

	/**
	 * Returns the middle of the last child in leaf units: half its leaf count, or 0.5 for a leaf.
	 */
	private double getMidOfLastChild(EMLGeneralNode r)
	{
		if (r.children[r.children.length - 1] instanceof EMLInnerNode)
			return ((EMLInnerNode) r.children[r.children.length - 1]).NumberOfSuccessors/2.0;
		else
			return 0.5;
	}

	/**
	 * The panel prints itself. Orientation comes from landscapeMode, which the caller sets and the
	 * print methods apply by rotating, not from the page format.
	 */
	private void createPrinterJob()
	{
		PrinterJob printJob = PrinterJob.getPrinterJob();
		PageFormat pf = printJob.defaultPage();
		printJob.pageDialog(pf);
		// view is the TreeViewPanel, which implements Printable.
		printJob.setPrintable(view);
		if (printJob.printDialog())
		{
			try
			{
				printJob.print();
				JOptionPane.showMessageDialog(null, "Finished printing");
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Marks the box of n and adds n to nodeSet if n is laid out. Unlike updateNodeSet, it does not
	 * unmark marked nodes beneath n.
	 */
	public void markNode(EMLInnerNode n)
	{
		NodeLink nl;
		if (nodeList != null && nodeList.size() > 0)
		{
			System.out.println("Size: " + nodeList.size());
			ListIterator it =  nodeList.listIterator(0);
			int i = 0;
			// The first element is checked before the loop. Because the iterator starts at 0, it
			// is visited again if the check fails.
			nl =  (NodeLink) (nodeList.get(0));
			boolean foundNode =  nl.node.equals(n);

			while (it.hasNext() && !foundNode)
			{
				nl =  (NodeLink)it.next();

				if (nl.node.equals(n))
					foundNode = true;
			}
			// A node that is not laid out leaves both the set and the links unchanged.
			if (foundNode)
			{
				nodeSet.add(n);
				nl.marked = true;
			}
			handleMenuItems();
		}

	}

	/**
	 * Marks s's node unless an already marked node lies above it. Marked nodes beneath it are
	 * unmarked and dropped. For example, if C is marked and A is C's ancestor, marking A replaces
	 * C, while marking C when A is marked does nothing.
	 */
	private void updateNodeSet(NodeLink s)
	{
		EMLInnerNode n = (EMLInnerNode) s.node;

		// The loop stops at the first ancestor it finds. Under the no-nesting rule, no descendant
		// can be marked in that case.
		Iterator it =  nodeSet.iterator();
		boolean nodeIsBeneathNewNode = true;  //becomes false if the new node lies beneath an already marked node
		Vector v =  new Vector(nodeSet.size());

		while (it.hasNext() && nodeIsBeneathNewNode)
		{
			EMLInnerNode m =  (EMLInnerNode) it.next();
			if (m.beneathOf(n))
			{
				// Removals are collected and applied after the loop, because removing from the
				// HashSet while iterating it would break the iterator.
				v.add(m);
				// A marked node hidden by the layout has no NodeLink, and the lookup returns null.
				NodeLink ml = searchNodeInNodeList(m);
				if (ml != null)
					ml.marked =  false;
			}
			else if (n.beneathOf(m))
			{
				nodeIsBeneathNewNode = false;
			}
		}
		if (nodeIsBeneathNewNode)
		{
			nodeSet.add(n);
			s.marked = true;
		}
		v.trimToSize();
		for (int i = 0; i < v.size(); i++)
		{
			nodeSet.remove(v.get(i));
		}
		handleMenuItems();
		view.repaint();
	}

	/**
	 * A linear search by node identity. It returns null for a node the layout does not show.
	 */
	private NodeLink searchNodeInNodeList(EMLInnerNode n)
	{
		boolean foundNode = false;
		NodeLink m = null;
		int i = 0;
		while (i < nodeList.size() && !foundNode)
		{
			if (n.equals(((NodeLink) nodeList.get(i)).node))
				foundNode = true;
			else
				i = i+1;
		}
		if (foundNode)
		{
			m =  (NodeLink) (nodeList.get(i));
		}
		return m;
	}

	/**
	 * Returns null when the leaf has no label in the current layout, for example because it is
	 * hidden or lies under a pseudo leaf.
	 */
	private LeafNode searchStringInLeafList(EMLLeafNode n)
	{
		boolean foundNode = false;
		LeafNode m = null;
		int i = 0;
		while (i < strings.size() && !foundNode)
		{
			if (n.equals(((LeafNode) strings.get(i)).leaf))
				foundNode = true;
			else
				i = i+1;
		}
		if (foundNode)
		{
			m =  (LeafNode) (strings.get(i));
		}
		return m;
	}

	private void removeFromNodeSet(NodeLink s)
	{

		nodeSet.remove(s.node);
		s.marked = false;

		handleMenuItems();
		view.repaint();
	}

	/**
	 * Builds one Cluster from the leaves under each marked node, shows them, then recolors each
	 * marked subtree with the color at the same index.
	 */
	private void createClusterView(HashSet nodeSet)
	{
		Iterator it = nodeSet.iterator();
		Cluster[] clusters = new Cluster[nodeSet.size()];
		int index = 0;

		while (it.hasNext())
		{
			EMLInnerNode n = (EMLInnerNode) it.next();
			Vector currentLeaves = n.collectAllNodes();
			currentLeaves.trimToSize();
			EMLLeafNode[] leaves =  new EMLLeafNode[currentLeaves.size()];
			clusters[index] = new Cluster((EMLLeafNode[])  currentLeaves.toArray(leaves));
			index = index + 1;
		}

		// The constructor argument 3 is passed through unchanged.
		ClusterView cV =  new ClusterView(clusters, 3);
		cV.initPanel(thisFrame);
		//now: recolor the marked subtrees according to the clusterColors
		Color[] clusterColors =  cV.getClusterColors();
		index = 0;
		// Relies on iterating the unchanged HashSet a second time, which gives the same order, so
		// index i here is cluster i.
		Iterator nodeIt = nodeSet.iterator();
		while (nodeIt.hasNext())
		{
			EMLGeneralNode n =  (EMLGeneralNode) nodeIt.next();
			if (n instanceof EMLInnerNode)
			{
				n.recolorInducedSubtree(clusterColors[index]);
			}
			else if (n instanceof EMLLeafNode)
			{
				n.color = clusterColors[index];
			}
			index = index + 1;
		}
		view.repaint();
	}

	/**
	 * A filled triangle 10 pixels wide and 12 tall, with its tip at (x, y) and pointing left.
	 */
	private GeneralPath createArrowAt(int x, int y)
	{
		GeneralPath arrowPath =  new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
		arrowPath.moveTo(x,y);
		arrowPath.lineTo (x + 10, y - 6);
		arrowPath.lineTo (x + 10, y + 6 );
		arrowPath.closePath();
		return arrowPath;
	}

	public void setAccnoSelectionList(Vector selectionList)
	{
		// Appends the entries to the current selection. It does not replace it.
		selectionList.trimToSize();
		accnoSelectionList.addAll(selectionList);
	}

	/**
	 * Loads the Properties file from the working directory into the field props. A missing or
	 * unreadable file is only reported.
	 */
	private void getProperties()
	{
		try (FileInputStream in = new FileInputStream("Properties")) {
			props.load(in);
		}
		catch (FileNotFoundException e)
		{
			System.out.println("Property file" + " " + "\"Properties\"" + " " + "not found " + '\n' + " Restart the program from the directory where it resides.");
			e.printStackTrace();
		}
		catch (IOException e)
		{
			System.out.println("Error while reading Properties file");
			e.printStackTrace();
		}
	}

	public void setCaller(Component c)
	{
		caller = c;
	}

	public Object getCaller()
	{
		return caller;
	}

	/**
	 * Two tree types look leaves up by accession in the forest's leaf table. Every other type
	 * searches by annotation. Returns null when nothing matches.
	 */
	public EMLLeafNode searchNode(String accNo)
	{
		EMLLeafNode s = null;
		if (treeType.equals("SYSTERS") || treeType.equals("TRANSFAK"))
		{
			s = (EMLLeafNode)f.hashtableForLeaves.get(new Identification(accNo));
		}
		else
		{
			s = f.searchForLeafWithAnnotation(accNo);
		}
		return s;
	}

	/**
	 * The foreground color maps to red. Any other color is complemented channel by channel, for
	 * example (200, 100, 0) becomes (55, 155, 255).
	 */
	public Color invertColor(Color c)
	{
		if (c.equals(foregroundColor))
			return Color.red;
		else
			return new Color(255 - c.getRed(), 255 - c.getGreen(), 255- c.getBlue());
	}


	/**
	 * Removes the search highlight and every mark. removeFromNodeSet repaints once for each marked
	 * box.
	 */
	public void deselectAll()
	{
		highlightBox =  null;
		searchLeaf =  null;
		Iterator it =  nodeList.iterator();
		while (it.hasNext())
		{
			NodeLink n =  (NodeLink) it.next();
			if (n.marked)
			{
				removeFromNodeSet(n);
			}
		}
		// marked nodes that the layout hides have no NodeLink
		nodeSet.clear();
		handleMenuItems();
		view.repaint();
	}

	/**
	 * Climbs from the leaf's parent until it reaches an inner node that has a box. Returns null if
	 * no ancestor is shown.
	 */
	private NodeLink getFirstVisibleNode(EMLLeafNode l)
	{
		NodeLink m = null;
		EMLInnerNode n = (EMLInnerNode) l.jjtGetParent();
		while (m == null && n != null)
		{
			m =  searchNodeInNodeList(n);
			n =  (EMLInnerNode) n.jjtGetParent();
		}
		return m;
	}

	/**
	 * Called from drawTree once the layout exists. It highlights the leaf's label, or else its
	 * nearest visible ancestor, and scrolls a label that is out of view to the middle of the
	 * viewport.
	 */
	public void searchAndHighlightNode(EMLLeafNode l)
	{
		LeafNode leafStr =  searchStringInLeafList(l);
		NodeLink n = null;

		if (leafStr == null)
		{
			//highlight the first visible node on the path from root to leaf, if there is one.
			n = getFirstVisibleNode(l);
			if (n != null)
			{
				highlightBox =  new Rectangle((int) n.rect.getX() - 5, (int) n.rect.getY() - 5, nodeSize + 10, nodeSize + 10);
				nodeHighlightColor =  invertColor(n.node.color);
			}
			view.repaint();
		}
		else
		{
			Font f1 = new Font("SansSerif", Font.PLAIN, 12);
			FontMetrics metrics = getFontMetrics(f1);
			String labelString = l.AccessionNumber.Idy;
			if (longView)
				labelString = labelString + " " + l.getAnnotation();
			// The box is as wide as the text that is actually drawn, which includes the annotation
			// in long view.
			int lWidth =  metrics.stringWidth(labelString);
			// Ten pixels tall, reaching two pixels below the baseline.
			highlightBox =  new Rectangle((int) leafStr.location.getX(), (int) leafStr.location.getY() - 8, lWidth, 10);
			nodeHighlightColor =  invertColor(l.color);

			Rectangle servantBox = treeScrollPane.getViewport().getView().getBounds();
			Rectangle rect =  treeScrollPane.getViewport().getBounds();
			// The view's y is minus the scroll offset, so the visible band is −y to −y + viewport
			// height. For example, with bounds y = −300 and height 400, a label at 800 lies
			// outside, and the view moves to 600.
			if ((0 - servantBox.getY() > leafStr.location.getY()) || (0 - servantBox.getY() + rect.getHeight() < leafStr.location.getY()))
				treeScrollPane.getViewport().setViewPosition(new Point(0, (int) (leafStr.location.getY() - rect.getHeight()/2)));
		}
	}

	/**
	 * Looks the given nodes up again by key in this view's forest. A selection coming from another
	 * view then points at this forest's own node objects. Keys with no match leave the selection
	 * unchanged.
	 */
	public void setSelectedNodes (EMLLeafNode l, EMLInnerNode n)
	{
		EMLGeneralNode m =  null;
		if (l != null)
		{
			m =  (EMLGeneralNode) f.hashtableForLeaves.get(new Identification(l.getAccessionNumber().Idy));
			if (m != null)
				selectedLeaf =  (EMLLeafNode) m;
		}
		if (n != null)
		{
			m =  (EMLGeneralNode) f.hashtableForInnerNodes.get(Forest.codeKey(n.pathKey));
			if (m != null)
				selectedNode = (EMLInnerNode) m;
		}
	}

	/**
	 * Marks the roots of subtrees created during a recursive invocation of TreeView *
	 */
	public void markRoots (EMLGeneralNode[] nArray)
	{
		EMLGeneralNode n;
		for (int i = 0; i < nArray.length; i++)
		{
			if (nArray[i] instanceof EMLLeafNode)
			{
				EMLLeafNode l =  (EMLLeafNode) nArray[i];
				// Leaves are found by accession and inner nodes by their coded path key, the same
				// keys that setSelectedNodes uses.
				n =  (EMLGeneralNode) f.hashtableForLeaves.get(new Identification(l.getAccessionNumber().Idy));
				if (n != null)
					n.color = highlightColor;
			}
			else if (nArray[i] instanceof EMLInnerNode)
			{
				EMLInnerNode m =  (EMLInnerNode) nArray[i];
				n =  (EMLGeneralNode) f.hashtableForInnerNodes.get(Forest.codeKey(m.pathKey));
				if (n != null)
					n.color = highlightColor;
			}
		}
	}


	private void handleMenuItems()
	{
		// Nothing changes until features have been read. Until then the feature-related items keep
		// whatever state they had.
		if (f.featuresAdded)
		{
			mItem1.setEnabled(true);
			int i = nodeSet.size();
			// One marked node enables writing leaves with features. Two or more also enable the
			// connectivity view and cluster writing, although the cluster write handler then asks
			// for more than two.
			if (i>=1)
			{
				dItem3.setEnabled(true);

				if (i>=2)
				{
					cItem1.setEnabled(true);
					dItem4.setEnabled(true);
				}
				else
				{
					cItem1.setEnabled(false);
					dItem4.setEnabled(false);
				}
			}
			else
			{
				cItem1.setEnabled(false);
				dItem4.setEnabled(false);
				dItem3.setEnabled(false);
			}
		}
	}

	/**
	 * Recolors the member at position nodeSetIndex in the set's iteration order. While the set is
	 * unchanged, that is the same order createClusterView used to number its clusters.
	 */
	public void recolorSubtreeInNodeSet (int nodeSetIndex, Color color)
	{
		int i = 0;
		Iterator it =  nodeSet.iterator();

		while (it.hasNext() && (i <= nodeSetIndex))
		{
			EMLGeneralNode h = (EMLGeneralNode) it.next();
			if (nodeSetIndex == i)
			{
				if (h instanceof EMLInnerNode)
				{
					h.recolorInducedSubtree(color);
				}
				else if (h instanceof EMLLeafNode)
				{
					h.color = color;
				}
			}
			i = i + 1;
		}
		view.repaint();
	}

	/**
	 * Builds the checkbox row and stores the boxes in the TreeView fields that ButtonBoxListener
	 * compares event sources against.
	 */
	private static class ButtonPanel extends JPanel
	{
		private final TreeView treeView;

		public ButtonPanel (TreeView tV)
		{
			treeView = tV;
			BoxLayout b =  new BoxLayout(this,BoxLayout.X_AXIS);
			ButtonBoxListener bBL = tV.new ButtonBoxListener();
			setLayout(b);

			tV.checkbox1 = new JCheckBox("short/long leaf view");
			tV.checkbox1.setMnemonic('S');
			tV.checkbox1.addActionListener(bBL);
			tV.checkbox1.setFont( new Font("Serif", Font.PLAIN, 12));
			add(tV.checkbox1);
			// Long view starts off for the two accession-based tree types and on for every other
			// type.
			if ("SYSTERS".equals(tV.treeType) || "TRANSFAK".equals(tV.treeType))
			{
				tV.checkbox1.setSelected(false);
				tV.longView = false;
			}
			else
			{
				tV.checkbox1.setSelected(true);
				tV.longView = true;
			}

			tV.checkbox2 = new JCheckBox("inner node annotation");
			tV.checkbox2.setMnemonic('I');
			tV.checkbox2.addActionListener(bBL);
			tV.checkbox2.setFont( new Font("Serif", Font.PLAIN, 12));
			if (tV.showInnerAnnotation)
				tV.checkbox2.setSelected(true);
			else
				tV.checkbox2.setSelected(false);
			add(tV.checkbox2);

			tV.checkbox3 = new JCheckBox("reverse colors");
			tV.checkbox3.setMnemonic('R');
			tV.checkbox3.addActionListener(bBL);
			tV.checkbox3.setFont( new Font("Serif", Font.PLAIN, 12));
			if (tV.reverseVideo)
				tV.checkbox3.setSelected(true);
			else
				tV.checkbox3.setSelected(false);
			add(tV.checkbox3);

			// The non-resolved checkbox exists only in the restricted layout, where hidden
			// children exist.
			if (tV.restrictedHeight)
			{
				tV.checkbox4 = new JCheckBox("show non-resolved trees");
				tV.checkbox4.setMnemonic('N');
				tV.checkbox4.addActionListener(bBL);
				tV.checkbox4.setFont( new Font("Serif", Font.PLAIN, 12));
				// The panel is rebuilt on every initPanel, so a legend that was on is opened again
				// here.
				if (tV.showNonResolved)
				{
					tV.checkbox4.setSelected(true);
					tV.clp = new ColorLegendPanel();
					tV.clp.initFrame(0,tV.maxNodesNotShown);
				}
				else
				{
					tV.checkbox4.setSelected(false);
					if (tV.clp != null)
					{
						tV.clp.setVisible(false);
						tV.clp.dispose();
					}
				}
				add(tV.checkbox4);
			}

			this.setPreferredSize(new Dimension(tV.thisFrame.getWidth(), 40));
		}
	}

	private class ButtonBoxListener implements ActionListener
	{
		public ButtonBoxListener()
		{
		}

		public void actionPerformed(ActionEvent e)
		{
			Object source = e.getSource();
			// Each checkbox flips its flag and repaints. The state is read again at paint time.
			if (source == checkbox1) {
				longView = !longView;
				if (longView)
				{
					// Widens or narrows the panel by the widest annotation, so that long labels
					// can be scrolled to.
					view.setSize(new Dimension (view.getWidth() + (int) maxAnnotationLength, view.getHeight()));
				}
				else
				{
					view.setSize(new Dimension (view.getWidth() - (int) maxAnnotationLength, view.getHeight()));
				}
				view.repaint();
			} else if (source == checkbox2) {
				showInnerAnnotation = !showInnerAnnotation;
				view.repaint();
			}
			else if (source == checkbox3) {
				// Swapping the two colors and inverting the forest's node colors together gives
				// the reverse-video view.
				Color c = foregroundColor;
				foregroundColor =  backgroundColor;
				backgroundColor = c;
				reverseVideo = !reverseVideo;
				f.invertColors();
				view.repaint();
			}
			else if (source == checkbox4) {
				// Turning this off closes the legend. Turning it on opens a new one.
				showNonResolved = !showNonResolved;
				if (showNonResolved)
				{
					clp = new ColorLegendPanel();
					clp.initFrame(0,maxNodesNotShown);
				}
				else if (clp != null)
				{
					clp.setVisible(false);
					clp.dispose();
				}
				view.repaint();
			}
		}
	}

	private static class TreePopupListener extends MouseAdapter
	{
		private final TreeView treeView;

		private TreePopupListener (TreeView tV)
		{
			treeView = tV;
		}

		public void mousePressed (MouseEvent e)
		{
			showNodePopup(e);
		}

		public void mouseReleased (MouseEvent e)
		{
			showNodePopup(e);
		}

		private void showNodePopup (MouseEvent e)
		{
			// The check runs on both press and release because Swing platforms raise the popup
			// trigger on different ones.
			if (e.isPopupTrigger())
			{
				treeView.actualX = e.getX();
				treeView.actualY = e.getY();
				// Depends on nodeList having been sorted by compareBoxes, which paint does after
				// the layout.
				int i = Collections.binarySearch(treeView.nodeList,new Point(e.getX(),e.getY()));
				if (i >= 0)
				{
					treeView.selectedNode = ((NodeLink)treeView.nodeList.get(i)).node;
					treeView.selectedLeaf = null;
					treeView.nodePopup.show(e.getComponent(), e.getX(), e.getY());
				}
				else
				{
					// Checks in order: inner node boxes, pseudo leaves, leaf labels, hidden
					// placeholders, then empty space. The first hit decides which popup is shown.
					i = Collections.binarySearch(treeView.pseudoLeafList, new Point(e.getX(),e.getY()));
					if (i>= 0)
					{
						treeView.selectedNode = ((EMLPseudoLeaf) (((StringArea) treeView.pseudoLeafList.get(i)).node)).linkedNode;
						treeView.nodePopup.show(e.getComponent(), e.getX(), e.getY());
					}
					else
					{

						i = Collections.binarySearch(treeView.stringList,new Point(e.getX(),e.getY()));
						if (i >= 0)
						{
							treeView.selectedLeaf = ((StringArea)treeView.stringList.get(i)).node;
							treeView.selectedNode = null;
							treeView.simpleLeafPopup.show(e.getComponent(), e.getX(), e.getY());
						}
						else
						{
							i = Collections.binarySearch(treeView.emptyNodeList,new Point(e.getX(),e.getY()));
							if (i>= 0)
							{
								EMLGeneralNode m =  ((EmptyNodeLink)treeView.emptyNodeList.get(i)).node;
								if (m instanceof EMLInnerNode)
								{
									treeView.selectedNode =  (EMLInnerNode) m;
									treeView.selectedLeaf = null;
									treeView.nodePopup.show(e.getComponent(), e.getX(), e.getY());
								}
								else
								{
									treeView.selectedLeaf =  (EMLLeafNode) m;
									treeView.selectedNode = null;
									treeView.simpleLeafPopup.show(e.getComponent(), e.getX(), e.getY());
								}
							}
							else
							{
								// A click that hits nothing opens the background menu.
								treeView.printPopup.show(e.getComponent(), e.getX(), e.getY());
							}
						}
					}
				}
			}
			else  //we're dealing with a  double click.
			{
				EMLGeneralNode h = null;
				// Acts only on the press of a double click, so the release does not run the action
				// a second time.
				if (e.getClickCount() == 2 && e.getID() == MouseEvent.MOUSE_PRESSED)
				{
					int i = Collections.binarySearch(treeView.nodeList,new Point(e.getX(),e.getY()));
					if (i>=0)
					{
						h = ((NodeLink) treeView.nodeList.get(i)).node;
					}
					else
					{
						i = Collections.binarySearch(treeView.pseudoLeafList,new Point(e.getX(),e.getY()));
						if (i>=0)
						{

							h = ((StringArea) treeView.pseudoLeafList.get(i)).node;
						}
					}

					if (h != null)
					{
						if (h instanceof EMLInnerNode)
						{
							//collapse the subtree into a pseudo leaf
							EMLPseudoLeaf pLeaf = new EMLPseudoLeaf((EMLInnerNode) h, treeView.foregroundColor);
							// The pseudo leaf takes h's place among its parent's children.
							pLeaf.jjtSetParent(h.parent);
							if (h.parent != null)
							{
								int index = treeView.getIndex(h, (EMLInnerNode) h.parent);
								if (index > - 1)
									h.parent.jjtSetChild(pLeaf, index);

								// The subtree now counts as one leaf, so each ancestor loses NOS −
								// 1 leaves. For example, collapsing 12 leaves under a parent of 40
								// leaves the parent with 29.
								int currentNOS = ((EMLInnerNode)h).NumberOfSuccessors - 1;
								EMLInnerNode m = (EMLInnerNode) h.jjtGetParent();
								while (m != null)
								{
									m.NumberOfSuccessors -= currentNOS;
									m.additionalLeavesHiddenInPseudoLeaves += ((EMLInnerNode) h).NumberOfSuccessors - 1;
									m = (EMLInnerNode) m.jjtGetParent();
								}
							}
							//now check whether the current node is a root of the tree that is currently printed
							int index_of_h = -2;
							// If h was one of the displayed roots, the pseudo leaf replaces it
							// there too.
							if ((index_of_h = treeView.whichRoot(h)) > -1)
							{
								treeView.roots[index_of_h] = pLeaf;
							}
							//we now have to reinitialize the panel -> create a new paint

							treeView.view.reinitializePanel();
							treeView.currentViewPos = treeView.treeScrollPane.getViewport().getViewPosition();
							// Integer arithmetic: with 13 leaves, −1 × 13 / 2 × 10 = −60. This
							// pulls the restored scroll position up by about half the collapsed
							// height.
							treeView.expandOffset = -1* ((EMLInnerNode)h).NumberOfSuccessors/2 *  treeView.lineHeight;
							treeView.initPanel();
						}
						else if (h instanceof EMLPseudoLeaf)
						{
							//expand the pseudo leaf back into its subtree
							EMLInnerNode realNode = ((EMLPseudoLeaf) h).linkedNode;

							if (h.parent != null)
							{
								int index = treeView.getIndex(h, (EMLInnerNode) h.parent);
								if (index > - 1)
									h.jjtGetParent().jjtSetChild(realNode, index);

								int currentNOS = realNode.NumberOfSuccessors - 1;
								EMLInnerNode m = (EMLInnerNode) h.jjtGetParent();

								while (m != null)
								{
									// Expanding reverses the collapse: every ancestor gets back
									// the NOS − 1 leaves.
									m.NumberOfSuccessors += currentNOS;
									m.additionalLeavesHiddenInPseudoLeaves -= realNode.NumberOfSuccessors - 1;
									m =  (EMLInnerNode) m.jjtGetParent();
								}
							}
							//now check whether the current node is a root of the tree that is currently printed
							int index_of_h = -2;
							if ((index_of_h = treeView.whichRoot(h)) > -1)
							{
								treeView.roots[index_of_h] = realNode;
							}
							//we now have to reinitialize the panel -> create a new paint
							treeView.view.reinitializePanel();
							treeView.currentViewPos = treeView.treeScrollPane.getViewport().getViewPosition();

							// Moves the restored view down by about half the expanded subtree.
							treeView.expandOffset =  1* (((EMLPseudoLeaf) h).linkedNode.NumberOfSuccessors/2) * treeView.lineHeight;

							treeView.initPanel();
						}
					}

					else if (treeView.upLink != null && treeView.upLink.contains(new Point(e.getX(),e.getY())))
					{
						// Collects each root's parent. Roots without a parent are dropped below.
						EMLGeneralNode[] argForParentTree = new EMLGeneralNode[treeView.roots.length];
						int countRootsWithParents = 0;
						int countRootsWithoutParents = 0;

						for (i = 0; i < treeView.roots.length; i++ )
						{
							EMLGeneralNode g =  (EMLGeneralNode) treeView.roots[i].jjtGetParent();
							argForParentTree[i] = g;
							if (g == null)
							{
								countRootsWithoutParents++;
							}
							else
							{
								// The parents' leaf counts are added to size the new view.
								countRootsWithParents = countRootsWithParents + ((EMLInnerNode)argForParentTree[i]).NumberOfSuccessors;
							}
						}
						if (countRootsWithoutParents != 0)
						{
							EMLGeneralNode[] argForParentTree2 =  new EMLGeneralNode[treeView.roots.length - countRootsWithoutParents];
							int twoIndex = 0;
							for (int t = 0; t < treeView.roots.length; t++)
							{
								if (argForParentTree[t] != null)
								{
									argForParentTree2[twoIndex] =  argForParentTree[t];
									twoIndex = twoIndex + 1;
								}
							}
							argForParentTree = argForParentTree2;
						}
						// With no parent at all, the top of the forest has been reached.
						if (countRootsWithParents > 0)
						{
							Forest g = treeView.isFiltered ? treeView.origForest : treeView.f;
							TreeView newTree = null;

							// Under 250 leaves the parent view opens in full. Otherwise it opens
							// restricted at the default height.
							if (countRootsWithParents < 250)
								newTree = new TreeView(g, argForParentTree, treeView.treeDir, treeView.treeType);
							else
								newTree = new TreeView(g, argForParentTree, treeView.defaultHeight, treeView.treeDir, treeView.treeType);

							newTree.setCaller(treeView.caller);

							if (treeView.searchLeaf != null)
								newTree.searchLeaf =  treeView.searchLeaf;
							newTree.setAccnoSelectionList(treeView.accnoSelectionList);
							newTree.setSelectedNodes(treeView.selectedLeaf, treeView.selectedNode);
							// Highlights the roots of this view inside the parent view.
							newTree.markRoots(treeView.roots);
							newTree.initPanel();
						}
						else
							JOptionPane.showMessageDialog(null, "Absolute root reached");
					}
				}
			}
		}
	}

	private static class FrameListener extends ComponentAdapter
	{
		private final TreeView treeView;

		private FrameListener (TreeView tV)
		{
			treeView = tV;
		}

		public void componentResized (ComponentEvent e)
		{
			// Only restricted views re-lay out on resize, once they have been drawn or after
			// initPanel's message on a too small window has left them without their panes.
			if (treeView.restrictedHeight && (treeView.treeComputedFlag || treeView.treeScrollPane.getParent() == null))
			{
				// Keeps 100 pixels for the frame decorations and the button row, which matches the
				// extra 100 that initPanel adds when it places the frame.
				treeView.maxHeight = treeView.thisFrame.getHeight() - 100;
				treeView.maxWidth = treeView.thisFrame.getWidth();
				treeView.view.reinitializePanel();
				treeView.initPanel();
			}
		}
	}

	/**
	 * Listener for popup menu at internal node
	 */
	private class NodeListener implements ActionListener
	{
		String entry;
		boolean reallyShow =  true;
		int number;

		public NodeListener()
		{
		}

		public void actionPerformed (ActionEvent e)
		{
			entry = e.getActionCommand();
			// Every branch compares the menu item text, so each item's label and its branch must
			// match.
			if (entry.equals("Show full subtree"))
			{
				number =  selectedNode.NumberOfSuccessors;
				// Big subtrees ask first. No opens a restricted view at the default height, and
				// anything else opens the full view.
				if (selectedNode instanceof EMLInnerNode && number > manageableSize)
				{
					int choice = JOptionPane.showConfirmDialog(null,  "The subtree contains " + number + " leaves. \n Do you really want to see the full subtree?", "Confirm or cancel", JOptionPane.YES_NO_OPTION);
					if (choice == JOptionPane.NO_OPTION)
						reallyShow = false;
					else
						reallyShow = true;
				}
				else
					reallyShow = true;

				if (reallyShow)
				{
					// A filtered view opens its subtrees on the unfiltered forest.
					Forest g = isFiltered ? origForest : f;
					TreeView b =  new TreeView (g, new EMLGeneralNode[] {selectedNode}, treeDir, treeType);
					b.setCaller(caller);
					if (searchLeaf != null && selectedNode.hasChild(searchLeaf))
						b.searchLeaf = searchLeaf;
					b.setSelectedNodes(selectedLeaf, selectedNode);
					b.setAccnoSelectionList(accnoSelectionList);
					b.initPanel();
				}
				else
				{
					Forest g = isFiltered ? origForest : f;
					TreeView b =  new TreeView (g, new EMLGeneralNode[] {selectedNode}, defaultHeight, treeDir, treeType);
					b.setCaller(caller);
					if (searchLeaf != null && selectedNode.hasChild(searchLeaf))
						b.searchLeaf = searchLeaf;
					b.setSelectedNodes(selectedLeaf, selectedNode);
					b.setAccnoSelectionList(accnoSelectionList);
					b.initPanel();
				}
			}
			else if (entry.equals("Show restricted subtree"))
			{
				Forest g = isFiltered ? origForest : f;
				TreeView b =  new TreeView (g, new EMLGeneralNode[] {selectedNode}, defaultHeight, treeDir, treeType);
				b.setCaller(caller);
				if (searchLeaf != null && selectedNode.hasChild(searchLeaf))
					b.searchLeaf = searchLeaf;
				b.setSelectedNodes(selectedLeaf, selectedNode);
				b.setAccnoSelectionList(accnoSelectionList);
				b.initPanel();
			}
			else if (entry.equals("Show leaves beneath this node"))
			{
				new ProteinListFrame(f, selectedNode, actualX, actualY).showList();
			}
			else if (entry.equals("Mark/unmark node"))
			{
				int i = 0;
				NodeLink s = null;
				EMLInnerNode n;
				EMLGeneralNode m = null;
				// Finds the clicked box again from the stored popup point. It toggles the mark:
				// marked nodes are removed, and other nodes go through updateNodeSet.
				i = Collections.binarySearch(nodeList,new Point(actualX, actualY));

				if (i >= 0)
				{
					s = (NodeLink)nodeList.get(i);
					m = s.node;
					if (nodeSet.contains(m))
						removeFromNodeSet(s);
					else
						updateNodeSet(s);
				}
				else
				{
					i = Collections.binarySearch(pseudoLeafList, new Point(actualX,actualY));
					if (i>= 0)
					{
						m =  ((StringArea) (pseudoLeafList.get(i))).node;
					}
				}

				if (m instanceof EMLPseudoLeaf)
				{
					n = ((EMLPseudoLeaf) m).linkedNode;
				}

				// The "Deselect all" item is enabled exactly when something is marked.
				if (nodeSet.isEmpty())
				{
					((JMenuItem) printPopup.getComponent(3)).setEnabled(false);
				}
				else
				{
					((JMenuItem) printPopup.getComponent(3)).setEnabled(true);
				}
			}
			else if (entry.equals("Show all features (e.g. domains) occurring beneath this node"))
			{
				new DomainListFrame(f, new EMLGeneralNode[] {selectedNode}, thisFrame.getX(), thisFrame.getY()).showList();
			}
			else if (entry.equals("Edit node"))
			{
				int i = Collections.binarySearch(nodeList,new Point(actualX, actualY));
				if (i>=0)
				{
					EMLInnerNode n =  ((NodeLink) nodeList.get(i)).node;
					int returnValue = 0;
					JTextComponent target =  new JTextField(n.getDescription());
					returnValue =  JOptionPane.showOptionDialog (null, target, "Edit leaf description", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null , null);
					if (returnValue == JOptionPane.OK_OPTION)
					{
						String newString =  target.getText();
						n.setDescription(newString);
						view.repaint();
					}
				}
			}
			else if (entry.equals("Recolor node"))
			{
				int i = Collections.binarySearch(nodeList,new Point(actualX, actualY));
				if (i>=0)
				{
					EMLGeneralNode n =  ((NodeLink) nodeList.get(i)).node;
					Color newColor= JColorChooser.showDialog(view, "Select a color for this subtree", n.color);
					if (newColor != null)
						n.color = newColor;
					view.repaint();
				}
			}
			else if (entry.equals("Recolor (sub)tree"))
			{
				int i = Collections.binarySearch(nodeList,new Point(actualX, actualY));
				if (i >= 0)
				{
					EMLGeneralNode n =  ((NodeLink) nodeList.get(i)).node;
					Color newColor= JColorChooser.showDialog(view, "Select a color for this subtree", n.color);
					if (newColor != null)
					{
						n.recolorInducedSubtree(newColor);
						view.repaint();
					}
				}
			}
			else if (entry.equals("Flip children"))
			{
				int i = Collections.binarySearch(nodeList,new Point(actualX, actualY));
				if (i >= 0)
				{
					SimpleNode n =  ((NodeLink) nodeList.get(i)).node;
					int min = 0;
					int max =  n.children.length - 1;
					int returnValue = 0;
					RangePanel rangeSelector = new RangePanel(min, max);
					// With two children (max = 1) no dialog appears. returnValue keeps 0, which
					// equals OK_OPTION, so the range is read straight from the RangePanel.
					if (max >  1)
						returnValue =  JOptionPane.showOptionDialog (null, rangeSelector, "Specify range of elements: " + "(min = " + min + ", max = " + max + ")", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null , null);
					if (returnValue == JOptionPane.OK_OPTION)
					{
						min = rangeSelector.range[0];
						max =  rangeSelector.range[1];
					}
					else
					{
						max = 0;
					}
					// max = 0 means nothing to flip. A range whose maximum is not above its
					// minimum is refused the same way.
					if (max <= min && max !=0)
					{
						max = 0;
						JOptionPane.showMessageDialog(null, "Invalid range: The maximum value must be bigger than the minimum value.");
					}
					if (max > 0)
					{
						// Reverses children min..max in place with ceil((max − min) / 2) swaps.
						// For 0..3 that swaps (0,3) and (1,2). For 0..4 it swaps (0,4) and (1,3)
						// and leaves 2 in place.
						for (int j = 0; j< Math.ceil((float) (max - min)/2); j++)
						{
							Node m =  n.children[min + j];
							n.children[min + j] =  n.children[max - j];
							n.children[max - j] = m;
						}
						// The new child order needs a fresh layout.
						view.reinitializePanel();
						thisFrame.initPanel();
					}
				}
			}
			else if (entry.equals("Show feature (domain) connectivity"))
			{
				if (nodeSet.size() >= 2)
					createClusterView(nodeSet);
			}
			else if (entry.equals("Show all features (e.g. domains) of this leaf (e.g protein)"))
			{
				new DomainListFrame(f, new EMLGeneralNode[] {selectedLeaf}, thisFrame.getX(), thisFrame.getY()).showList();
			}
			else if (entry.equals("Show node info"))
			{
				(new NodeInfoBox(selectedNode, treeType)).display();
			}
			else if (entry.equals("Print tree in landscape view"))
			{
				landscapeMode = true;
				createPrinterJob();
			}
			else if (entry.equals("Print tree in portrait view"))
			{
				landscapeMode = false;
				createPrinterJob();
			}
		}
	}

	private class PrintPopupListener implements ActionListener
	{
		/**
		 * The listener for the top level, when clicking on an empty space
		 */

		String entry;

		public PrintPopupListener ()
		{
		}

		public void actionPerformed (ActionEvent e)
		{
			entry = e.getActionCommand();
			if (entry.equals("Search leaf"))
			{
				int returnValue = 0;
				JTextComponent target =  new JTextField();
				if (treeType.equals("SYSTERS") || treeType.equals("TRANSFAK"))
					returnValue =  JOptionPane.showOptionDialog (null, target, "Specify accesion number", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null , null);
				else
					returnValue =  JOptionPane.showOptionDialog (null, target, "Specify name", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null , null);
				if (returnValue == JOptionPane.OK_OPTION)
				{
					EMLLeafNode searchLeaf = searchNode(target.getText());
					// The local variable shadows the field, so the result is copied to the view's
					// field explicitly.
					TreeView.this.searchLeaf =  searchLeaf;
					if (searchLeaf == null)
					{
						JOptionPane.showMessageDialog(null, "The specified leaf does not exist in this tree/forest");
					}
					else
					{
						LeafNode leafStr =  searchStringInLeafList(searchLeaf);
						NodeLink n = null;

						if (leafStr == null)
						{
							//highlight the first visible node on the path from root to leaf, if there is one.
							n = getFirstVisibleNode(searchLeaf);
							if (n != null)
							{
								highlightBox =  new Rectangle((int) n.rect.getX() - 5, (int) n.rect.getY() - 5, nodeSize + 10, nodeSize + 10);
								nodeHighlightColor =  invertColor(n.node.color);
							}
						}
						else
						{
							Font f1 = new Font("SansSerif", Font.PLAIN, 12);
							FontMetrics metrics = getFontMetrics(f1);
							String labelString = searchLeaf.AccessionNumber.Idy;
							if (longView)
								labelString = labelString + " " + searchLeaf.getAnnotation();
							int lWidth =  metrics.stringWidth(labelString);
							highlightBox =  new Rectangle((int) leafStr.location.getX(), (int) leafStr.location.getY() - 8, lWidth, 10);
							nodeHighlightColor =  invertColor(searchLeaf.color);
							Rectangle servantBox = treeScrollPane.getViewport().getView().getBounds();
							Rectangle rect =  treeScrollPane.getViewport().getBounds();
							if ((0 - servantBox.getY() > leafStr.location.getY()) || (0 - servantBox.getY() + rect.getHeight() < leafStr.location.getY()))
								treeScrollPane.getViewport().setViewPosition(new Point(0, (int) (leafStr.location.getY() - rect.getHeight()/2)));
						}
					}

					view.repaint();
				}
			}
			else
				if (entry.equals("Filter tree"))
				{
					int returnValue = 0;
					FilterPanel fP = new FilterPanel(treeDir);
					if (filterText != null)
						fP.textArea.setText(filterText);
					returnValue =  JOptionPane.showOptionDialog (null, fP, "Filter dialog", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null , null);
					if (returnValue == JOptionPane.OK_OPTION)
					{
						filterText = fP.textArea.getText();
						int numberOfFields = fP.textArea.getRows();
						// The slider's 0–100 value becomes a fraction, so 75 sets a compactness of
						// 0.75 on the forest.
						double sliderDouble =  fP.slider.getValue()/100.0;
						f.compactnessValue = sliderDouble;
						FilteredTreeFromAccnos filtTree = new FilteredTreeFromAccnos();
						// The text area is split into one accession per nonempty line. The row
						// count only sets the vector's initial capacity.
						Vector accnoVector =  new Vector(splitText(filterText,numberOfFields));
						filtTree.induceFilteredTree(accnoVector, thisFrame.f);
						filtTree.tree.actualList = accnoVector;
					}
				}
				else if (entry.equals("Compute Distance"))
				{
					int returnValue = 0;
					DistancePanel dP = new DistancePanel();
					returnValue =  JOptionPane.showOptionDialog (null, dP, "Distance dialog", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null , null);
					if (returnValue == JOptionPane.OK_OPTION)
					{
						EMLLeafNode firstLeaf = searchNode(dP.field1.getText());
						EMLLeafNode secondLeaf = searchNode(dP.field2.getText());
						if (firstLeaf == null)
						{
							JOptionPane.showMessageDialog(null, dP.field1.getText() + " not found");
						}
						else if (secondLeaf == null)
						{
							JOptionPane.showMessageDialog(null, dP.field2.getText() + " not found");

						}
						else
						{
							double distance = f.distance(firstLeaf, secondLeaf);
							JOptionPane.showMessageDialog(null, "Distance between nodes: " + distance);

						}
					}
				}
				else if (entry.equals("Deselect all"))
				{
					deselectAll();
					cItem1.setEnabled(false);
					dItem4.setEnabled(false);
					((JMenuItem) printPopup.getComponent(3)).setEnabled(false);
					view.repaint();
				}
				else if ("Write leaves with features to file".equals(entry))
				{
					// Requires at least one marked node.
					if (nodeSet.size() > 0)
					{
						// An applet caller types a file name under treeDir, and an empty name or a
						// cancel writes nothing. Other callers use the shared file chooser.
						if (caller != null && caller instanceof ForestApplet)
						{
							if (treeDir.equals(""))
								initBaseDir(caller);
							String fileName =  JOptionPane.showInputDialog(null, "Write file to " + treeDir);
							if (fileName != null && !fileName.equals(""))
								FeatureHandler.writeLeavesWithFeatures(treeDir + fileName, nodeSet, PfamReader.hashtable_for_domains);
						}
						else
						{
							if (fileSaver == null)
							{
								initFileSaver();
							}
							int status = fileSaver.showSaveDialog(thisFrame);
							// Any status other than cancel goes ahead with the selected file.
							if (status != JFileChooser.CANCEL_OPTION)
							{
								FeatureHandler.writeLeavesWithFeatures(fileSaver.getSelectedFile().toString(),nodeSet, PfamReader.hashtable_for_domains);
							}
						}
					}
					else
						JOptionPane.showMessageDialog(null, "No subtrees marked");

				}

				else if ("Write subtree leaves as clusters to file".equals(entry))
				{
					// Cluster writing requires more than two marked nodes.
					if (nodeSet.size() > 2)
					{
						if (caller != null && caller instanceof ForestApplet)
						{
							if (treeDir.equals(""))
								initBaseDir(caller);
							String fileName =  JOptionPane.showInputDialog(null, "Write file to " + treeDir);
							if (fileName != null && !fileName.equals(""))
								FeatureHandler.writenodeSetsAsClusters(treeDir + fileName, nodeSet, PfamReader.hashtable_for_domains);
						}
						else
						{
							if (fileSaver == null)
							{
								initFileSaver();
							}
							int status = fileSaver.showSaveDialog(thisFrame);
							if (status != JFileChooser.CANCEL_OPTION)
							{
								FeatureHandler.writenodeSetsAsClusters(fileSaver.getSelectedFile().toString(),nodeSet, PfamReader.hashtable_for_domains);
							}
						}
					}
					else
						JOptionPane.showMessageDialog(null, "Only " + nodeSet.size() + " subtrees marked");
				}
				else if ("Read features from file".equals(entry))
				{
					if (caller != null && caller instanceof ForestApplet)
					{
						if (treeDir.equals(""))
							initBaseDir(caller);
						String fileName =  JOptionPane.showInputDialog(null, "Read feature file from " + treeDir);
						if (fileName != null && !fileName.equals(""))
						{
							File f1 = new File(treeDir + fileName);
							if (f1.exists())
							{
								int check = FeatureHandler.addFeaturesToLeaves(f1.toString(),f.hashtableForLeaves, PfamReader.hashtable_for_domains);
								// Only a file that added features to at least one leaf turns on
								// the feature menus and sets the forest's flag.
								if (check > 0)
								{
									dItem1.setEnabled(true);
									f.featuresAdded = true;
									handleMenuItems();
									JOptionPane.showMessageDialog(null, "Added features to " + check + " leaves");
								}
							}
							else
								JOptionPane.showMessageDialog(null, "File does not exist");
						}
					}
					else
					{
						JFileChooser fileSelector =  new JFileChooser();
						fileSelector.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
						fileSelector.setMultiSelectionEnabled(false);
						fileSelector.setDialogTitle("Select a leaf/feature file");
						fileSelector.setCurrentDirectory(new File(treeDir));
						int status = fileSelector.showOpenDialog(thisFrame);
						if (status != JFileChooser.CANCEL_OPTION)
						{
							File f1 = fileSelector.getSelectedFile();
							if (f1.exists())
							{
								int check = FeatureHandler.addFeaturesToLeaves(f1.toString(),f.hashtableForLeaves, PfamReader.hashtable_for_domains);
								if (check > 0)
								{
									dItem1.setEnabled(true);
									f.featuresAdded = true;
									handleMenuItems();
								}
							}
						}

					}
				}
				else if ("Write tree(s) to file".equals(entry))
				{
					if (caller != null && caller instanceof ForestApplet)
					{
						if (treeDir.equals(""))
							initBaseDir(caller);
						String fileName =  JOptionPane.showInputDialog(null, "Write file to " + treeDir);
						if (fileName != null && !fileName.equals(""))
							f.printForest(treeDir + fileName, treeType);
					}
					else
					{
						if (fileSaver == null)
						{
							initFileSaver();
						}
						int status = fileSaver.showSaveDialog(thisFrame);
						if (status != JFileChooser.CANCEL_OPTION)
						{
							String fileName =  fileSaver.getSelectedFile().toString();
							// Writes only when the extension, lower-cased, is "phylip".
							// "tree.PHYLIP" is written, and "tree.txt" is silently skipped.
							if (getFileExtension(fileName).equals("phylip"))
								f.printForest(fileName,treeType);
						}
					}

				}
				else if (entry.equals("Change Title"))
				{
					String newTitle =  JOptionPane.showInputDialog(f.forestTitle);
					if (newTitle != null)
					{
						// A cancelled dialog returns null and keeps the old title. An empty title
						// is accepted.
						f.forestTitle = newTitle;
						thisFrame.setTitle("Tree Viewer:   " + newTitle);
					}
				}
				else if (entry.equals("Print tree in landscape view"))
				{
					landscapeMode = true;
					createPrinterJob();
				}
				else if (entry.equals("Print tree in portrait view"))
				{
					landscapeMode = false;
					createPrinterJob();
				}
				else if (entry.equals("Show feature (domain) connectivity"))
				{
					if (nodeSet.size() >= 2)
						createClusterView(nodeSet);
				}
		}

		/**
		 * Splits on newline and drops empty pieces. "A\n\nB\n" gives [A, B].
		 */
		private Vector splitText(String someText, int numberOfFields)
		{
			Vector v =  new Vector(numberOfFields,1);
			int i = someText.indexOf("\n");
			String s;
			String t;
			t = someText;
			// Empty lines, such as a newline at position 0, add no entry.
			while (i >= 0)
			{
				s = t.substring(0,i);
				t = t.substring(i+1);
				if (s.length() > 0)
					v.addElement(s);
				i =  t.indexOf("\n");
			}
			if (t.length() > 0)
				v.addElement(t);
			return v;
		}
	}

	private class SimpleLeafListener implements ActionListener
	{
		/**
		 * The listener for the simple leaf popup
		 */

		String entry;
		boolean reallyShow =  true;
		int number;
		EMLInnerNode root;

		public SimpleLeafListener()
		{
		}

		public void actionPerformed (ActionEvent e)
		{
			entry = e.getActionCommand();

			// Acts on selectedLeaf, which the leaf popup set when it opened.
			if (entry.equals("Show node info"))
			{
				(new NodeInfoBox(selectedLeaf, treeType)).display();
			}

			else if (entry.equals("Recolor leaf"))
			{
				Color newColor= JColorChooser.showDialog(view, "Select a color for this subtree", selectedLeaf.color);
				if (newColor != null)
				{
					selectedLeaf.color = newColor;
					view.repaint();
				}

			}
			else if (entry.equals("Edit leaf"))
			{
				int returnValue = 0;
				JTextComponent target =  new JTextField(selectedLeaf.getAnnotation());
				returnValue =  JOptionPane.showOptionDialog (null, target, "Edit leaf description", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null , null);
				if (returnValue == JOptionPane.OK_OPTION)
				{
					String newString =  target.getText();
					selectedLeaf.setAnnotation(newString);
					view.repaint();
				}
			}
			else if (entry.equals("Show Sprot entry (browser)"))
			{
				// Only an applet caller can open the entry. It passes a search address built from
				// the leaf's accession to the applet.
				if (caller != null && caller instanceof ForestApplet)
				{
					String sprotURL =  "http://www.expasy.ch/cgi-bin/sprot-search-ac?" +  selectedLeaf.AccessionNumber.Idy;
					((ForestApplet) caller).changeLocation(sprotURL);
				}
			}
			else if (entry.equals("Show all features (e.g. domains) of this leaf (e.g protein)"))
			{
				new DomainListFrame(f, new EMLGeneralNode[] {selectedLeaf}, thisFrame.getX(), thisFrame.getY()).showList();
			}
			else if (entry.equals("Print tree in landscape view"))
			{
				landscapeMode = true;
				createPrinterJob();
			}
			else if (entry.equals("Print tree in portrait view"))
			{
				landscapeMode = false;
				createPrinterJob();
			}
		}
	}

	/**
	 * Orders boxes by column (x), and the boxes of one column from top to bottom, so that a sorted
	 * list of them can be searched for the box that contains a point.
	 */
	private static int compareBoxes(Rectangle2D.Double r, Rectangle2D.Double s)
	{
		// Boxes in different columns are ordered by x, and boxes in the same column by y.
		if (r.getX() != s.getX())
			return (r.getX() < s.getX()) ? -1 : 1;
		return Double.compare(r.getY(), s.getY());
	}

	private static int compareBoxes(Rectangle2D.Double r, Point p)
	{
		// Zero means the point lies inside the box, which is a hit for binarySearch.
		if (r.contains(p))
			return 0;
		// If the point's x falls within this box's column, the search moves along the column. For
		// a box at y 50 and a point at y 80, the result is −1, so later boxes are searched.
		if (p.getX() >= r.getX() && p.getX() < r.getMaxX())
			return (r.getY() < p.getY()) ? -1 : 1;
		// Outside the column, x alone decides the direction.
		return (r.getX() < p.getX()) ? -1 : 1;
	}

	/**
	 * A hit box tied to an inner node, plus its mark flag. It compares against another NodeLink or
	 * against a Point, which binarySearch passes in. Any other argument gives −1.
	 */
	private class NodeLink implements Comparator, Comparable
	{
		public Rectangle2D.Double rect;
		public EMLInnerNode node;
		public Point key;
		public boolean marked =  false;

		public NodeLink(Rectangle2D.Double r, EMLInnerNode n)
		{
			rect = r;
			node = n;
		}

		public NodeLink(Rectangle2D.Double r, EMLInnerNode n, Color c)
		{
			rect = r;
			node = n;
			// Writes the node's color back to the node. The callers pass the node's own color.
			n.color = c;
			// a link rebuilt by a new layout keeps its node's mark
			marked = nodeSet.contains(n);
		}

		/**
		 * Against a Point, equality means the box contains the point.
		 */
		public boolean equals(Object o)
		{
			if (o instanceof NodeLink)
			{
				if (rect.equals(((NodeLink)o).rect))
					return true;
				else
					return false;
			}
			else if (o instanceof Point)
			{
				if (rect.contains((Point)o))
					return true;
				else
					return false;
			}
			else
			{
				return false;
			}
		}

		public int compare(Object o1,Object o2)
		{
			if ((o1 instanceof NodeLink) && (o2 instanceof NodeLink))
			{
				return compareBoxes(((NodeLink)o1).rect, ((NodeLink)o2).rect);
			}
			else if ((o1 instanceof NodeLink) && (o2 instanceof Point))
			{
				return compareBoxes(((NodeLink)o1).rect, (Point)o2);
			}
			return -1;
		}

		public int compareTo(Object o)
		{
			return this.compare(this,o);
		}
	}

	/**
	 * A placeholder box for a child that the restricted layout had no room for. The node may be
	 * inner or a leaf.
	 */
	private class EmptyNodeLink implements Comparator, Comparable
	{
		public Rectangle2D.Double rect;
		public EMLGeneralNode node;
		public Point key;
		/**
		 * Defaults to the view's background color at construction time.
		 */
		public Color color =  backgroundColor;

		public EmptyNodeLink(Rectangle2D.Double r, EMLGeneralNode n)
		{
			rect = r;
			node = n;
		}

		public EmptyNodeLink(Rectangle2D.Double r, EMLGeneralNode n, Color c)
		{
			rect = r;
			node = n;
			this.color = c;
		}

		public boolean equals(Object o)
		{
			if (o instanceof EmptyNodeLink)
			{
				if (rect.equals(((EmptyNodeLink)o).rect))
					return true;
				else
					return false;
			}
			else if (o instanceof Point)
			{
				if (rect.contains((Point)o))
					return true;
				else
					return false;
			}
			else
			{
				return false;
			}
		}

		public int compare(Object o1,Object o2)
		{
			if ((o1 instanceof EmptyNodeLink) && (o2 instanceof EmptyNodeLink))
			{
				return compareBoxes(((EmptyNodeLink)o1).rect, ((EmptyNodeLink)o2).rect);
			}
			else if ((o1 instanceof EmptyNodeLink) && (o2 instanceof Point))
			{
				return compareBoxes(((EmptyNodeLink)o1).rect, (Point)o2);
			}
			return -1;
		}

		public int compareTo(Object o)
		{
			return this.compare(this,o);
		}
	}

	/**
	 * A leaf together with its label's baseline-left point on the canvas.
	 */
	private class LeafNode
	{
		public EMLLeafNode leaf;
		public Point2D.Double location;

		public LeafNode(EMLLeafNode l, Point2D.Double p)
		{
			leaf = l;
			location = p;
		}

		public LeafNode(EMLLeafNode l, Point2D.Double p, Color c)
		{
			leaf =  l;
			location = p;
			leaf.color =  c;
		}

		public void setColor(Color c)
		{
			leaf.color = c;
		}

		public Color getColor()
		{
			return leaf.color;
		}
	}


	/**
	 * The canvas. It measures fonts for the view, runs the full layout on first paint, draws the
	 * stored layout afterwards, and prints.
	 */
	private static class TreeViewPanel extends JPanel implements Printable
	{
		Font font;
		FontMetrics metrics;
		Font titleFont;
		FontMetrics titleMetrics;
		int titleWidth;
		int titleHeight;
		private final TreeView treeView;

		public TreeViewPanel (TreeView tV)
		{
			treeView = tV;
			font = new Font("SansSerif", Font.PLAIN, 12);
			metrics = getFontMetrics(font);
			titleFont = new Font("SansSerif", Font.BOLD, 18);
			titleMetrics = getFontMetrics(titleFont);
			// "(X/XX)" leaves room for the page counter that is added to the title in print.
			titleWidth = titleMetrics.stringWidth(tV.thisFrame.f.forestTitle + "(X/XX)");
			titleHeight = 25;
			// These widths are written into the view. They are read by the layout that follows.
			tV.accnoTextWidth = metrics.stringWidth("Q00000");
			tV.accnoTextHeight = metrics.getHeight();
			tV.numberWidth = metrics.stringWidth("0000000");
			tV.numberHeight = 10;
		}

		public int print (Graphics g, PageFormat pf, int pi)
				throws PrinterException
		{
			g.setFont(font);
			// The full layout prints across several pages, and the restricted layout prints on one
			// page.
			if (!treeView.restrictedHeight)
				return printScaled(g, pf, pi);
			else
				return printNonScaled(g, pf, pi);
		}

		public int printScaled (Graphics g, PageFormat pf, int pi)
				throws PrinterException
		{
			Graphics2D g2d = (Graphics2D) g;
			// Get the logical pixel size of the printer page.
			int pageWidth = (int) pf.getImageableWidth();
			// Coordinates here come from the page format, in points.
			int pageHeight = (int) pf.getImageableHeight();
			int pageX = (int) pf.getImageableX();    //X = PAGE OFFSET
			int pageY = (int) pf.getImageableY();    //Y = PAGE OFFSET
			Font f =  g2d.getFont();
			FontMetrics metrics =  getFontMetrics(f);
			// Now we perform our rendering
			int totalHeight = treeView.lineHeight * treeView.strings.size();
			// The tree is split by height into page-sized slices. For example, 200 labels are 2000
			// pixels, and a portrait page of 700 less a 25-pixel title holds 675, so
			// ceil(2000/675) = 3 pages.
			int numberOfPages = 0;
			if (treeView.landscapeMode)
			{
				// In landscape the tree's height runs along the page width.
				numberOfPages = (int) Math.ceil((double) totalHeight/(pageWidth - titleHeight));
			}
			else
			{
				numberOfPages = (int) Math.ceil((double) totalHeight/(pageHeight - titleHeight));
			}
			// if more pages needed, return NO_SUCH_PAGE

			if( pi >= numberOfPages)
			{
				return NO_SUCH_PAGE;
			}
			System.out.println("    page " + " " + (pi + 1) + "   of  " + numberOfPages);
			// move cursor to a default position on the page
			AffineTransform trans =  new AffineTransform();
			// The second factor stays 1, so heights print at screen size and the page count sets
			// how many slices there are.
			double myYScale = 1;
			double myXScale =  1;
			// In long view the annotation width is taken off the space available for the tree.
			int addX =  (treeView.longView) ? (int) treeView.maxAnnotationLength : 0;

			if (treeView.landscapeMode)
			{
				// Moves to the right edge and rotates 90°, because the matrix (0,1,−1,0) maps
				// (x,y) to (−y,x). It then shifts up by pi slices, so each page shows its own part
				// of the height.
				pageWidth -= titleHeight;
				trans.setToTranslation(pageX + pageWidth, pageY);
				g2d.transform(trans);
				trans.setTransform(0,1,-1,0,0,0);
				g2d.transform(trans);
				trans.setToTranslation(0,-(pi*pageWidth));
				g2d.transform(trans);
				// The tree's depth in tree units (maxWidth) is stretched across the page height,
				// less room for the labels.
				myYScale = (pageHeight - addX - zeroOffset - treeView.accnoTextWidth - treeView.startOffset - 30)/treeView.maxWidth;
			}
			else
			{
				pageHeight -= titleHeight;
				trans.setToTranslation(pageX, pageY);
				g2d.transform(trans);
				trans.setToTranslation(0,-(pi*pageHeight));
				g2d.transform(trans);
				myYScale = (pageWidth - addX - zeroOffset - treeView.accnoTextWidth - treeView.startOffset - 30)/treeView.maxWidth;
			}

			drawScaledTree(g2d, myYScale, myXScale);

			if (!treeView.thisFrame.f.forestTitle.equals("noName") && !treeView.thisFrame.f.forestTitle.equals(""))
			{
				if (treeView.landscapeMode)
				{
					g2d.setColor(Color.white);
					// Blanks a strip at the bottom of this page's slice so the title does not
					// overlap the tree.
					g2d.fillRect(0,(pi + 1) * pageWidth - titleHeight, pageHeight, titleHeight);
					g2d.setFont(titleFont);
					g2d.setColor(Color.black);
					g2d.drawString(treeView.thisFrame.f.forestTitle + "(" + (pi + 1) + "/"  + numberOfPages + ")",((int) pf.getImageableHeight() - titleWidth)/2, (pi + 1) * pageWidth - 5);
					g2d.setFont(font);
				}
				else
				{
					g2d.setColor(Color.white);
					g2d.fillRect(0,(pi + 1) * pageHeight, pageWidth, titleHeight);
					g2d.setFont(titleFont);
					g2d.setColor(Color.black);
					g2d.drawString(treeView.thisFrame.f.forestTitle + "(" + (pi + 1) + "/"  + numberOfPages + ")",((int) pf.getImageableWidth() - titleWidth)/2, (pi + 1) * pageHeight + titleHeight - 5);
					g2d.setFont(font);
				}
			}
			// tell the caller that this page is part of the printed document
			return PAGE_EXISTS;
		}

		// restricted trees are scaled onto a single printer page
		public int printNonScaled (Graphics g, PageFormat pf, int pi)
				throws PrinterException
		{
			// Everything goes on page 0 and any later index ends the job. The x factor fits maxX
			// across the page, and the y factor fits maxHeight into the space left above the
			// title.
			Graphics2D g2d =  (Graphics2D) g;
			// Get the logical pixel size of the printer page.
			int pageWidth = (int) pf.getImageableWidth();
			int pageHeight = (int) pf.getImageableHeight();
			int pageX = (int) pf.getImageableX();    //X = PAGE OFFSET
			int pageY = (int) pf.getImageableY();    //Y = PAGE OFFSET

			// We only print the first page, if more pages are needed, return NO_SUCH_PAGE
			if( pi >= 1)
			{
				return NO_SUCH_PAGE;
			}

			System.out.println("Printing ... ");

			AffineTransform trans =  new AffineTransform();
			double myXScale =  1;
			double myYScale =  1;
			if (treeView.landscapeMode)
			{
				trans.setToTranslation(pageX + pageWidth, pageY);
				g2d.transform(trans);
				trans.setTransform(0,1,-1,0,0,0);
				g2d.transform(trans);
				// In landscape, x runs along the page height and y along the width minus the
				// title. The first factor passed to drawScaledTree scales x and the second scales
				// y.
				myYScale = (pageHeight)/treeView.maxX;
				myXScale = (pageWidth - titleHeight)/treeView.maxHeight;
			}
			else
			{
				trans.setToTranslation(pageX, pageY);
				g2d.transform(trans);
				myYScale = (pageWidth)/treeView.maxX;
				myXScale = (pageHeight - titleHeight)/treeView.maxHeight;
			}

			drawScaledTree(g2d,myYScale,myXScale);

			if (!treeView.thisFrame.f.forestTitle.equals("noName") && !treeView.thisFrame.f.forestTitle.equals(""))
			{
				if (treeView.landscapeMode)
				{
					//then the X and the Y will be be switched
					g2d.setFont(titleFont);
					g2d.setColor(Color.black);
					g2d.drawString(treeView.thisFrame.f.forestTitle,((int) pf.getImageableHeight() - titleWidth)/2, (int) pf.getImageableWidth() - 5);
					g2d.setFont(font);
				}
				else
				{
					g2d.setFont(titleFont);
					g2d.setColor(Color.black);
					g2d.drawString(treeView.thisFrame.f.forestTitle,((int) pf.getImageableWidth() - titleWidth)/2, (int) pf.getImageableHeight() - 5);
					g2d.setFont(font);
				}
			}

			// tell the caller that this page is part of the printed document
			return PAGE_EXISTS;
		}

		public void paint (Graphics g)
		{
			Graphics2D g2d = (Graphics2D)g;
			Dimension d = getSize();
			// The background is cleared on every paint. After the layout exists it is filled out
			// to maxX2, plus the annotations in long view.
			if (!treeView.treeComputedFlag)
			{
				//1.clear the canvas ...
				g2d.clearRect(0,0,(int) d.getWidth(),(int) d.getHeight());
				//2. fill the background
				g2d.setColor(treeView.backgroundColor);
				g2d.fillRect(0,0,(int) d.getWidth(),(int) d.getHeight());
			}
			else
			{
				if (!treeView.longView)
				{
					g2d.clearRect(0,0,(int) Math.max(treeView.maxX2, (int) d.getWidth()),(int) d.getHeight());
					g2d.setColor(treeView.backgroundColor);
					// Resizes the panel from inside paint, so the panel grows with the widest
					// label.
					g2d.fillRect(0,0,(int) Math.max(treeView.maxX2, (int) d.getWidth()),(int) d.getHeight()); //this means that width is not re-scaled when losing the long annotations
					treeView.view.setSize(Math.max((int) d.getWidth(), (int) treeView.maxX2), (int) d.getHeight());
				}
				else
				{
					g2d.clearRect(0,0,(int)Math.max(treeView.maxX2 + treeView.maxAnnotationLength, (int) d.getWidth()),(int) d.getHeight());
					g2d.setColor(treeView.backgroundColor);
					g2d.fillRect(0,0,(int)Math.max(treeView.maxX2 + treeView.maxAnnotationLength, (int) d.getWidth()),(int) d.getHeight());
					treeView.view.setSize(Math.max((int) d.getWidth(), (int) (treeView.maxX2 + treeView.maxAnnotationLength)), (int) d.getHeight());
				}
			}
			// The first paint after a (re)initialization computes the layout. Later paints only
			// redraw the stored lists.
			if (!treeView.treeComputedFlag)
			{
				//3. initiate drawing the Tree
				double leftRootEdge = 0;
				// In the full layout each root gets lineHeight pixels per leaf, stacked from the
				// top.
				double rightRootEdge = 0;
				if (!treeView.restrictedHeight)
				{
					for (int i = 0; i< treeView.roots.length; i++)
					{
						if (treeView.roots[i] instanceof EMLInnerNode)
							rightRootEdge = leftRootEdge + (double) treeView.lineHeight * ((EMLInnerNode)treeView.roots[i]).NumberOfSuccessors;
						else
							rightRootEdge = leftRootEdge + treeView.lineHeight;
						// x is kept in tree units. Starting at startOffset / xScale makes the
						// multiplication by xScale land on startOffset pixels. For example, 10 /
						// 395 ≈ 0.0253.
						treeView.rootY = drawAllNodes(g2d,(treeView.startOffset/treeView.xScale) + (treeView.roots[i].length_of_incoming_edge), leftRootEdge, rightRootEdge, treeView.roots[i]);
						treeView.rootX = treeView.startOffset/treeView.xScale;
						leftRootEdge = rightRootEdge;
					}
				}
				// The arrow is offered only if some root has a parent.
				if (upIsPossible())
				{
					treeView.upLink = treeView.createArrowAt((int) treeView.rootX, (int) treeView.rootY);
					g2d.setPaint(treeView.foregroundColor);
					g2d.fill(treeView.upLink);
				}

				// Sorting is what makes the listener's binarySearch lookups work. It has to happen
				// after every list is filled.
				Collections.sort(treeView.nodeList);
				Collections.sort(treeView.stringList);
				Collections.sort(treeView.pseudoLeafList);
				if (treeView.emptyNodeList != null)
					Collections.sort(treeView.emptyNodeList);

				treeView.lines.trimToSize();
				// Set before any later paint, because drawAllNodes appends to the lists and a
				// second run would add duplicates.
				treeView.treeComputedFlag = true;
				// The restricted layout was built before this paint, so it only needs to be drawn.
				if (treeView.restrictedHeight)
				{
					treeView.leafLines.trimToSize();
					treeView.emptyLines.trimToSize();
					drawTree(g2d);
				}
			}
			else
			{
				drawTree(g2d);
			}
		}

		/**
		 * Draws one subtree of the full layout while drawing it, and records its lines, boxes,
		 * label anchors and hit boxes in pixels. It returns the node's vertical middle.
		 */
		private double drawAllNodes(Graphics2D g, double xValue, double upperBound, double lowerBound, EMLGeneralNode n)
		{
			double midOfRoot = ((lowerBound + upperBound)/2);
			double currentMidOfChild = -1;
			double cummY = upperBound;

			FontMetrics metrics = getFontMetrics(g.getFont());

			if (n instanceof EMLInnerNode)
			{
				// Pixels per leaf. For example, a 120-pixel slice over 12 leaves gives 10, so
				// children with 8 and 4 leaves get 0–80 and 80–120.
				double distance = (lowerBound - upperBound)/((EMLInnerNode)n).NumberOfSuccessors;
				g.setColor(treeView.foregroundColor);
				if (n.children != null && n.children.length != 0)
				{
					double[] yValueVector =  new double[n.children.length];

					for (int i = 0; i< n.children.length; i++)
					{
						if (n.children[i] != null)
						{
							if (n.children[i] instanceof EMLInnerNode)
							{
								// Each inner child's slice is its leaf count times distance, and a
								// leaf child gets one distance.
								int numberOfSuccessorsOfCurrentNode = ((EMLInnerNode) n.children[i]).NumberOfSuccessors;
								upperBound = cummY;
								cummY = upperBound + (distance * numberOfSuccessorsOfCurrentNode);
								lowerBound = cummY;
							}
							else if (n.children[i] instanceof EMLLeafNode)
							{
								upperBound = cummY;
								cummY = upperBound +  distance;
								lowerBound = cummY;
							}
							currentMidOfChild = drawAllNodes(g, xValue + ((EMLGeneralNode) n.children[i]).length_of_incoming_edge, upperBound, lowerBound, (EMLGeneralNode) n.children[i]);
							yValueVector[i] = currentMidOfChild;
						}
					}
					g.setColor(treeView.foregroundColor);

					// A vertical line from the first child's middle to the last child's middle, at
					// this node's scaled x.
					g.drawLine((int) (xValue * treeView.xScale), (int)yValueVector[0], (int)(xValue * treeView.xScale), (int)yValueVector[yValueVector.length -1]);
					treeView.lines.add(new Line2D.Double(xValue* treeView.xScale,yValueVector[0], xValue  * treeView.xScale, yValueVector[yValueVector.length -1]));
					// The node sits halfway between its outer children.
					midOfRoot = (yValueVector[yValueVector.length -1] - yValueVector[0]) / 2 + yValueVector[0];
					g.drawLine((int)(xValue * treeView.xScale), (int) midOfRoot, (int)((xValue - n.length_of_incoming_edge) * treeView.xScale) ,(int) midOfRoot);
					treeView.lines.add(new Line2D.Double(xValue * treeView.xScale, midOfRoot,(xValue - n.length_of_incoming_edge) * treeView.xScale ,midOfRoot));
					// The node box is centered on the junction of the vertical line and the
					// incoming edge.
					Rectangle2D.Double r =  new Rectangle2D.Double(xValue * treeView.xScale - treeView.nodeSize/2, midOfRoot - treeView.nodeSize/2.0, treeView.nodeSize, treeView.nodeSize);

					// Marked nodes are filled with the highlight color in this first drawing.
					// Later paints show marks as a red frame.
					if (treeView.nodeSet.contains(n))
						g.setColor(TreeView.highlightColor);
					else
						g.setColor(n.color);

					g.fill(r);
					g.setColor(treeView.foregroundColor);
					g.draw(r);
					treeView.nodeList.add(treeView.new NodeLink(r, (EMLInnerNode)n, n.color));
					if (treeView.showInnerAnnotation)
					{
						String innerAnnot =  ((EMLInnerNode) n).getInnerAnnotation(treeView.treeType);
						// Inner annotations are cut to at most 8 characters.
						if (innerAnnot.length() >8)
							innerAnnot = innerAnnot.substring(0,8);
						// One tree type puts the annotation right of the box. Every other type
						// puts it left, ending 5 pixels before the node's x.
						if ("SYSTERS".equals(treeView.treeType))
						{
							g.drawString(innerAnnot,(int) (xValue * treeView.xScale + treeView.nodeSize + 5), (int) (midOfRoot + treeView.nodeSize));
						}
						else
						{
							int strWidth = metrics.stringWidth(innerAnnot);
							g.drawString(innerAnnot,(int) (xValue * treeView.xScale - strWidth - 5), (int) (midOfRoot));
						}
					}
				}
			}
			else if (n instanceof EMLPseudoLeaf)
			{
				g.setColor(treeView.foregroundColor);
				g.drawLine((int) (xValue * treeView.xScale), (int)midOfRoot, (int)((xValue - n.length_of_incoming_edge) * treeView.xScale) ,(int) midOfRoot);
				g.drawString(String.valueOf(((EMLPseudoLeaf) n).realSuccessorNumber), (int) (xValue * treeView.xScale + (double) treeView.nodeSize/2), (int)(midOfRoot + (double) treeView.lineHeight/2));
				treeView.lines.add(new Line2D.Double(xValue * treeView.xScale, midOfRoot, (xValue - n.length_of_incoming_edge) * treeView.xScale, midOfRoot));
				treeView.pseudoLeafList.add(new StringArea((EMLLeafNode) n, new Rectangle2D.Double(xValue * treeView.xScale + (double)treeView.nodeSize/2, midOfRoot -  treeView.lineHeight/2, treeView.accnoTextWidth, treeView.lineHeight)));
			}
			else if (n instanceof EMLLeafNode)
			{
				g.setColor(treeView.foregroundColor);
				g.drawLine((int)(xValue * treeView.xScale + TreeView.zeroOffset), (int)midOfRoot, (int)((xValue - n.length_of_incoming_edge) * treeView.xScale) ,(int) midOfRoot);
				treeView.lines.add(new Line2D.Double(xValue * treeView.xScale + TreeView.zeroOffset, midOfRoot, (xValue - n.length_of_incoming_edge) * treeView.xScale, midOfRoot));
				String label =  ((EMLLeafNode) n).AccessionNumber.Idy;

				Color c;
				// Accessions in the selection list get tomato. Others keep their own color.
				if (treeView.accnoSelectionList.contains(label))
					c =  tomato;
				else
					c = ((EMLLeafNode) n).color;
				g.setColor(c);

				// The annotation width is measured even in short view, so that switching to long
				// view knows how much to widen the panel.
				treeView.maxX2 = Math.max(treeView.maxX2, xValue * treeView.xScale + TreeView.zeroOffset + treeView.accnoTextWidth);
				treeView.maxAnnotationLength =  Math.max(treeView.maxAnnotationLength, metrics.stringWidth(" " + ((EMLLeafNode) n).Annotation));
				if (treeView.longView)
				{
					label = label + " " +  ((EMLLeafNode) n).Annotation;
					treeView.maxAnnotationLength =  Math.max(treeView.maxAnnotationLength, metrics.stringWidth(label));
					treeView.maxX2 = Math.max(treeView.maxX2, xValue * treeView.xScale + TreeView.zeroOffset + treeView.maxAnnotationLength);
				}
				// Drawn text starts anchorLength pixels past the recorded anchor. Later repaints
				// draw at the anchor itself.
				g.drawString(label,(int) (xValue * treeView.xScale + (double)treeView.nodeSize/2 + treeView.anchorLength + TreeView.zeroOffset), (int)(midOfRoot + (double) treeView.lineHeight/2));
				treeView.strings.add(treeView.new LeafNode((EMLLeafNode) n, new Point2D.Double(xValue * treeView.xScale + (double)treeView.nodeSize/2 + TreeView.zeroOffset, midOfRoot + (double) treeView.lineHeight/2), c));
				treeView.stringList.add(new StringArea((EMLLeafNode) n, new Rectangle2D.Double(xValue * treeView.xScale + (double)treeView.nodeSize/2  + TreeView.zeroOffset, midOfRoot -  treeView.lineHeight/2, treeView.accnoTextWidth, treeView.lineHeight)));
			}
			return midOfRoot;
		}

		private int getLeafChilds(EMLInnerNode n)
		{
			int j =  0;
			for (int i = 0; i < n.children.length; i++)
			{
				if (n.children[i] instanceof EMLLeafNode)
					j++;
			}
			return j;
		}

		/**
		 * Draws the stored layout in order: up arrow, search highlight underneath, lines, labels,
		 * node boxes, hidden-subtree colors, then the pseudo leaf counts on top.
		 */
		private void drawTree (Graphics2D g2d)
		{
			if (upIsPossible())
			{
				treeView.upLink = treeView.createArrowAt((int) treeView.rootX, (int) treeView.rootY);
				g2d.setPaint(treeView.foregroundColor);
				g2d.fill(treeView.upLink);
			}

			// The search highlight is worked out lazily here, because label positions exist only
			// after layout.
			if (treeView.searchLeaf!= null && treeView.highlightBox == null)
				treeView.searchAndHighlightNode(treeView.searchLeaf);

			if (treeView.highlightBox!=null)
			{
				g2d.setColor(TreeView.nodeHighlightColor);
				g2d.fill(treeView.highlightBox);

			}
			g2d.setColor(treeView.foregroundColor);

			for (int i = 0; i < treeView.lines.size(); i++)
			{
				Line2D.Double l = (Line2D.Double)treeView.lines.get(i);
				g2d.draw(l);
			}

			for (int i = 0; i< treeView.leafLines.size(); i++)
			{
				Line2D.Double p =  (Line2D.Double) treeView.leafLines.get(i);
				g2d.draw(p);
			}
			for (int i = 0; i < treeView.emptyLines.size(); i++)
			{
				Line2D.Double l = (Line2D.Double)treeView.emptyLines.get(i);
				g2d.draw(l);
			}

			for (int i = 0; i< treeView.strings.size(); i++)
			{
				LeafNode p =  (LeafNode) treeView.strings.get(i);
				String label =  p.leaf.AccessionNumber.Idy;
				if (treeView.longView)
					label = label + " " +  p.leaf.Annotation;
				g2d.setColor(p.leaf.color);
				g2d.drawString(label,(int) p.location.getX(), (int) p.location.getY());
			}

			drawInnerNodes(g2d);

			if (treeView.restrictedHeight && treeView.showNonResolved)
			{
				showNonResolvedTrees(g2d);
			}

			if (treeView.pseudoLeafList.size()> 0)
			{
				drawPseudoLeaves(g2d);
			}
		}

		/**
		 * Redraws the stored pixel layout for print. Each x is mapped back through the screen
		 * scale: x' = (x − zeroOffset) / xScale × factorX + zeroOffset, and y' = y × factorY. For
		 * example, x = 354 with xScale 344 and factorX 200 gives about 214.
		 */
		private void drawScaledTree(Graphics2D g2d, double factorX, double factorY)
		{
			double oldXScale = treeView.xScale;
			FontMetrics metrics =  getFontMetrics(g2d.getFont());

			g2d.setColor(treeView.foregroundColor);

			for (int i = 0; i < treeView.lines.size(); i++)
			{
				Line2D.Double l = (Line2D.Double)treeView.lines.get(i);
				g2d.drawLine((int) ((((l.x1 - TreeView.zeroOffset)/oldXScale) * factorX) + TreeView.zeroOffset), (int) (l.y1 * factorY), (int) ((((l.x2 - TreeView.zeroOffset)/oldXScale)* factorX) + TreeView.zeroOffset), (int) (l.y2 * factorY));
			}

			for (int i = 0; i< treeView.strings.size(); i++)
			{

				LeafNode p =  (LeafNode) treeView.strings.get(i);
				String label =  p.leaf.AccessionNumber.Idy;
				if (treeView.longView)
					label = label + " " +  p.leaf.Annotation;
				g2d.setColor(p.leaf.color);
				g2d.drawString(label, (int) ((((p.location.getX() - TreeView.zeroOffset)/oldXScale) * factorX)  + TreeView.zeroOffset), (int) (p.location.getY() * factorY));
			}

			for (int i = 0; i < treeView.nodeList.size(); i++)
			{

				Rectangle2D.Double r =  ((NodeLink)treeView.nodeList.get(i)).rect;
				g2d.setColor(((NodeLink)treeView.nodeList.get(i)).node.color);
				// The box center is mapped the same way, then shifted back half a box.
				double distX = factorX * (r.getX() - TreeView.zeroOffset + treeView.nodeSize/2.0)/oldXScale - treeView.nodeSize/2.0 + TreeView.zeroOffset;
				g2d.fillRect((int) distX, (int) (r.getY() * factorY), treeView.nodeSize, treeView.nodeSize);
				g2d.setColor(treeView.foregroundColor);
				g2d.drawRect((int) distX, (int) (r.getY() * factorY), treeView.nodeSize, treeView.nodeSize);
				if (treeView.showInnerAnnotation)
				{
					String innerAnnot = ((NodeLink)treeView.nodeList.get(i)).node.getInnerAnnotation(treeView.treeType);
					if (innerAnnot.length() >8)
						innerAnnot = innerAnnot.substring(0,8);


					if (!innerAnnot.equals(""))
					{
						if ("SYSTERS".equals(treeView.treeType) || treeView.restrictedHeight)
						{
							g2d.drawString(innerAnnot,(int) (distX + treeView.nodeSize + 5), (int) ((r.getY() + treeView.nodeSize) * factorY));

						}
						else
						{
							if (!innerAnnot.equals(""))
								g2d.drawString(innerAnnot,(int) (distX + treeView.nodeSize + 5), (int) ((r.getY()) * factorY));
						}
					}
				}
			}

			g2d.setColor(treeView.foregroundColor);

			// Placeholder lines exist only in the restricted layout.
			if (treeView.restrictedHeight)
			{
				for (int i = 0; i< treeView.emptyLines.size(); i++)
				{
					Line2D.Double p =  (Line2D.Double) treeView.emptyLines.get(i);
					g2d.drawLine((int) ((((p.x1 - TreeView.zeroOffset)/oldXScale) * factorX) + TreeView.zeroOffset), (int) (p.y1 * factorY), (int) ((((p.x2- TreeView.zeroOffset)/oldXScale) * factorX) + TreeView.zeroOffset), (int) (p.y2 * factorY));
				}
				return;
			}
		}

		/**
		 * Draws the node boxes with their current colors, a mark frame, and optional truncated
		 * annotations on an ivory backing.
		 */
		private void drawInnerNodes(Graphics2D g2d)
		{
			FontMetrics metrics =  getFontMetrics(g2d.getFont());

			for (int i = 0; i< treeView.nodeList.size(); i++)
			{
				NodeLink p =  (NodeLink) treeView.nodeList.get(i);
				if (p.marked)
				{
					g2d.setColor(Color.red);
					// The red frame is twice the node size and centered on the box. A box at
					// (100,50) gets a 12 × 12 frame at (97,47).
					g2d.drawRect((int) (p.rect.getX() - p.rect.getWidth()/2), (int) (p.rect.getY() - p.rect.getHeight()/2), treeView.nodeSize * 2, treeView.nodeSize * 2);
				}
				g2d.setColor(p.node.color);
				g2d.fill(p.rect);

				g2d.setColor(treeView.foregroundColor);
				g2d.draw(p.rect);

				if (treeView.showInnerAnnotation)
				{
					g2d.setColor(p.node.color);
					String innerAnnot = p.node.getInnerAnnotation(treeView.treeType);
					if (innerAnnot.length() >8)
						innerAnnot = innerAnnot.substring(0,8);
					g2d.setColor(ivory);
					g2d.fillRect((int) (p.rect.getX() + treeView.nodeSize + 5), (int) (p.rect.getY()),  metrics.stringWidth(innerAnnot), treeView.nodeSize);
					g2d.setColor(p.node.color);
					if ("SYSTERS".equals(treeView.treeType) || treeView.restrictedHeight)
					{
						g2d.drawString(innerAnnot,(int) (p.rect.getX() + treeView.nodeSize + 5), (int) (p.rect.getY() + treeView.nodeSize));
					}
					else
					{
						int strWidth = metrics.stringWidth(innerAnnot);
						g2d.drawString(innerAnnot,(int) (p.rect.getX() - strWidth - 5), (int) (p.rect.getY()));

					}
				}
			}
		}

		private void drawPseudoLeaves(Graphics2D g2d)
		{
			for (int i = 0; i < treeView.pseudoLeafList.size(); i++)
			{
				StringArea s =  (StringArea) treeView.pseudoLeafList.get(i);
				g2d.setColor(Color.black);
				// Writes the number of leaves the pseudo leaf stands for, with its baseline one
				// line below the top of the hit box.
				g2d.drawString(String.valueOf(((EMLPseudoLeaf) s.node).realSuccessorNumber),(int)s.area.getX(), (int) (s.area.getY() + treeView.lineHeight));
			}
		}

		private void drawInvisibleAreas(Graphics2D g2d)
		{
			for (int i = 0; i < treeView.emptyNodeList.size(); i++)
			{
				g2d.setColor(Color.red);
				g2d.fill(((EmptyNodeLink)treeView.emptyNodeList.get(i)).rect);
			}
		}

		private void showNonResolvedTrees (Graphics2D g2d)
		{
			for (int i = 0; i < treeView.emptyNodeList.size(); i++)
			{
				g2d.setColor(getColorCode(((EmptyNodeLink)treeView.emptyNodeList.get(i)).node));
				g2d.fill(((EmptyNodeLink)treeView.emptyNodeList.get(i)).rect);
			}
		}

		private Color getColorCode(EMLGeneralNode n)
		{
			// The hue falls from 0.66 (blue in HSB) toward 0 (red) as the hidden subtree grows
			// toward the largest one. With a maximum of 40, 10 leaves give 0.495 and 40 leaves
			// give 0.
			float increase =  0.66f * ((float) ((n instanceof EMLInnerNode) ? ((EMLInnerNode) n).NumberOfSuccessors : 1)/treeView.maxNodesNotShown);
			return  new Color(Color.HSBtoRGB(0.66f - increase, 1, 1));
		}

		private double getMidOfFirstChild(EMLGeneralNode r)
		{
			double l = -1;
			if (r.children[0] instanceof EMLInnerNode)
				l = ((EMLInnerNode) r.children[0]).NumberOfSuccessors/2.0;
			else
				l = 0.5;
			return l;
		}

		private boolean upIsPossible ()
		{
			// True if any root has a parent, that is, if there is a level above to climb to.
			boolean returnValue = false;
			int i = 0;
			while (i < treeView.roots.length && !returnValue)
			{
				if (treeView.roots[i].jjtGetParent() != null)
					returnValue = true;
				i++;
			}
			return returnValue;
		}

		/**
		 * Clears the layout state and removes the scroll pane and button row from the frame.
		 * initPanel must follow, to add fresh ones and recompute.
		 */
		private void reinitializePanel()
		{
			treeView.maxNodesNotShown = 0;
			treeView.maxX = 0;
			treeView.highlightBox = null;
			treeView.searchLeaf = null;
			treeView.treeComputedFlag = false;
			// Lists are emptied because both layouts append to them and rescaleTree scales
			// whatever they contain.
			treeView.nodeList.clear();
			treeView.pseudoLeafList.clear();
			treeView.lines.removeAllElements();
			treeView.strings.removeAllElements();
			treeView.stringList.clear();
			treeView.contentPane.remove(treeView.treeScrollPane);
			treeView.contentPane.remove(treeView.buttonPane);

			// The restricted layout is recomputed right away, because paint only draws it. The
			// full layout is recomputed by the next first paint.
			if (treeView.restrictedHeight)
			{
				treeView.leafLines.removeAllElements();
				treeView.pseudoLeafList.clear();
				treeView.emptyNodeList.clear();
				treeView.emptyLines.removeAllElements();
				treeView.createNewRestrictedTree();
			}
			if (treeView.clp != null)
			{
				treeView.clp.setVisible(false);
				treeView.clp.dispose();
			}
		}
	}

	/**
	 * Finds the child by identity. Returns −1 if it is not among the parent's children.
	 */
	private int getIndex(EMLGeneralNode child, EMLInnerNode parent)
	{
		int i = 0;
		while (i < parent.children.length && child != parent.children[i])
			i++;
		if (i == parent.children.length)
			return -1;
		else
			return i;
	}

	private int whichRoot(EMLGeneralNode n)
	{
		int i = 0;
		while (i < roots.length && n != roots[i])
			i++;
		if (i == roots.length)
			return -1;
		else
			return i;
	}

	private int getTheoreticalHeight(EMLGeneralNode[] nodes)
	{
		// Starts with one spare line. Each inner node adds one line per leaf, or one line if it
		// has none, and any other node adds one line.
		int i =  lineHeight;
		for (int f = 0; f< nodes.length; f++)
		{
			if (nodes[f] instanceof EMLInnerNode)
			{
				if (((EMLInnerNode) nodes[f]).NumberOfSuccessors != 0)
				{

					i += ((EMLInnerNode) nodes[f]).NumberOfSuccessors * lineHeight;
				}
				else
					i = i + lineHeight;
			}
			else
				i += lineHeight;
		}
		return i;
	}

	private String getFileExtension (String	someString)
	{
		String ext =  "";

		int dot_pos = someString.lastIndexOf('.');
		// A dot at position 0 gives no extension, so ".phylip" returns "". The extension is
		// lower-cased, so "a.PHYLIP" returns "phylip".
		if (dot_pos > 0 && dot_pos < someString.length())
			ext =  someString.substring(dot_pos + 1).toLowerCase();
		return ext;
	}
}
