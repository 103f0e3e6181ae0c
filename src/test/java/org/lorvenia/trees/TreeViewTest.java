/*
 * Drives TreeView windows opened from the applet on sample tree files, using clicks, popup
 * choices, dialog answers and check boxes, then checks the resulting nodes, private fields and
 * pixels. Helpers read private state by name with Gui.get and find a node's box or a leaf's label
 * on screen, and Swing actions run through Gui.onEdt. Dialog answers are registered with
 * Gui.answer before the action that opens the dialog, and Gui.shown returns the text that dialog
 * displayed. After actions that change the layout, the tests wait on treeComputedFlag before
 * reading any positions.
 */
package org.lorvenia.trees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The TreeView window's mouse actions, popups and check boxes, on trees the applet opened. */
public class TreeViewTest {

    /**
     * Started before each test; Gui.showTree opens trees from it.
     */
    private ForestApplet applet;

    @Before
    public void start() throws Exception {
        applet = Gui.startApplet();
    }

    @After
    public void close() throws Exception {
        // Closing all windows keeps Gui.frame in later tests from finding a TreeView left over
        // from this one.
        Gui.closeAll();
    }

    static Forest forest(TreeView tv) {
        return (Forest) Gui.get(tv, "f");
    }

    /**
     * The roots currently laid out. After a collapse a root may be an EMLPseudoLeaf, hence the
     * general node type.
     */
    static EMLGeneralNode[] roots(TreeView tv) {
        return (EMLGeneralNode[]) Gui.get(tv, "roots");
    }

    /**
     * Inner nodes are keyed by path: 'x0' is the first root, 'x1' the second, and 'x0x1' the
     * second child of x0.
     */
    static EMLInnerNode inner(TreeView tv, String key) {
        return (EMLInnerNode) forest(tv).hashtableForInnerNodes.get(key);
    }

    static EMLLeafNode leaf(TreeView tv, String accession) {
        return (EMLLeafNode) forest(tv).hashtableForLeaves.get(new Identification(accession));
    }

    /** right-clicks the node's box and chooses the item */
    static void onNode(TreeView tv, EMLInnerNode n, String item) throws Exception {
        // The box position is read first, and only the click runs on the event thread.
        Point p = Gui.box(tv, n);
        Gui.onEdt(() -> Gui.choose(Gui.view(tv), p.x, p.y, item));
    }

    static void onLeaf(TreeView tv, EMLLeafNode l, String item) throws Exception {
        Point p = Gui.label(tv, l);
        Gui.onEdt(() -> Gui.choose(Gui.view(tv), p.x, p.y, item));
    }

    /** right-clicks the background (below the tree) and chooses the item */
    static void onBackground(TreeView tv, String item) throws Exception {
        Gui.onEdt(() -> Gui.choose(Gui.view(tv), 3, Gui.view(tv).getHeight() - 3, item));
    }

    /**
     * The double click lays the tree out again; waiting for treeComputedFlag keeps later box and
     * label lookups from reading old positions.
     */
    static void doubleClick(TreeView tv, Point p) throws Exception {
        Gui.onEdt(() -> Gui.click(Gui.view(tv), p.x, p.y, 2));
        Gui.waitFor(() -> tv.treeComputedFlag);
    }

    @Test
    public void doubleClickCollapsesASubtreeAndExpandsItAgain() throws Exception {
        TreeView tv = Gui.showTree(applet, "homeo-domain-tree.phylip", "show whole tree");
        EMLInnerNode root = inner(tv, "x0"), node = inner(tv, "x0x1");
        // Taken before the collapse, while P31249 is still drawn under x0x1.
        Point hiddenLabel = Gui.label(tv, leaf(tv, "P31249"));
        doubleClick(tv, Gui.box(tv, node));
        // The collapse puts an EMLPseudoLeaf linked to x0x1 in its place, holding its 2 leaves.
        // The root's count drops from 5 to 4 because the two leaves now count as one pseudo-leaf.
        EMLPseudoLeaf pseudo = (EMLPseudoLeaf) root.jjtGetChild(1);
        assertSame(node, pseudo.linkedNode);
        assertEquals(2, pseudo.realSuccessorNumber);
        assertEquals(4, root.NumberOfSuccessors);
        // The old label spot now hits no leaf, so the background popup with 'Search leaf' opens
        // instead.
        JPopupMenu popup = Gui.onEdt(() -> Gui.rightClick(Gui.view(tv), hiddenLabel.x, hiddenLabel.y));
        Gui.button(popup, "Search leaf");

        // Double-clicking the pseudo-leaf's label restores x0x1 and the count of 5.
        doubleClick(tv, Gui.label(tv, pseudo));
        assertSame(node, root.jjtGetChild(1));
        assertEquals(5, root.NumberOfSuccessors);
    }

    @Test
    public void aCollapsedRootShowsAsItsPseudoLeafInEitherView() throws Exception {
        TreeView whole = Gui.showTree(applet, "puzzle.phylip", "show whole tree");
        Point root = Gui.box(whole, (EMLInnerNode) roots(whole)[0]);
        // The collapse and the paint run in one event-thread task, so the grabbed pixels show the
        // first paint after the collapse. Validate brings the layout up to date first, and a navy
        // blue pixel marks the pseudo-leaf.
        int[] firstPaint = Gui.onEdt(() -> {
            Gui.click(Gui.view(whole), root.x, root.y, 2);
            whole.validate();
            return Gui.pixels(((JScrollPane) Gui.get(whole, "treeScrollPane")).getViewport());
        });
        assertTrue("the pseudo-leaf is drawn", Arrays.stream(firstPaint).anyMatch(c -> c == MyColors.NavyBlue.getRGB()));

        TreeView tv = Gui.showTree(applet, "sigma-induced-tree.phylip", "show whole tree");
        EMLInnerNode sporulation = inner(tv, "x0x1");
        // The restricted window shares the same node object, so collapsing its root leaves an
        // EMLPseudoLeaf as roots[0].
        onNode(tv, sporulation, "Show restricted subtree");
        TreeView restricted = Gui.frame(TreeView.class);
        Gui.waitFor(() -> restricted.treeComputedFlag);
        doubleClick(restricted, Gui.box(restricted, sporulation));
        EMLPseudoLeaf pseudo = (EMLPseudoLeaf) roots(restricted)[0];
        Point p = Gui.label(restricted, pseudo);
        // The label holding the count must start inside the view. Double-clicking it brings the
        // node back as root, and the last lookup checks that its box is drawn again.
        assertTrue("the count is in the window", p.x < Gui.view(restricted).getWidth());
        doubleClick(restricted, p);
        assertSame(sporulation, roots(restricted)[0]);
        Gui.box(restricted, sporulation);
    }

    @Test
    public void restrictedViewDrawsCollapsedSubtreesWithTheirEdgeAndTellsTheirInfoFromHiddenBoxes() throws Exception {
        TreeView tv = Gui.showTree(applet, "sigma-induced-tree.phylip", "show restricted tree");
        EMLInnerNode stress = inner(tv, "x0x0");
        doubleClick(tv, Gui.box(tv, stress));
        EMLPseudoLeaf pseudo = (EMLPseudoLeaf) inner(tv, "x0").jjtGetChild(0);
        Point p = Gui.label(tv, pseudo);
        boolean reachesBack = false;
        // Of the leaf lines at the pseudo-leaf's height, the last one decides. It must run more
        // than zeroOffset + 1 pixels leftward from x1, so that it reaches back to the parent.
        for (Object o : (List<?>) Gui.get(tv, "leafLines")) {
            Line2D.Double l = (Line2D.Double) o;
            if (Math.abs(l.y1 - p.y) < 1)
                reachesBack = l.x1 - l.x2 > TreeView.zeroOffset + 1;
        }
        assertTrue("the pseudo-leaf's line reaches back to its parent", reachesBack);

        // maxHeight is the window height less 100, so 150 gives 50. At that height the pseudo-leaf
        // shows only as a hidden box in emptyNodeList, and its rect still takes the popup.
        Gui.onEdt(() -> tv.setSize(tv.getWidth(), 150));
        Gui.waitFor(() -> (Double) Gui.get(tv, "maxHeight") == 50 && tv.treeComputedFlag);
        Shape hidden = null;
        for (Object link : (List<?>) Gui.get(tv, "emptyNodeList"))
            if (Gui.get(link, "node") == pseudo)
                hidden = (Shape) Gui.get(link, "rect");
        Point h = Gui.middle(hidden.getBounds2D());
        // The OK answer is set up before the choice, so it can close the info dialog that the
        // choice opens.
        CompletableFuture<String> info = Gui.answer("OK");
        Gui.onEdt(() -> Gui.choose(Gui.view(tv), h.x, h.y, "Show node info"));
        String shown = Gui.shown(info);
        assertTrue(shown, shown.contains("Description:  general stress\n No. of Leaves: 2"));
    }

    @Test
    public void theUpArrowOfASubtreeWindowOpensTheParentTree() throws Exception {
        TreeView tv = Gui.showTree(applet, "homeo-domain-tree.phylip", "show whole tree");
        EMLInnerNode node = inner(tv, "x0x0");
        // A full subtree window is rooted at the same node, with restrictedHeight off.
        onNode(tv, node, "Show full subtree");
        TreeView sub = Gui.frame(TreeView.class);
        Gui.waitFor(() -> sub.treeComputedFlag);
        assertSame(node, roots(sub)[0]);
        assertFalse((Boolean) Gui.get(sub, "restrictedHeight"));

        // upLink is the arrow a subtree window draws. Double-clicking 2 pixels right of its middle
        // must open exactly one window, rooted at x0.
        Shape arrow = (Shape) Gui.get(sub, "upLink");
        Point a = Gui.middle(arrow.getBounds2D());
        int windows = Gui.frames(TreeView.class).size();
        Gui.onEdt(() -> Gui.click(Gui.view(sub), a.x + 2, a.y, 2));
        TreeView parent = Gui.frame(TreeView.class);
        assertTrue(parent != sub);
        assertEquals("one double click opens one window", windows + 1, (int) Gui.onEdt(() -> Gui.frames(TreeView.class).size()));
        Gui.waitFor(() -> parent.treeComputedFlag);
        assertSame(inner(tv, "x0"), roots(parent)[0]);
        // The parent view colors the node the subtree came from (255, 69, 0), and a window rooted
        // at a real root draws no arrow.
        assertEquals(new Color(255, 69, 0), node.color);
        assertNull(Gui.get(parent, "upLink"));

        // Choosing 'Show restricted subtree' from there opens a window on the same node, with
        // restrictedHeight on.
        onNode(parent, node, "Show restricted subtree");
        TreeView restricted = Gui.frame(TreeView.class);
        Gui.waitFor(() -> restricted.treeComputedFlag);
        assertSame(node, roots(restricted)[0]);
        assertTrue((Boolean) Gui.get(restricted, "restrictedHeight"));
    }

    @Test
    public void resizingARestrictedWindowLaysTheTreeOutAgain() throws Exception {
        TreeView tv = Gui.showTree(applet, "homeo-domain-tree.phylip", "show restricted tree");
        EMLInnerNode root = inner(tv, "x1");
        // With maxHeight at the height less 100, 400 gives 300 and 700 gives 600, and the taller
        // layout moves the root x1 down.
        Gui.onEdt(() -> tv.setSize(tv.getWidth(), 400));
        Gui.waitFor(() -> (Double) Gui.get(tv, "maxHeight") == 300 && tv.treeComputedFlag);
        Point before = Gui.box(tv, root);
        Gui.onEdt(() -> tv.setSize(tv.getWidth(), 700));
        Gui.waitFor(() -> (Double) Gui.get(tv, "maxHeight") == 600 && tv.treeComputedFlag);
        assertTrue(Gui.box(tv, root).y > before.y);

        // At 170, maxHeight is 70: the leaves are hidden and x0x0 lies in the right fifth of the
        // view.
        Gui.onEdt(() -> tv.setSize(tv.getWidth(), 170));
        Gui.waitFor(() -> (Double) Gui.get(tv, "maxHeight") == 70 && tv.treeComputedFlag);
        assertTrue("with the leaves hidden the deepest node goes to the right", Gui.box(tv, inner(tv, "x0x0")).x > Gui.view(tv).getWidth() * 0.8);

        // At 140, maxHeight is 40 and no child fits, yet the root box keeps a positive x.
        Gui.onEdt(() -> tv.setSize(tv.getWidth(), 140));
        Gui.waitFor(() -> (Double) Gui.get(tv, "maxHeight") == 40 && tv.treeComputedFlag);
        assertTrue("with no room for any child the roots stay in the window", Gui.box(tv, root).x > 0);

        // At 110 a message refuses the size; growing back to 400 must give a full layout again.
        CompletableFuture<String> tooSmall = Gui.answer("OK");
        Gui.onEdt(() -> tv.setSize(tv.getWidth(), 110));
        assertTrue(Gui.shown(tooSmall).contains("Window height to small"));
        Gui.onEdt(() -> tv.setSize(tv.getWidth(), 400));
        Gui.waitFor(() -> (Double) Gui.get(tv, "maxHeight") == 300 && tv.treeComputedFlag);
        Gui.box(tv, root);
    }

    @Test
    public void marksAndUnmarksNodesAndDeselectsAll() throws Exception {
        TreeView tv = Gui.showTree(applet, "homeo-domain-tree.phylip", "show whole tree");
        // nodeSet is the view's live set, so each size check sees the latest change.
        HashSet<?> marked = (HashSet<?>) Gui.get(tv, "nodeSet");
        // Marking toggles, so x1 marked twice is gone again. Marking x0 then drops the marked x0x0
        // beneath it.
        onNode(tv, inner(tv, "x0x0"), "Mark/unmark node");
        onNode(tv, inner(tv, "x1"), "Mark/unmark node");
        assertEquals(2, marked.size());
        onNode(tv, inner(tv, "x1"), "Mark/unmark node");
        assertEquals(1, marked.size());
        onNode(tv, inner(tv, "x0"), "Mark/unmark node");
        assertTrue("a marked node takes the place of the marked nodes beneath it", marked.contains(inner(tv, "x0")) && marked.size() == 1);
        // After collapsing x0x1 the marks survive the new layout. 'Deselect all' clears them and
        // is then disabled.
        doubleClick(tv, Gui.box(tv, inner(tv, "x0x1")));
        onBackground(tv, "Deselect all");
        assertTrue("a new layout keeps the marks to deselect", marked.isEmpty());
        JPopupMenu popup = Gui.onEdt(() -> Gui.rightClick(Gui.view(tv), 3, Gui.view(tv).getHeight() - 3));
        assertFalse(Gui.button(popup, "Deselect all").isEnabled());

        // Here x0x0 is marked and then hidden by shrinking to maxHeight 40; marking x0 leaves x0
        // as the only mark.
        TreeView restricted = Gui.showTree(applet, "homeo-domain-tree.phylip", "show restricted tree");
        HashSet<?> marks = (HashSet<?>) Gui.get(restricted, "nodeSet");
        onNode(restricted, inner(restricted, "x0x0"), "Mark/unmark node");
        Gui.onEdt(() -> restricted.setSize(restricted.getWidth(), 140));
        Gui.waitFor(() -> (Double) Gui.get(restricted, "maxHeight") == 40 && restricted.treeComputedFlag);
        onNode(restricted, inner(restricted, "x0"), "Mark/unmark node");
        assertEquals("the hidden marked node gives way to its marked ancestor", new HashSet<>(List.of(inner(restricted, "x0"))), marks);
    }

    @Test
    public void editsAndRecolorsNodesAndFlipsChildren() throws Exception {
        TreeView tv = Gui.showTree(applet, "sigma-induced-tree.phylip", "show whole tree");
        EMLInnerNode root = inner(tv, "x0"), stress = inner(tv, "x0x0");
        // The answers fill the text field, then press OK.
        CompletableFuture<String> edit = Gui.answer("stress response", "OK");
        onNode(tv, stress, "Edit node");
        assertTrue(Gui.shown(edit).startsWith("Edit leaf description"));
        assertEquals("stress response", stress.getDescription());

        // A Color answer picks that color. 'Recolor node' colors only the node, while 'Recolor
        // (sub)tree' on the root also reaches x0x0's children.
        Gui.answer(Color.green);
        onNode(tv, stress, "Recolor node");
        assertEquals(Color.green, stress.color);
        assertFalse(Color.green.equals(((EMLGeneralNode) stress.jjtGetChild(0)).color));
        Gui.answer(Color.magenta);
        onNode(tv, root, "Recolor (sub)tree");
        assertEquals(Color.magenta, ((EMLGeneralNode) stress.jjtGetChild(1)).color);

        // With two children, a flip swaps them. On the root's four children a range dialog offers
        // 0 to 3, and OK flips the whole range, so the first and last trade places.
        Node sigB = stress.jjtGetChild(0), sigF = stress.jjtGetChild(1);
        onNode(tv, stress, "Flip children");
        assertSame(sigF, stress.jjtGetChild(0));
        assertSame(sigB, stress.jjtGetChild(1));
        Node first = root.jjtGetChild(0), last = root.jjtGetChild(3);
        CompletableFuture<String> range = Gui.answer("OK");
        // The first flip lays the tree out again, so wait before the root's box is looked up.
        Gui.waitFor(() -> tv.treeComputedFlag);
        onNode(tv, root, "Flip children");
        assertTrue(Gui.shown(range).startsWith("Specify range of elements: (min = 0, max = 3)"));
        assertSame(last, root.jjtGetChild(0));
        assertSame(first, root.jjtGetChild(3));

        // Inner nodes of the SYSTERS tree offer no 'Edit node' entry.
        TreeView systers = Gui.showTree(applet, "homeo-domain-tree.phylip", "show whole tree");
        Point p = Gui.box(systers, inner(systers, "x1"));
        JPopupMenu popup = Gui.onEdt(() -> Gui.rightClick(Gui.view(systers), p.x, p.y));
        assertTrue(Gui.all(popup, JMenuItem.class).stream().noneMatch(i -> "Edit node".equals(i.getText())));
    }

    @Test
    public void showsNodeAndLeafInfo() throws Exception {
        TreeView tv = Gui.showTree(applet, "homeo-domain-tree.phylip", "show whole tree");
        // Node info lists the E-value, leaf count and incoming edge; leaf info lists the
        // annotation and incoming edge.
        CompletableFuture<String> node = Gui.answer("OK");
        onNode(tv, inner(tv, "x0x0"), "Show node info");
        assertTrue(Gui.shown(node), Gui.shown(node).contains("E-Value:  1.0E-40\n No. of Leaves: 2\nLength of incoming edge: 0.3"));
        CompletableFuture<String> leaf = Gui.answer("OK");
        onLeaf(tv, leaf(tv, "P09022"), "Show node info");
        assertTrue(Gui.shown(leaf), Gui.shown(leaf).contains("HXA1_HUMAN Homeobox protein Hox-A1\nLength of incoming edge: 0.1"));
    }

    @Test
    public void leafPopupRecolorsEditsAndOpensTheSprotEntry() throws Exception {
        TreeView tv = Gui.showTree(applet, "homeo-domain-tree.phylip", "show whole tree");
        EMLLeafNode leaf = leaf(tv, "P14653");
        Gui.answer(Color.orange);
        onLeaf(tv, leaf, "Recolor leaf");
        assertEquals(Color.orange, leaf.color);
        Gui.answer("Hox-B1", "OK");
        onLeaf(tv, leaf, "Edit leaf");
        assertEquals("Hox-B1", leaf.getAnnotation());
        // The printed text shows the showDocument call with accession P14653 and target _blank.
        String printed = Gui.out(() -> onLeaf(tv, leaf, "Show Sprot entry (browser)"));
        assertTrue(printed, printed.contains("showDocument: http://www.expasy.ch/cgi-bin/sprot-search-ac?P14653 _blank"));
    }

    @Test
    public void aRestrictedWindowOpensTheLeafPopupOnTheLabel() throws Exception {
        TreeView tv = Gui.showTree(applet, "homeo-domain-tree.phylip", "show restricted tree");
        Point2D label = null;
        // In a restricted window the label location comes from the strings list. A right click 10
        // pixels right of it and 4 pixels above must open the leaf popup.
        for (Object s : (List<?>) Gui.get(tv, "strings"))
            if (Gui.get(s, "leaf") == leaf(tv, "P31249"))
                label = (Point2D) Gui.get(s, "location");
        // A final copy, because the lambda needs an effectively final variable.
        Point2D l = label;
        JPopupMenu popup = Gui.onEdt(() -> Gui.rightClick(Gui.view(tv), (int) l.getX() + 10, (int) l.getY() - 4));
        Gui.button(popup, "Edit leaf");
    }

    @Test
    public void searchesLeavesByAccessionOrName() throws Exception {
        TreeView tv = Gui.showTree(applet, "homeo-domain-tree.phylip", "show whole tree");
        // A found accession becomes searchLeaf and gets a highlight box; an unknown one gives a
        // not-found message.
        Gui.answer("P31249", "OK");
        onBackground(tv, "Search leaf");
        assertSame(leaf(tv, "P31249"), Gui.get(tv, "searchLeaf"));
        assertNotNull(Gui.get(tv, "highlightBox"));
        Gui.answer("Q99999", "OK");
        CompletableFuture<String> missing = Gui.answer("OK");
        onBackground(tv, "Search leaf");
        assertTrue(Gui.shown(missing).contains("The specified leaf does not exist in this tree/forest"));

        TreeView sigma = Gui.showTree(applet, "sigma-induced-tree.phylip", "show whole tree");
        // The DEFAULT-type sigma tree asks for a name and matches it against the leaf's
        // annotation.
        CompletableFuture<String> byName = Gui.answer("sigK", "OK");
        onBackground(sigma, "Search leaf");
        assertTrue(Gui.shown(byName).startsWith("Specify name"));
        assertEquals("sigK", ((EMLLeafNode) Gui.get(sigma, "searchLeaf")).getAnnotation());
    }

    /** asks the distance of the two leaves; the message it gets */
    private static String distance(TreeView tv, String first, String second) throws Exception {
        // The first answer fills the DistancePanel's two fields and presses OK; the second answer
        // closes the result message.
        Gui.answer(w -> {
            DistancePanel d = Gui.find(w, DistancePanel.class);
            d.field1.setText(first);
            d.field2.setText(second);
            Gui.press(w, "OK");
        });
        CompletableFuture<String> message = Gui.answer("OK");
        onBackground(tv, "Compute Distance");
        return Gui.shown(message);
    }

    @Test
    public void computesTheDistanceOfTwoLeaves() throws Exception {
        TreeView tv = Gui.showTree(applet, "homeo-domain-tree.phylip", "show whole tree");
        String shown = distance(tv, "P09022", "P31249");
        // The number between the 'Distance between nodes: ' prefix and the next newline must be
        // 0.75, and an unknown name is reported as not found.
        assertEquals(0.75, Double.parseDouble(shown.split("Distance between nodes: ")[1].split("\n")[0]), 1e-9);
        assertTrue(distance(tv, "P09022", "Nobody").contains("Nobody not found"));
    }

    @Test
    public void changesTheTitle() throws Exception {
        TreeView tv = Gui.showTree(applet, "puzzle.phylip", "show whole tree");
        Gui.answer("Primates and others", "OK");
        onBackground(tv, "Change Title");
        // The new title follows 'Tree Viewer:' and three spaces.
        assertEquals("Tree Viewer:   Primates and others", tv.getTitle());
    }

    @Test
    public void checkBoxesSwitchTheViews() throws Exception {
        TreeView tv = Gui.showTree(applet, "homeo-domain-tree.phylip", "show whole tree");
        Component view = Gui.view(tv);
        // Each box must change the view's pixels. Afterwards the long view and inner annotation
        // are on, and reversed colors make both the foreground and x1 ivory.
        for (String box : new String[] {"short/long leaf view", "inner node annotation", "reverse colors"}) {
            int[] before = Gui.snapshot(view);
            Gui.onEdt(() -> Gui.press(tv.getContentPane(), box));
            assertFalse(box, Arrays.equals(before, Gui.snapshot(view)));
        }
        assertTrue((Boolean) Gui.get(tv, "longView") && (Boolean) Gui.get(tv, "showInnerAnnotation"));
        assertEquals(MyColors.ivory, Gui.get(tv, "foregroundColor"));
        assertEquals(MyColors.ivory, inner(tv, "x1").color);
        // A whole-tree window has three check boxes.
        assertEquals(3, Gui.all(tv.getContentPane(), JCheckBox.class).size());

        TreeView restricted = Gui.showTree(applet, "homeo-domain-tree.phylip", "show restricted tree");
        // A restricted window's 'show non-resolved trees' box opens the color legend, and pressing
        // it again closes the legend.
        Gui.onEdt(() -> Gui.press(restricted.getContentPane(), "show non-resolved trees"));
        ColorLegendPanel legend = Gui.frame(ColorLegendPanel.class);
        assertEquals("Tree Size Color Legend", legend.getTitle());
        Gui.onEdt(() -> Gui.press(restricted.getContentPane(), "show non-resolved trees"));
        assertFalse(legend.isDisplayable());
    }
}
