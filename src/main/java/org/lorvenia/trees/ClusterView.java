/*
 * Draws the clusters as rectangles spaced evenly around a circle, joined by a line for each domain
 * that two clusters share, with a clickable domain legend beside the diagram and a row of protein
 * lists, one per cluster, below it. initVariables must run first: it derives the domain tables,
 * the cluster colors and the legend icons from the cluster array, and initPanel then builds the
 * window only when there are at least two clusters. Each paint of the diagram goes through
 * drawView, which places the rectangles, records their corners for hit testing and rebuilds the
 * connection lines only when the drawing size changes. showFlags, ColorLookupTable and
 * domainConnections are all indexed by a domain's position in allShownDoms. Mouse listeners turn
 * clicks into cluster or legend-row indexes, and print draws the diagram, the visible part of the
 * legend and the cluster names onto one page.
 */
package org.lorvenia.trees;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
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
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;

/**
 * The frame itself is the Printable given to the printer job by PrintMenuListener.
 */
public class ClusterView extends JFrame
	implements MyColors, Printable {

    // variables for cluster color and domain color computation
    private Color[] ColorLookupTable;
    /**
     * Legend line color for a domain whose lines are switched off in showFlags.
     */
    private Color notAvailableColor = LavenderBlush3;
    /**
     * print sets this to white for the page and back to ivory on both of its return paths, so
     * painting and printing share it.
     */
    private Color backgroundColor =	ivory;

    // variables for frame and panels
    private Container contentPane;
    /**
     * Set to this in initPanel so the listeners can pass the frame to the printer job.
     */
    private ClusterView frame;	
    private ViewPanel view;
    JSplitPane topHalf;	
    JPopupMenu printPopup;  
    JPopupMenu createClusterPopup;
    JPopupMenu clusterRectanglePopup;
    PrintPopupListener printPopupListener;    
    private LegendPanel legend;       
    private ClusterLegendPanel clusterLegend;
    private JScrollPane legendScrollPane;
    /**
     * Index i holds the scroll pane around cluster i's protein JList; click highlighting, the
     * create-cluster popup and resizing all look lists up here.
     */
    private JScrollPane[] clusterPanels;

    // variables for graphics
    private float ccx=225;	// center coordinate x
    /**
     * These start values, like r, h and w below, are overwritten by drawView from the panel size
     * on every paint.
     */
    private float ccy=225;	// center coordinate y
    private int r=200;		// radius
    private int h=20;		// height of a cluster rectangle
    private int w=40;		// width of a cluster rectangle
    private int n;		// number of clusters shown
    private int maxWeights=1;	// highest connection weight between two clusters
    private int panelWidth=125;  	// width of ClusterLegendPanels
    private int panelHeight=100;	// height of ClusterLegendPanels
    private int legendWidth=150;	// width of legend panel
    private int bottomPanelWidth=640;   // width of the cluster legend
    public Cluster[] clusters;		// clusters shown
    public String[] allDoms;		// domains in at least one protein of a cluster
    private int[] indexOfShownDomainInAllDoms;				// for access of appearing-vector (which connects clusters)
    public String[] allShownDoms;	// domains shown in legend: domains appearing in more than one cluster
    private Vector[] domainAppearances;		// allDoms[i] appears (connects) the clusters which numbers are the Integer values of domainAppearances[i]
    private int numberOfDomainsToShow;		// number of domains appearing in more than one cluster
    public Vector[] domainConnections;		// domainConnections[i] contains all connection Polygons for allShownDoms[i]
    private boolean[] showFlags; 		// the flags to decide which domains to show
    public boolean allDomsFlag=false;

    /**
     * One w by h image per cluster, filled with its color; the legend labels show scaled copies,
     * and recoloring draws into these images.
     */
    private Image[] clusterImages;
    private Color[] clusterColors;
    /**
     * Selects the scheme in createClusterColors: 0 blue, 1 red, 2 green, 3 hue, 4 shades of
     * baseColor, anything else rainbow.
     */
    private int colorchoice;
    /**
     * Eight values per cluster: the x,y pairs of the rectangle's four corners in panel pixels.
     */
    private double [][] rectangleCoordinates;	// computed in placeClusters()
    private GeneralPath[] clusterAreas;
    /**
     * Starts at 0, so the first drawView always builds the connection lines.
     */
    private int oldSize=0;		// used for recalculation of connection lines when resizing windows
    /**
     * Also maps a click's y position to a legend row in DomainListener, and a scroll offset to a
     * row in print.
     */
    private int lyOffset=20;	// vertical distance of stuff in the legend
    /**
     * Set when the protein-list popup opens to the index of the list under the mouse, or -1; read
     * by ClusterContentListener.
     */
    private int selectedCluster;		// which cluster was clicked
    /**
     * Only used when colorchoice is 4; the four-argument constructor replaces it.
     */
    private Color baseColor=new Color(255,127,63);
    /**
     * Set when the popup opens over a rectangle; ClusterMenuListener recolors or lists that
     * cluster.
     */
    private int selectedRectangle=-1;    

    // variables for user interaction with TreeView
    public TreeView tv=null;	// the connected tree view


    // Constructors
    public ClusterView() {
	// Leaves every cluster field unset, so n stays 0 and initPanel builds nothing.
	super("Cluster dependencies");
    }


    public ClusterView(Cluster[] realClusters) {
	super("Cluster dependencies");
	// colorchoice 3 selects evenly spaced hues.
	initVariables(realClusters, 3);
    }


    public ClusterView(Cluster[] realClusters, int colorchoice) {
	super("Cluster dependencies");
	initVariables(realClusters, colorchoice);
    }


    public ClusterView(Cluster[] realClusters, int colorchoice, Color baseColor) {
	super("Cluster dependencies");
	// Must be set before initVariables, because createClusterColors reads baseColor for
	// colorchoice 4.
	this.baseColor=baseColor;
	initVariables(realClusters, colorchoice);
    }


    /**
     * Each step reads what the previous one built: n, then allDoms, then the appearances per
     * domain, then the shown domains and their index map. With fewer than two clusters it shows a
     * message and returns before anything is set, so n stays 0 and initPanel does nothing.
     */
    private void initVariables(Cluster[] realClusters_, int colorchoice) {
	// at least two clusters are needed
	if (realClusters_.length < 2) {
	    JOptionPane.showMessageDialog(null, "Number of Clusters must be higher than 1");
	    return;
	}

   	clusters=realClusters_;

	// initialize other variables and objects
	n=clusters.length;
	// getAllDomains loops to n, so n has to be set first.
	allDoms=getAllDomains(clusters);
	domainAppearances=getDomainAppearances();
	numberOfDomainsToShow=getNumberOfDomainsToShow(domainAppearances);
	// Also fills indexOfShownDomainInAllDoms, which computeClusterConnectionLines uses to get from
	// a shown domain back to its name in allDoms.
	allShownDoms=extractShownDomains(allDoms, domainAppearances, numberOfDomainsToShow);
	showFlags=new boolean[numberOfDomainsToShow];
	for (int i=0; i<numberOfDomainsToShow; i++) {
	    showFlags[i]=true;
	}
	// More than three shown domains get a computed rainbow with one color each; otherwise the
	// three fixed colors serve, so the table has at least one entry per shown domain in both
	// cases.
	if (numberOfDomainsToShow > 3) {
	    ColorLookupTable=createRainbowDomainColors(numberOfDomainsToShow);
	} else {
	    Color[] colors={NavyBlue, ForestGreen, DarkGoldenrod};
	    ColorLookupTable=colors;
	}
	// The entries stay null until drawView builds them on the first paint.
	domainConnections=new Vector[numberOfDomainsToShow];

	// setting class variables
 	this.colorchoice=colorchoice;	    
	// Colors must exist before the images, since createClusterImages fills each image with its
	// cluster's color.
	clusterColors=createClusterColors();
	clusterImages=createClusterImages();
	clusterPanels=new JScrollPane[n];
	rectangleCoordinates=new double[n][];
	clusterAreas=new GeneralPath[n];
    }


    /**
     * The window listener ends the JVM once the frame has been disposed.
     */
    public static void main(String[] args) {

	final ClusterView c=new ClusterView();

	c.initPanel(c.tv);
		    
	c.addWindowListener(new WindowAdapter() {
		public void windowClosed(WindowEvent we) {
		    System.exit(0);
		}
	    });	    
    }


    /**
     * The close operation disposes the frame instead of exiting.
     */
    public void initFrame() {
	contentPane=getContentPane();
	setBounds(300, 50, 640, 650);
	setSize(500, 650);
	setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
	setBackground(backgroundColor);
	setForeground(NavyBlue);
	pack();
	setVisible(true);
    }


    // overloading for connection with Treeview 
    public void initPanel(TreeView tv) {
	// Stored before the panels are built so that Change Color can recolor the connected tree view.
	this.tv=tv;
	initPanel();
    }


    /**
     * Builds a vertical split: the top half is a horizontal split of the diagram and the scrolling
     * legend, the bottom is the cluster legend. The popups are created first because the listeners
     * added below show them.
     */
    public void initPanel() {

	// the view is only shown if there are at least two clusters
	if (n > 1) {

	    frame=this;	    
	    // One instance serves the diagram and both legends, so a popup trigger on any of them is
	    // handled in one place.
	    printPopupListener =new PrintPopupListener();
	    initPrintPopupMenu();
	    initClusterRectanglePopupMenu();
	    initCreateClusterPopupMenu();

	    JSplitPane c=new JSplitPane(JSplitPane.VERTICAL_SPLIT);

	    contentPane=getContentPane();
	    contentPane.setLayout(new BorderLayout());
	    setBounds(300, 100, 640, 650);
	    setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);

	    // > upper window	    
	    topHalf=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);	
	    view=new ViewPanel();
	    ClusterViewListener clusterViewMouseListener=new ClusterViewListener();
	    // The diagram gets two mouse listeners; ClusterViewListener ignores popup triggers and
	    // PrintPopupListener reacts only to them, so each press is handled once.
	    view.addMouseListener(clusterViewMouseListener);	
	    view.setForeground(backgroundColor);
	    view.setPreferredSize(new Dimension(450, 450));
	    view.setBorder(new BevelBorder(BevelBorder.RAISED));
	    view.addMouseListener(printPopupListener);
	    topHalf.add(view);

	    legend=new LegendPanel();
	    // The legend is one lyOffset row per shown domain, at least 450 high; for example 30
	    // domains give 600, so the scroll pane scrolls.
	    int mmh=Math.max(450, allShownDoms.length*lyOffset);
	    legend.setPreferredSize(new Dimension(160, mmh));
	    legend.setBorder(new BevelBorder(BevelBorder.RAISED));
	    legend.addMouseListener(printPopupListener);
	    legend.addMouseListener(new DomainListener());
	    legendScrollPane = new JScrollPane(legend);
	    legendScrollPane.setPreferredSize(new Dimension(160, 450));

	    topHalf.add(legendScrollPane);

	    // <
	    // > lower window
	    clusterLegend=new ClusterLegendPanel();
	    // The cluster legend is filled before any paint, while w and h still hold their 40 by 20
	    // defaults.
	    clusterLegend.setPreferredSize(new Dimension(bottomPanelWidth, 150));
	    clusterLegend.setMinimumSize(new Dimension(200,50));
	    clusterLegend.setBorder(new BevelBorder(BevelBorder.RAISED));
	    clusterLegend.initClusterLegendPanel();    
	    clusterLegend.addMouseListener(printPopupListener);
	    // Stretches the protein lists to the new height whenever the bottom pane is resized.
	    clusterLegend.addComponentListener(new ClusterLegendListener());

	    c.add(topHalf);
	    c.add(clusterLegend);

	    contentPane.add(c, BorderLayout.CENTER);
	    pack();      
	    setVisible(true);

	} 
    }


    /**
     * PrintMenuListener compares the action command with this item's text, so the label and that
     * check must match.
     */
    private void initPrintPopupMenu() {

	PrintMenuListener listener=new PrintMenuListener();

	printPopup=new JPopupMenu();
	JMenuItem printItem=new JMenuItem("Print View");
	printItem.setFont(new Font("Serif", Font.BOLD, 10));
	printPopup.add(printItem);
	printItem.addActionListener(listener);
    }


    /**
     * ClusterMenuListener picks its action by these two labels.
     */
    private void initClusterRectanglePopupMenu() {

	ClusterMenuListener listener=new ClusterMenuListener();

	clusterRectanglePopup=new JPopupMenu();

	// Change color
	JMenuItem changeItem=new JMenuItem("Change Color");
	changeItem.setFont(new Font("Serif", Font.BOLD, 10));
	clusterRectanglePopup.add(changeItem);
	changeItem.addActionListener(listener);

	// Show features of cluster
	JMenuItem showItem=new JMenuItem("Show Features of Cluster");
	showItem.setFont(new Font("Serif", Font.BOLD, 10));
	clusterRectanglePopup.add(showItem);
	showItem.addActionListener(listener);
    }


    /**
     * Opened over the protein lists in the bottom pane; its one action makes a new view from the
     * selected proteins.
     */
    private void initCreateClusterPopupMenu() {

	ClusterContentListener listener=new ClusterContentListener();

	createClusterPopup=new JPopupMenu();

	// Create new cluster
	JMenuItem item=new JMenuItem("Create new Cluster View");
	item.setFont(new Font("Serif", Font.BOLD, 10));
	createClusterPopup.add(item);
	item.addActionListener(listener);
    }


    // -----------------------------------------------------
    // Methods
    // -----------------------------------------------------

    // For external treeview coloring
    public Color[] getClusterColors() {
	// Returns the field array itself, so colors changed through Change Color show up in it.
	return clusterColors;
    } 


    /**
     * Scans clusterAreas in index order and returns the first rectangle containing the point, or
     * -1 if none does or no areas exist. The point is in the coordinates of the event's component,
     * which match clusterAreas only for the diagram panel.
     */
    private int computeClusterNumber(MouseEvent e) {
   
	// returns the index of the cluster rectangle under the mouse, or -1
 	int clusterNumber = -1;
 	boolean done = false;
 	int i = -1;

	if ( (clusterAreas != null) && (clusterAreas.length > 0) ) {
	
	    while ( (done == false) &&
		    (i < clusterAreas.length-1) ) {
		// i is advanced before the test, so when the loop stops on a hit i is that cluster's
		// index.
		i++;
		if ( clusterAreas[i].contains(e.getX(), e.getY()) ) {
		    done = true; 
		}	    
	    }

	    if ( done == true ) {
		clusterNumber = i;
	    }
	
	} 

	return clusterNumber;
	      
    }


    // --------------------------------------------    
    // inner class: View Panel
    // --------------------------------------------    
    private class ViewPanel
	extends JPanel
	implements Printable {   

	/**
	 * Only page 0 exists; the graphics are moved to the page's imageable origin.
	 */
	public int print(Graphics graphics_, PageFormat pageFormat, int pageIndex)
	    throws PrinterException {

	    Graphics2D graphics=(Graphics2D) graphics_;
	    int w=(int) pageFormat.getImageableWidth();
	    int offx=(int) pageFormat.getImageableX();
	    int offy=(int) pageFormat.getImageableY();

	    if (pageIndex > 0) {
		return NO_SUCH_PAGE;
	    }

	    AffineTransform tr = new AffineTransform();
	    tr.setToTranslation(offx, offy);
	    graphics.transform(tr);

	    return PAGE_EXISTS;
	}


	/**
	 * Draws into the largest square that fits, so a 450 by 500 panel gives dimen 450 and the
	 * circle stays round.
	 */
	public void paint(Graphics graphics_) {

	    Graphics2D graphics=(Graphics2D) graphics_;
	    final Dimension size =getSize();
	    final int width =(int) size.getWidth();
	    final int height=(int) size.getHeight();
	    final int dimen=(width < height) ?width :height;
	    graphics.clearRect(0, 0, width, height);
	    drawView(graphics, dimen);
	}


	/**
	 * Sizes everything from dimen: w is dimen/11.25 and h half of that, both at least 8, and r is
	 * (dimen-50)/2. For dimen 450 this gives w 40, h 20, r 200 and a center at 225, the same as
	 * the field defaults. print calls this as well, with the page width.
	 */
	public void drawView(Graphics2D graphics, int dimen) {

	    double WFaktor=11.25;
	    double HFaktor=WFaktor*2;

	    // set up coordinates etc.
	    w=(int) Math.max(8, dimen/WFaktor);
	    h=(int) Math.max(8, dimen/HFaktor);
	    r=(dimen-50)/2;
	    ccx=((float) dimen)/2;	// center coordinate x
	    ccy=ccx;			// center coordinate y
	    graphics.setBackground(backgroundColor);
	    graphics.clearRect(0, 0, dimen, dimen);

	    graphics.setColor(Color.black);
	    graphics.drawRect(0,0, dimen-1, dimen-1);
	    graphics.setColor(NavyBlue);
	    AffineTransform tr;
	    // placeClusters leaves the graphics mirrored and translated to the center, and its n
	    // rotations add up to one full turn.
	    tr=placeClusters(graphics);
	    // Must follow placeClusters, which has just filled rectangleCoordinates.
	    computeClusterAreas();

	    // > cluster connection lines section
	    //   recompute coordinates whenever window size changes
	    if (dimen != oldSize) {
		// initializing the connections Vector
		for (int i=0; i<numberOfDomainsToShow; i++) {
		    // Fresh vectors drop the lines of the old size before computeClusterConnectionLines
		    // appends the new ones.
		    domainConnections[i]=new Vector(5,1);
		}
		// computing and sorting out the domain connecting lines
		computeClusterConnectionLines();
		oldSize=dimen;
	    }

	    // Polygon points are relative to the circle's center with y pointing up, which matches the
	    // graphics state left by placeClusters.
	    for (int i=0; i<domainConnections.length; i++) {
		// A switched-off domain keeps its polygons and is only skipped here, so switching it back
		// on needs no recomputation.
		if (showFlags[i]) {
		    graphics.setColor(ColorLookupTable[i]);
		    domainConnections[i].trimToSize();
		    for (int j=0; j<domainConnections[i].size(); j++) { 
			graphics.drawPolygon((Polygon) domainConnections[i].get(j));
		    }
		} 
	    }
	    // < cluster connection lines section

	    tr.setTransform(1, 0, 0, -1, 0, 0);
	    graphics.transform(tr);
	    tr.setToTranslation(ccx, -ccy);
	    graphics.transform(tr);
	}

    }

    
    // Computes the lines and polygons between the clusters.
    private void computeClusterConnectionLines() {

	// Visits each unordered pair i<j once and collects, in allShownDoms order, the shown domains
	// found in both clusters. A weight is the integer mean of the two occurrence counts, so 3 and
	// 4 give 3. With no shown domains there is nothing to connect.
	if ( (allShownDoms == null) ||
	     (allShownDoms.length <= 0) ) {

	    return;

	}

	// Scratch arrays sized for the worst case and reused for every pair; only the first counter
	// entries are valid.
	int[] currentCDI = new int[allShownDoms.length];
	int[] currentWeight = new int[allShownDoms.length];
	    
	for (int i = 0; i < n; i++) {
	    for (int j = i + 1; j < n; j++) {

		int counter = 0;

		for (int c = 0; c < allShownDoms.length; c++) {
		    int occurA = clusters[i].
			numberOfDomainOccurrences(allDoms[ indexOfShownDomainInAllDoms[c]]);
		    int occurB = clusters[j].
			numberOfDomainOccurrences(allDoms[ indexOfShownDomainInAllDoms[c]]);

		    if ( (occurA > 0) &&
			 (occurB > 0) ) {
			currentCDI[counter] = c;
			currentWeight[counter] = (occurA + occurB) / 2;
			if (currentWeight[counter] > maxWeights) {
			    maxWeights = currentWeight[counter];
			}
			counter++;
		    }
		}

		// A pair sharing no shown domain gets no line. The arrays are cut to counter entries
		// because connectAB draws doms.length lines.
		if (counter > 0) {		    
		    int[] cdi = new int[counter];
		    int[] weight = new int[counter];
		    for (int c = 0; c < counter; c++) {
			cdi[c] = currentCDI[c];
			weight[c] = currentWeight[c];
		    }
		    // cdi[c]: c'th Domain connecting clusters i and j
		    // weight[c]: weight of connection of c'th domain
		    connectAB(i, j, cdi, weight);
		}
	    }
	}

    }

    // --------------------------------------------    
    // inner class: legend panel
    // --------------------------------------------    
    private class LegendPanel
	extends JPanel {

	/**
	 * Neither constructor does anything beyond JPanel's.
	 */
	public LegendPanel() {
	}


	public LegendPanel(boolean flag) {
	}


	public void paint(Graphics graphics_) {

	    final Dimension size=getSize();
	    final int w=(int) size.getWidth();
	    final int height=(int) size.getHeight();

	    int h=0;

	    if ( (allShownDoms != null) &&
		 (allShownDoms.length > 0) ) {
		// The drawing area grows to fit every row, so 40 domains need 800 pixels even in a
		// 450-pixel panel.
		h=Math.max(height, allShownDoms.length*lyOffset);
	    } else {
		h=100;
	    }

	    drawLegend((Graphics2D) graphics_, w, h, 0, allShownDoms.length);
	}


	/**
	 * Draws domains start to stop-1, but places them from the top row, since j counts rows drawn
	 * while i indexes domains; print uses this to draw the scrolled-to rows at the top of the
	 * page. Each row is a line from x 10 to w/2 in the domain's color, or notAvailableColor when
	 * switched off, then the domain name.
	 */
	public void drawLegend(Graphics2D graphics, int w, int h, int start, int stop) {
      
	    graphics.setBackground(backgroundColor);
	    graphics.clearRect(0, 0, w, h);

	    graphics.setColor(Color.black);
	    graphics.drawRect(0,0, w-1, h-1);
	    graphics.setColor(NavyBlue);

	    if ( (allShownDoms == null) ||
		 (allShownDoms.length <= 0) ) {
		graphics.drawString("* No connections *", 0, 15);
		return;
	    }

	    int j=0;
	    for (int i=start; i< stop; i++, j++) {

		if (showFlags[i]) {
		    graphics.setColor(ColorLookupTable[i]);
		} else {
		    graphics.setColor(notAvailableColor);
		}
		graphics.drawLine(10, 10+j*lyOffset, w/2, 10+j*lyOffset);
		graphics.drawString(allShownDoms[i], w/2+5, 15+j*lyOffset);
	    }

	    if (ColorLookupTable.length < numberOfDomainsToShow) {
		graphics.setColor(Color.black);
		graphics.drawString("* out of Colors *", 5, 15+j*lyOffset);
	    }
      
	}

    }

    // --------------------------------------------    
    // inner class: cluster legend panel
    // --------------------------------------------    
    private class ClusterLegendPanel
	extends JScrollPane {


	/**
	 * Fills a GridBag panel with one column per cluster: row 0 holds a name label with a color
	 * icon, row 1 the protein list. ClusterMenuListener finds a label by component index, which
	 * works because the n labels are added first and in cluster order.
	 */
	public void initClusterLegendPanel() {

	    GridBagConstraints constraints=new GridBagConstraints();
	    JPanel myPanel=new JPanel();
	    myPanel.setLayout(new GridBagLayout());
	    myPanel.setBackground(backgroundColor);
	    constraints.gridx=0;
	    constraints.gridy=0;
	    constraints.gridwidth=1;
	    constraints.gridheight=1;
	    constraints.insets=new Insets (2, 2, 2, 2);

	    // set up the cluster names and colors in the first row
	    for (int i=0; i < clusters.length; i++) {
		// A cluster whose clusterName is empty is shown as "Cluster " plus its index counted from
		// 1.
		String s="";
		if ("".equals(clusters[i].clusterName)) {
		    s="Cluster " + (i+1);
		} else {
		    s=clusters[i].clusterName;
		}
		// The icon is the cluster image scaled to w/2 by h/2; at this point w and h are still 40
		// by 20, giving 20 by 10.
		JLabel label=new JLabel(s, new ImageIcon(clusterImages[i].getScaledInstance(w/2, h/2, Image.SCALE_AREA_AVERAGING)), JLabel.CENTER);
		label.setVerticalTextPosition(JLabel.CENTER);
		label.setFont(new Font("SansSerif", Font.PLAIN, 10));
		label.setPreferredSize(new Dimension(100,h));
		myPanel.add(label, constraints);
		constraints.gridx++;
	    }

	    // set up the protein lists
	    constraints.gridx=0;
	    constraints.gridy=1;
	    for (int i=0; i < clusters.length; i++) {
		// Multiple selection lets several proteins be picked for a new view through the popup.
		JList currentList = new JList();
		DefaultListModel listModel = new DefaultListModel();
		currentList.setModel(listModel);
		currentList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);		
		currentList.setVisibleRowCount(10);
		currentList.setFixedCellHeight(20);
		currentList.setFont(new Font("Serif", Font.PLAIN, 10));
		currentList.addMouseListener(new createClusterPopupListener());
		// Each row is Idy, two spaces, then the annotation, added in protein order, so a row index
		// equals the protein's index in getProteins(); ClusterContentListener relies on that.
		for (int j=0; j < clusters[i].getProteins().length; j++) {
		    // trim() drops the blank an annotation may start with, and no character of its text.
		    listModel.addElement(clusters[i].getProteins()[j].AccessionNumber.Idy + "  " +	clusters[i].getProteins()[j].Annotation.trim());
		}
		JScrollPane currentScrollPane=new JScrollPane(currentList);
		// An equal share of bottomPanelWidth after 10-pixel gaps, but never below panelWidth: 4
		// clusters give (640-50)/4 = 147, 8 clusters give 68, raised to 125.
		int px=Math.max(panelWidth, (bottomPanelWidth-10*(n+1))/n);
		currentScrollPane.setPreferredSize(new Dimension(px, panelHeight));
		currentScrollPane.setBackground(backgroundColor);
		myPanel.add(currentScrollPane, constraints);
		constraints.gridx++;
		clusterPanels[i]=currentScrollPane;
	    }

	    JViewport vp=new JViewport();
	    vp.setView(myPanel);
	    clusterLegend.setViewport(vp);

	}

    }

    // --------------------------------------------    
    // Computing and filling some critical data structures
    // --------------------------------------------    

    public AffineTransform placeClusters(Graphics2D graphics) {

	// Draws each rectangle at the top of the circle, centered on x 0 with its middle at y r, then
	// rotates the graphics by -2π/n, so cluster i lands 2πi/n clockwise from the top; with 4
	// clusters that is top, right, bottom, left. notrans repeats the mirror, translation and
	// rotations without the graphics' own transform, mapping corners to panel pixels. The returned
	// tr holds only the last rotation.
	double aw=36;    // Angle Width    
	AffineTransform tr=new AffineTransform();
	AffineTransform notrans=new AffineTransform();
	tr.setTransform(1, 0, 0, -1, 0, 0);	// Mirror
	notrans.setTransform(tr);
	graphics.transform(tr);

	tr.setToTranslation(ccx, -ccy);		// Translation
	graphics.transform(tr);
	notrans.translate(ccx, -ccy);

	Rectangle rectangle[]=new Rectangle[n];

	for (int i=0; i < n; i++) {
	    rectangle[i]=new Rectangle(-w/2, r-h/2, w, h);
	    graphics.setColor(clusterColors[i]);
	    graphics.fill(rectangle[i]);
	    graphics.setColor(NavyBlue);
	    graphics.draw(rectangle[i]);

	    // corner coordinates of the rectangle in window space
	    double[] sCoords={ -(w/2), r-h/2, w/2, r-h/2, w/2, r+h/2, -(w/2), r+h/2};
	    // The four corners of the rectangle drawn above, as x,y pairs, mapped by notrans to panel
	    // pixels.
	    double[] tCoords={0, 0, 0, 0, 0, 0, 0, 0};
	    notrans.transform(sCoords, 0, tCoords, 0, 4);	    
	    rectangleCoordinates[i]=tCoords.clone();

	    tr.setToRotation(-2*Math.PI/n);    
	    graphics.transform(tr);
	    notrans.rotate(-2*Math.PI/n);    
	}

	return tr;

    }


    /**
     * Turns each cluster's four corners into a closed path for computeClusterNumber; it reads the
     * coordinates that placeClusters has just written.
     */
    private void computeClusterAreas() {

	for (int i=0; i < n; i++) {
	    GeneralPath area=new GeneralPath(GeneralPath.WIND_NON_ZERO, 4);
	    area.moveTo((float) rectangleCoordinates[i][0], (float) rectangleCoordinates[i][1]);
	    for (int j=2; j < 8; j+=2) {
		area.lineTo((float) rectangleCoordinates[i][j], (float) rectangleCoordinates[i][j+1]);
	    }
	    area.closePath();
	    clusterAreas[i]=area;
	}

    }


    /**
     * Places an anchor where the ray at angle 2πa/n meets the inner edge of rectangle a, at radius
     * r-h/2, and does the same for b. Several lines are spread across the width w along the edge
     * direction, angle plus 90 degrees, with spacing w/(count-1): w 40 and 3 lines give offsets
     * -20, 0 and 20. Line i runs from anchor i on A to anchor count-1-i on B and is stored under
     * its domain.
     */
    public void connectAB(int a, int b, int[] doms, int[] weights) {

	// "a" and "b" are the numbers of the clusters to be connected
	// "doms" are the domains to be used as connectors, "weights" their connection weights

	int numberOfLinesAB=doms.length;

	double alphaA=2*Math.PI*a/n;
	double alphaB=2*Math.PI*b/n;
	double sinalphaA=Math.sin(alphaA);
	double cosalphaA=Math.cos(alphaA);
	double sinalphaB=Math.sin(alphaB);
	double cosalphaB=Math.cos(alphaB);
	// h/2 is integer division, so an odd h puts the anchors half a pixel inside the edge drawn by
	// placeClusters.
	double xra=sinalphaA*(r-h/2);
	double yra=cosalphaA*(r-h/2);
	double xrb=sinalphaB*(r-h/2);
	double yrb=cosalphaB*(r-h/2);      

	// anchor points are spread along the inner edge of cluster A and B

	double sin90plusAlphaA=Math.sin(alphaA+Math.PI/2);
	double cos90plusAlphaA=Math.cos(alphaA+Math.PI/2);
	double sin90plusAlphaB=Math.sin(alphaB+Math.PI/2);
	double cos90plusAlphaB=Math.cos(alphaB+Math.PI/2);

	int[]  axs=new int[numberOfLinesAB];
	int[]  ays=new int[numberOfLinesAB];
	int[]  bxs=new int[numberOfLinesAB];
	int[]  bys=new int[numberOfLinesAB];

	// A single line joins the two edge midpoints; this branch also avoids dividing by zero in the
	// spacing.
	if (numberOfLinesAB > 1) {
	    double k=((double) w)/(numberOfLinesAB-1);
	    for (int i=0; i < numberOfLinesAB; i++) {
		axs[i]=(int) (xra+(k*i-w/2.0)*sin90plusAlphaA);
		ays[i]=(int) (yra+(k*i-w/2.0)*cos90plusAlphaA);
		bxs[i]=(int) (xrb+(k*i-w/2.0)*sin90plusAlphaB);
		bys[i]=(int) (yrb+(k*i-w/2.0)*cos90plusAlphaB);
	    }	 
	} else {
	    for (int i=0; i < numberOfLinesAB; i++) {
		axs[i]=(int) xra;
		ays[i]=(int) yra;
		bxs[i]=(int) xrb;
		bys[i]=(int) yrb;
	    }	   
	}

	for (int i=0; i < numberOfLinesAB; i++) {

	    // Each line is stored as a two-point Polygon, which drawPolygon draws as one segment.
	    int[] xPoints={axs[i], bxs[numberOfLinesAB-i-1]};
	    int[] yPoints={ays[i], bys[numberOfLinesAB-i-1]};
	    int domainNumber=doms[i];

	    domainConnections[domainNumber].addElement(new Polygon(xPoints, yPoints, 2));
	}
    }


    /**
     * Collects the distinct Idy values of all domains of the first n clusters, in order of first
     * appearance; clusters whose getDomains() is null add nothing. Duplicates are found with
     * Vector.contains, that is by equals.
     */
    private String[] getAllDomains(Cluster[] realClusters) {

	Vector v=new Vector(5,5);
	String[] s=null;

	for (int i=0; i < n; i++) {

	    if (realClusters[i].getDomains() != null) {	    
		for (int j=0; j < realClusters[i].getDomains().length; j++) {
		    String domain=realClusters[i].getDomains()[j].getDomain().Idy;
		    if (!v.contains(domain)) {   
			v.add(domain);
		    }
		}
	    }
	}

	if (v != null) {
	    v.trimToSize();
	    s=new String[v.size()];
	    for (int i=0; i < v.size(); i++) {
		s[i]=(String) v.get(i);
	    }
	    return s;
	}   

	return s;

    }

    
    // carefull: not all domains must connect at least two clusters
    private Vector[] getDomainAppearances() {
	// result[i] lists, as Integer, each cluster containing allDoms[i]; a domain found several
	// times in one cluster lists that cluster once. Since allDoms comes from the same clusters,
	// every vector ends with at least one entry, but only those with two or more connect clusters.
	Vector[] result=new Vector[allDoms.length];

	// creation of all Vectors with empty content
	for (int i=0; i<allDoms.length; i++) {
	    result[i]=new Vector(5,1);
	}

	for (int cluster=0; cluster < n; cluster++) {

	    // check for null
	    if (clusters[cluster].getDomains() != null) {	    
		for (int currentDomain=0; currentDomain < clusters[cluster].getDomains().length; currentDomain++) {
		    String domain=clusters[cluster].getDomains()[currentDomain].getDomain().Idy;
		    // The lookup always finds the domain, because allDoms was built from these same
		    // clusters.
		    int domNumberInAllDoms=getIndexOfString(allDoms, domain);
		    Integer clusterNumber=new Integer(cluster);
		    // each cluster number is stored only once per domain
		    if (!result[domNumberInAllDoms].contains(clusterNumber)) {
			result[domNumberInAllDoms].addElement(clusterNumber);
		    }
		}
	    }
	}
	// trimming vectors
	for (int i=0; i<allDoms.length; i++) {
	    result[i].trimToSize();
	}
	return result;
    }


    /**
     * Returns the first index whose string equals strg, or 0 when there is none.
     */
    private int getIndexOfString(String[] strgs, String strg) {

	int index=0;
	boolean stringFoundFlag=false;

	for (int i=0; ((stringFoundFlag==false) && (i < strgs.length)); i++) {
	    if (strg.equals(strgs[i])) {
		index=i;
		stringFoundFlag=true;
	    }
	}

	return index;
    }


    /**
     * Chooses the cluster colors by colorchoice, as listed at that field; any value outside 0 to 4
     * gives the rainbow.
     */
    private Color[] createClusterColors() {
	// Basic function dealing with possible color choices from TreeView
	Color[] colorsAC;
	switch (colorchoice) {	                                       
	case 0: colorsAC=createBlueClusterColors();
	    break;                                                     
	case 1: colorsAC=createRedClusterColors();
	    break;                                                     
	case 2: colorsAC=createGreenClusterColors();
	    break;                                                     
	case 3: colorsAC=createHueClusterColors();
	    break;                                                     
	case 4: colorsAC=createShadesOfColorClusterColors(baseColor);
	    break;                                                     
	default: colorsAC=createRainbowClusterColors();   
	    break;                                                     
	}

	return colorsAC;
    }

    
    /**
     * Starts at pure blue and, while b is at least floor(step), trades step of blue for green,
     * then trades green for red. step is 255/(ceil(n/2)-1) for an odd count and 255/(n/2) for an
     * even one. For 5 clusters step is 127.5, giving (0,0,255), (0,127,127), (0,255,0),
     * (127,127,0) and (255,0,0).
     */
    private Color[] createRainbowClusterColors() {

	Color[] colorsAC=new Color[clusters.length];
	double minimum=0;
	double r=minimum; double g=minimum; double b=255;
	double step;

	if (clusters.length % 2 == 1) {	    
	    step=(255-minimum)/(Math.ceil(clusters.length/2.0)-1);
	} else {
	    step=(255-minimum)/(Math.ceil(clusters.length/2.0));
	}

	for (int i=0; i<clusters.length; i++) {
	    colorsAC[i]=new Color((int)Math.floor(r), (int)Math.floor(g), (int)Math.floor(b));

	    if (b >= Math.floor(minimum+step)) {
		b=Math.max(b-step,0);
		g=Math.min(g+step,255);
	    } else {
		g=Math.max(g-step,0);
		r=Math.min(r+step,255);
	    }
	}

	return colorsAC;
    }
    
    
    /**
     * Hues spaced 1/n apart at full saturation and brightness; 4 clusters get hues 0, 0.25, 0.5
     * and 0.75.
     */
    private Color[] createHueClusterColors() {
	Color[] colorsAC=new Color[clusters.length];
	// numbers are all intervalled into [0..1] (HSB)
	float h=0;
	float s=1;
	float b=1;
	float gap=1/((float) clusters.length);

	for (int i=0; i<clusters.length; i++) {
	    colorsAC[i]=new Color(Color.HSBtoRGB(h, s, b));
	    h+=gap;
	}
	
	return colorsAC;
    }


    // creating rainbow colors for the domains
    private Color[] createRainbowDomainColors(int n) {
	// The same stepping as the rainbow cluster colors, but blue passes to red first and then red
	// to green; the parameter n hides the field. For 4 domains step is 127.5, giving (0,0,255),
	// (127,0,127), (255,0,0) and (127,127,0).
	Color[] colorsDC=new Color[n];
	double minimum=0;
	double r=minimum; double g=minimum; double b=255;
	double step;

	if (n % 2 == 1) {	    
	    step=(255-minimum)/(Math.ceil(n/2.0)-1);
	} else {
	    step=(255-minimum)/(Math.ceil(n/2.0));
	}

	for (int i=0; i<n; i++) {
	    colorsDC[i]=new Color((int)Math.floor(r), (int)Math.floor(g), (int)Math.floor(b));

	    if (b >= Math.floor(minimum+step)) {
		b=Math.max(b-step,0);
		r=Math.min(r+step,255);
	    } else {
		r=Math.max(r-step,0);
		g=Math.min(g+step,255);
	    }
	}

        return colorsDC;
    }
    
    
    /**
     * Starts at pure red and raises green and blue by floor(250/(count-1)) per cluster; 3 clusters
     * get step 125 and (255,0,0), (255,125,125), (255,250,250). initVariables admits at least two
     * clusters, so the divisor is at least 1.
     */
    private Color[] createRedClusterColors() {

	Color[] colorsAC=new Color[clusters.length];
	int r=255; int g=0; int b=0;

	int step=(int) Math.floor(250.0/(clusters.length-1));

	for (int i=0; i<clusters.length; i++) {
	    colorsAC[i]=new Color(r, g, b);
	    g+=step;b+=step;
	}

	return colorsAC;
    }

    
    /**
     * The blue counterpart of the red scheme: red and green rise by the same step from pure blue.
     */
    private Color[] createBlueClusterColors() {

	Color[] colorsAC=new Color[clusters.length];
	int r=0; int g=0; int b=255;

	int step=(int) Math.floor(250.0/(clusters.length-1));

	for (int i=0; i<clusters.length; i++) {
	    colorsAC[i]=new Color(r, g, b);
	    r+=step;g+=step;
	}

	return colorsAC;
    }

    
    /**
     * The green counterpart: red and blue rise from pure green.
     */
    private Color[] createGreenClusterColors() {

	Color[] colorsAC=new Color[clusters.length];
	int r=0; int g=255; int b=0;

	int step=(int) Math.floor(250.0/(clusters.length-1));

	for (int i=0; i<clusters.length; i++) {
	    colorsAC[i]=new Color(r, g, b);
	    r+=step;b+=step;
	}

	return colorsAC;
    }

    
    // create n (= clusters.length) shades of baseColor
    private Color[] createShadesOfColorClusterColors(Color baseColor) {

	// Scales each channel of baseColor to step, 2·step, ... n·step percent, with step 100/(n+1),
	// so the shades run from dark to light and never reach the full color.
	Color[] colorsAC=new Color[clusters.length];

	double r=baseColor.getRed(); double g=baseColor.getGreen(); double b=baseColor.getBlue();

	// we have 100% Intensity available
	double step=100.0/(clusters.length+1);
	// For 3 clusters step is 25, so the default base (255,127,63) gives (64,32,16) at 25 percent,
	// then 50 and 75 percent.
	double currentStep=step;
	
	for (int i=0; i<clusters.length; i++) {
	    colorsAC[i]=new Color(Math.min(255,(int)Math.round(r*currentStep/100.0)),
				  Math.min(255,(int)Math.round(g*currentStep/100.0)),
				  Math.min(255,(int)Math.round(b*currentStep/100.0)));
	    currentStep+=step;
	}

	return colorsAC;
    }

    
    /**
     * Each image is a BufferedImage filled with the cluster color and outlined with a 2-pixel
     * NavyBlue stroke; ClusterMenuListener casts it back to BufferedImage to repaint it in place.
     */
    private Image[] createClusterImages() {
	Image[] images=new Image[clusters.length];
	for (int i=0; i<clusters.length; i++) {
	    BufferedImage buffImg=new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
	    Graphics2D g2d=buffImg.createGraphics();
	    g2d.setColor(clusterColors[i]);
	    g2d.fillRect(0, 0, w, h);
	    g2d.setColor(NavyBlue);
	    g2d.setStroke(new BasicStroke(2.0f));
	    g2d.drawRect(0, 0, w, h);
	    images[i]=buffImg;
	}
       
	return images;
    }

    
    // counts the domains appearing in more than one cluster
    public int getNumberOfDomainsToShow(Vector[] appearances) {

	// Counts the domains found in more than one cluster, skipping null entries;
	// extractShownDomains must apply the same test because it sizes its arrays with this count.
	int appearingDomains=0;

	for (int i=0; i<appearances.length; i++) {
	    if ( (appearances[i] != null) &&
		 (appearances[i].size() > 1) ) {
		appearingDomains++;
	    }
	}

	return appearingDomains;

    }

    
    /**
     * Keeps allDoms order and applies the same test as getNumberOfDomainsToShow, so exactly dnts
     * slots of result and of the index map are filled.
     */
    private String[] extractShownDomains(String[] alldomains, Vector[] appearances, int dnts) {	// dnts: Domains Number To Show
   
	indexOfShownDomainInAllDoms=new int[dnts];
	int nextIndex=0;
	String[] result=new String[dnts];   
    
	for (int i=0; i<alldomains.length; i++) {
	    if ( (appearances[i] != null) &&
		 (appearances[i].size() > 1) ) {
		result[nextIndex]=alldomains[i];
		indexOfShownDomainInAllDoms[nextIndex]=i;
		nextIndex++;
	    }
	}

	return result;

    }


    /**
     * Prints each domain index followed by the cluster numbers it appears in.
     */
    private void test(Vector[] allappearances) {

	for (int i=0; i<allappearances.length; i++) {   
	    System.out.println("i: " + i );
	    if (allappearances[i] != null) {	    
		for (int j=0; j<allappearances[i].size(); j++) {
		    System.out.println("   " + ( (Integer) allappearances[i].get(j) ).intValue());
		}
	    }
	}

    }


    // --------------------------------------------
    // INNER CLASSES (listeners)
    // --------------------------------------------

    private class ClusterViewListener
	extends MouseAdapter {


	/**
	 * clusterNumber survives from press to release, so the release clears the highlight of the
	 * cluster that was pressed; the other fields are only scratch values for scrolling.
	 */
	int clusterNumber;
	Rectangle viewBorder;
	double offsetX;
	
	int clusterPosX;
	int leftmostViewableX;
	int viewableWidth;


	private ClusterViewListener() {	    
	    super();
	    clusterNumber=-1;
	}


	/**
	 * A plain press on a rectangle scrolls the bottom pane so that the cluster's list is in view
	 * and highlights it.
	 */
	public void mousePressed(MouseEvent event) {

	    if (!event.isPopupTrigger()) {
		clusterNumber = computeClusterNumber(event);
		
		if (clusterNumber >= 0) {

		    clusterPosX=(int) clusterPanels[clusterNumber].getBounds().getX();
		    leftmostViewableX=(int) clusterLegend.getViewport().getViewRect().getX();
		    viewableWidth=(int) clusterLegend.getViewport().getViewRect().getWidth();

		    // If the panel's right end, taken as x plus panelWidth, lies past the viewport, it is
		    // scrolled to end at the right edge; if the panel starts left of the viewport, it is
		    // scrolled to start there. For a viewport at x 0, 400 wide, and a panel at 500 the new
		    // x is 500+125-400 = 225.
		    if ( (clusterPosX+panelWidth) > (leftmostViewableX+viewableWidth) ) {
			clusterLegend.getViewport().setViewPosition(new Point (clusterPosX+panelWidth-viewableWidth,0));
		    } else if (clusterPosX < leftmostViewableX) {
			clusterLegend.getViewport().setViewPosition(new Point (clusterPosX ,0));
		    }

		    showCluster(clusterNumber);
		}
	    }
	}


	/**
	 * Popup triggers are left to PrintPopupListener, so only a plain release clears the highlight.
	 */
	public void mouseReleased(MouseEvent event) {

	    if (!event.isPopupTrigger()) {
		if (clusterNumber >= 0) {
		    unshowCluster(clusterNumber);
		}
	    }
	}


	/**
	 * The view of the scroll pane is the cluster's JList.
	 */
	private void showCluster(int clusterNumber) {
	    clusterPanels[clusterNumber].getViewport().getView().setBackground(LightSkyBlue4);
	}


	private void unshowCluster(int clusterNumber) {
	    clusterPanels[clusterNumber].getViewport().getView().setBackground(Color.white);
	}

    }

    // --------------------------------------------
    // inner class: popup trigger on the panels
    // --------------------------------------------

    // Shows the print popup, or the cluster popup over a cluster rectangle
    private class PrintPopupListener
	extends MouseAdapter {

	/**
	 * Both press and release are checked because the popup trigger comes with different events on
	 * different platforms.
	 */
	public void mousePressed(MouseEvent event) {
	    showPrintPopup(event);
	}


	public void mouseReleased(MouseEvent event) {
	    showPrintPopup(event);
	}


	private void showPrintPopup(MouseEvent event) {

	    if (event.isPopupTrigger()) {

		// Cluster rectangles are only in the diagram; the legends get the print popup.
		int currentCluster = (event.getComponent() == view) ? computeClusterNumber(event) : -1;

		// No rectangle under the mouse, or a legend panel: the print menu opens.
		if ( currentCluster < 0 ) {
		    printPopup.
			show(event.getComponent(), event.getX(), event.getY());
		} else {
		    // Remembered for ClusterMenuListener, which acts after the popup closes.
		    selectedRectangle = currentCluster;
		    clusterRectanglePopup.
			show(event.getComponent(), event.getX(), event.getY());
		}

	    }

	}

    }

    // --------------------------------------------
    // inner class: listener for Popup menus
    // --------------------------------------------
    private class PrintMenuListener
	implements ActionListener {

	String entry;

	public PrintMenuListener() {
	    super();
	}

	/**
	 * Shows the page dialog, then prints only if the print dialog is confirmed; exceptions thrown
	 * while printing are printed to the error stream.
	 */
	public void actionPerformed(ActionEvent event) {

	    entry=event.getActionCommand();

	    if (entry.equals("Print View")) {
		PrinterJob printJob=PrinterJob.getPrinterJob();
		PageFormat defaultFormat=printJob.defaultPage();
		PageFormat pageform=printJob.pageDialog(defaultFormat);
		PageFormat validForm=printJob.validatePage(pageform);
		// The frame, not a single panel, is printed, so its print method lays out the whole page.
		printJob.setPrintable(frame);

		if (printJob.printDialog()) {
		    try {
			printJob.print();
			System.out.println("printing....");
		    } catch (Exception ex) {
			ex.printStackTrace();
		    }		      
		}
	    }
	}

    }
  
    // --------------------------------------------
    // inner classes: listener for popup menus
    // --------------------------------------------
    private class ClusterMenuListener
	implements ActionListener {

	String entry;

	public ClusterMenuListener() {
	    super();
	}

	public void actionPerformed(ActionEvent event) {

	    entry=event.getActionCommand();

	    if (entry.equals("Change Color")) {
		// The chooser starts from the current color and returns null on cancel, which leaves
		// everything unchanged.
		Color myColor=JColorChooser.showDialog(view, "Select a color for this cluster", clusterColors[selectedRectangle]);
		if (myColor == null) {
		    return;
		}
		clusterColors[selectedRectangle] = myColor;
		view.repaint();	    

		// updating the cluster legend
		Graphics2D g2d = ( (BufferedImage) clusterImages[selectedRectangle]).createGraphics();
		// Redraws the cluster's image in place so that the new icon below shows the new color.
		g2d.setColor(myColor);
		g2d.fillRect(0, 0, w, h);
		g2d.setColor(NavyBlue);
		g2d.setStroke(new BasicStroke(2.0f));
		g2d.drawRect(0, 0, w, h);
		JViewport viewport=clusterLegend.getViewport();
		// The label sits at the same index as its cluster, because the labels fill the first slots
		// of the grid panel.
		JLabel lb=(JLabel) ( (Container) viewport.getView() ).getComponent(selectedRectangle);
		lb.setIcon(new ImageIcon(clusterImages[selectedRectangle].getScaledInstance(w/2, h/2, Image.SCALE_AREA_AVERAGING))); 
		lb.repaint();

		// The connected tree view is recolored only when one was passed to initPanel.
		if (tv != null) {
		    tv.recolorSubtreeInNodeSet(selectedRectangle, myColor);
		}

	    } else {

		if (entry.equals("Show Features of Cluster")) {
		    // Opens a list of the cluster's proteins at the frame's position.
		    new DomainListFrame(null, clusters[selectedRectangle].getProteins(), getX(), getY()).showListNow();
		}

	    }
	}

    }


    /**
     * Makes a new view in which each selected protein is a cluster of its own, colored in shades
     * of the source cluster's color, colorchoice 4. Selecting 3 proteins gives 3 one-protein
     * clusters; at least two must be selected.
     */
    private class ClusterContentListener
	implements ActionListener {

	String entry;

	public ClusterContentListener() {
	    super();
	}

	public void actionPerformed(ActionEvent event) {

	    entry=event.getActionCommand();

	    if (entry.equals("Create new Cluster View")) {

		int currentCluster=selectedCluster;		

		if (currentCluster >= 0) {		
		    JList currentList = (JList) clusterPanels[currentCluster].getViewport().getView();
		    int[] selected = currentList.getSelectedIndices();

		    // Fewer than two selected proteins only produce a message, matching the two-cluster
		    // minimum in initVariables.
		    if (selected.length > 1) {
			Cluster[] newClusters = new Cluster[selected.length];

			for (int i = 0; i < selected.length; i++) {
			    // selected[i] is a list row, which equals the protein's index because the rows
			    // were added in protein order.
			    newClusters[i] = new Cluster( new EMLLeafNode[] {clusters[currentCluster].getProteins()[selected[i]] } );
			}

			// The new view is independent: it has no tree view, so its color changes reach no
			// tree.
			ClusterView newClusterView = new ClusterView(newClusters, 4, clusterColors[currentCluster]);
			newClusterView.initPanel();

		    } else if (selected.length == 0) {
			JOptionPane.showMessageDialog(null, "First select proteins to form a new cluster");
		    } else {
			JOptionPane.showMessageDialog(null, "Number of clusters (i.e. selected proteins) must be higher than 1");
		    }
		}

	    }

	}

    }

    // --------------------------------------------
    // inner classes: user modifies display of the domains via mouse events
    // --------------------------------------------

    private class DomainListener
	extends MouseAdapter {

	/**
	 * A press on a legend row switches that domain's lines on or off.
	 */
	public void mousePressed(MouseEvent event) {
	    blendDomain(event);
	}

	private void blendDomain(MouseEvent event) {
	    if (!event.isPopupTrigger()) {
		int yc=event.getY();
		// Row index is y divided by lyOffset, so y 47 gives row 2; clicks below the last row are
		// ignored.
		int index=yc/lyOffset;
		if (index < allShownDoms.length) {
		    showFlags[index]=!showFlags[index];
		    view.repaint();
		    legend.repaint();
		}
	    }
	}

    }


    // Popup menu to create new ClusterView containing only specified proteins
    private class createClusterPopupListener
	extends MouseAdapter {

	// The popup trigger comes on press on some platforms and on release on others.
	public void mousePressed(MouseEvent event) {
	    showCreateClusterPopup(event);
	}

	public void mouseReleased(MouseEvent event) {
	    showCreateClusterPopup(event);
	}

	private void showCreateClusterPopup(MouseEvent event) {
	    if (event.isPopupTrigger()) {
		// Stored before the popup opens so ClusterContentListener knows which list's selection to
		// use.
		selectedCluster=getClusterIndex(event.getComponent());
		createClusterPopup.show(event.getComponent(), event.getX(), event.getY());
	    }
	}

	/**
	 * Compares the clicked component with each list in clusterPanels and returns its index, or -1
	 * if it matches none.
	 */
	private int getClusterIndex(Component component) {

	    int clusterIndex=-1;
	    boolean done=false;

	    for (int i=0; ((done == false) && (i < clusterPanels.length)); i++) {
		if (component == clusterPanels[i].getViewport().getView()) {
		    done=true;
		    clusterIndex=i;
		}
	    }

	    return clusterIndex;

	}

    }


    // Printable interface for ClusterView output
    public int print(Graphics graphics_, PageFormat format, int page)
	throws PrinterException {

	// White is used while printing and ivory is restored on both return paths, so the screen keeps
	// its background.
	backgroundColor=Color.white;

	Graphics2D graphics=(Graphics2D) graphics_;
	int widthS=(int) format.getImageableWidth();
	int widthD=widthS-legendWidth;
	int heightD=(int) format.getImageableHeight();
	int offx=(int) format.getImageableX();
	int offy=(int) format.getImageableY();
	FontMetrics fm=this.getFontMetrics(graphics.getFont());
	int dist=5;
	// The space kept for one name entry; a row of names wraps once cx reaches widthS minus this.
	int width=fm.stringWidth("Cluster 10")+w/2+dist;

	if (page > 0) {
	    backgroundColor=ivory;
	    return NO_SUCH_PAGE;
	}

	// The diagram is a widthD square, the imageable width minus legendWidth, drawn at the
	// imageable origin. drawView ends with the origin shifted right by widthD, since mirror,
	// translate, mirror and translate sum to twice ccx, so the legend below lands beside the
	// diagram.
	AffineTransform tr = new AffineTransform();
	tr.setToTranslation(offx, offy);
	graphics.transform(tr);

	view.drawView(graphics, widthD);

	// > legend section
	int scFrom=(int) Math.round(legendScrollPane.getViewport().getViewRect().getY()/lyOffset);
	// scFrom is the first row visible in the legend's scroll pane, for example scroll y 200 gives
	// row 10; the row count fills widthD pixels, 20 rows for 400, cut at the last domain. The
	// legend is then drawn widthD high to match the diagram.
	int scTo=Math.min(allShownDoms.length, scFrom+(int) Math.round((double) widthD/lyOffset));
	// < legend section
	legend.drawLegend(graphics, legendWidth, widthD, scFrom, scTo);

	// > cluster names & colors section
	tr.setToTranslation(-widthD, widthD+30);
	// Moves the origin from beside the diagram to 30 pixels below its left corner.
	graphics.transform(tr);

	int defaultdist=125;
	int defaultheight=20;
	int cx=0;
	int cy=0;

	// Names go left to right, 125 pixels apart, wrapping into 20-pixel rows; once cy passes
	// heightD-20 the remaining clusters are left out.
	for (int i=0; i < n; i++) {
	    if (cy <= heightD-defaultheight) {

		if (cx >= widthS-width) {
		    cx=0;
		    cy=cy+defaultheight;
		}

		// A w/2 by h/2 swatch whose bottom edge sits on the text baseline cy.
		Rectangle rectangle=new Rectangle(cx, cy-h/2, w/2, h/2);
		graphics.setColor(clusterColors[i]);
		graphics.fill(rectangle);
		graphics.setColor(NavyBlue);
		graphics.draw(rectangle);

		String s="";

		if ("".equals(clusters[i].clusterName)) {	
		    s="Cluster " + (i+1);	    
		} else {	    
		    s=clusters[i].clusterName;	
		}

		graphics.drawString(s, cx + w/2 + dist, cy);	
		cx=cx+defaultdist;
	    }
	}
	// < cluster names & colors section

	backgroundColor=ivory;
	// Reports page 0 as printed; later pages returned NO_SUCH_PAGE above.
	return PAGE_EXISTS;
    }


    // --------------------------------------------    
    // inner class: cluster legend panel listener
    // --------------------------------------------    
    private class ClusterLegendListener
	extends ComponentAdapter {

	/**
	 * Gives each protein pane the viewport height minus 50, with the same width rule as
	 * initClusterLegendPanel; the viewport is hidden while the sizes change and shown again after
	 * revalidate.
	 */
	public void componentResized(ComponentEvent e) {

	    int height=clusterLegend.getViewport().getHeight();
	    clusterLegend.getViewport().setVisible(false);

	    for (int i=0; i < n; i++) {
		int px=Math.max(panelWidth, (bottomPanelWidth-10*(n+1))/n);
		clusterPanels[i].setPreferredSize(new Dimension(px, height-50));
		clusterPanels[i].revalidate();
	    }

	    clusterLegend.getViewport().revalidate();
	    clusterLegend.getViewport().setVisible(true);
	}
    }

    // --------------------------------------------    
    // delivers all cluster objects in realClusters which have not length 0
    // --------------------------------------------    
    public Cluster[] extractRealClusters(Cluster[] clusters) {

	// Keeps, in order, only clusters whose protein array is non-null and non-empty, prints their
	// count, and returns them in a new array, empty if none qualify; the parameter hides the
	// field, so no instance state is read.
	Vector v=new Vector(clusters.length, 0);

	for (int i=0; i<clusters.length; i++) {
	    EMLLeafNode[] cleafs=clusters[i].getProteins();
	    if ( (cleafs != null) &&
		 (cleafs.length > 0) ) {
		v.add(clusters[i]);
	    }
	}

	v.trimToSize();
	System.out.println(v.size());

	if (v.size() > 0) {      
	    Object[] os=v.toArray();
	    Cluster[] clus=new Cluster[os.length];

	    for (int i=0; i<os.length; i++) {
		clus[i]=(Cluster) os[i];
	    }

	    return clus;

	} else {
	    Cluster[] clus=new Cluster[0];
	    return clus;
	}

    }

}
