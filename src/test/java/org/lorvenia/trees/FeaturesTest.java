/*
 * Drives the applet's tree windows through their popup menus to check features read from a file,
 * the protein and domain lists, the hull and cluster views, the file writers, the filter and
 * printing. Each test gets a fresh temporary home holding trees/features.txt and a newly started
 * applet. Gui answers dialogs in the order the answers were queued, so each answer must be queued
 * before the action that opens its dialog. close disposes every window and drops unused answers,
 * so nothing carries over into the next test.
 */
package org.lorvenia.trees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Features (domains) read into a tree, the lists of leaves and domains, the cluster view, the
 * writers and the filter, on trees the applet opened.
 */
public class FeaturesTest {

    /**
     * This folder becomes user.home, so its trees/ folder is where the applet reads and writes
     * local files.
     */
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private File trees;
    private ForestApplet applet;

    @Before
    public void start() throws Exception {
        // Set before the applet starts, so the applet looks for trees/ under the temporary folder.
        System.setProperty("user.home", home.getRoot().toString());
        trees = home.newFolder("trees");
        // PP lines name a protein and the AT lines after it give its features. P50458 carries two
        // features and P09066 the same POU line twice. Eight proteins are listed, while the
        // message checked in treeWithFeatures counts 7 leaves.
        Files.writeString(new File(trees, "features.txt").toPath(), String.join("\n",
                "PP  P09022", "AT  PF00046  Homeobox domain",
                "PP  P14653", "AT  PF00046  Homeobox domain",
                "PP  P31249", "AT  PF00046  Homeobox domain",
                "PP  Q99999", "AT  PF00046  Homeobox domain",
                "PP  Q06710", "AT  PF00292  Paired box domain",
                "PP  P50458", "AT  PF00046  Homeobox domain", "AT  PF00412  LIM domain",
                "PP  P28356", "AT  PF00157  POU domain",
                "PP  P09066", "AT  PF00157  POU domain", "AT  PF00157  POU domain", ""));
        // A new applet for each test, hosted in a frame by Gui.startApplet.
        applet = Gui.startApplet();
    }

    @After
    public void close() throws Exception {
        // closeAll also bumps Gui's generation, so answers a test queued but never used cannot
        // answer the next test's dialogs.
        Gui.closeAll();
    }

    /** the homeo-domain tree, whole, with the features read as the user reads them */
    private TreeView treeWithFeatures() throws Exception {
        TreeView tv = Gui.showTree(applet, "homeo-domain-tree.phylip", "show whole tree");
        // Two dialogs follow in order: the file name prompt, answered with features.txt, then the
        // confirmation.
        Gui.answer("features.txt", "OK");
        // The future completes with the confirmation's title and texts, which the assertion below
        // reads.
        CompletableFuture<String> added = Gui.answer("OK");
        TreeViewTest.onBackground(tv, "Read features from file");
        assertTrue(Gui.shown(added), Gui.shown(added).contains("Added features to 7 leaves"));
        return tv;
    }

    /**
     * Copies the model's elements in display order so they can be compared with a List.
     */
    private static List<Object> rows(JList list) {
        List<Object> rows = new ArrayList<>();
        ListModel model = list.getModel();
        for (int i = 0; i < model.getSize(); i++)
            rows.add(model.getElementAt(i));
        return rows;
    }

    /**
     * Selection and right click run in one event-thread task, so the popup acts on exactly these
     * rows.
     */
    private static void popupOnList(JList list, int[] selected, String item) throws Exception {
        Gui.onEdt(() -> {
            list.setSelectedIndices(selected);
            Gui.choose(list, 5, 5, item);
        });
    }

    @Test
    public void readsFeaturesListsTheDomainsAndShowsTheirHulls() throws Exception {
        TreeView tv = treeWithFeatures();
        // P50458 has two AT lines with different features, so its Domains holds two entries.
        assertEquals(2, TreeViewTest.leaf(tv, "P50458").Domains.size());
        TreeViewTest.onNode(tv, TreeViewTest.inner(tv, "x1"), "Show all features (e.g. domains) occurring beneath this node");
        DomainListFrame domains = Gui.frame(DomainListFrame.class);
        JList list = Gui.find(domains, JList.class);
        // Each row is an identifier, two blanks and the description, as written on the AT lines.
        assertEquals(List.of("PF00046  Homeobox domain", "PF00292  Paired box domain", "PF00412  LIM domain"), rows(list));
        // The true argument sends the popup trigger with the release; a non-null menu means the
        // list answers that form too.
        assertTrue("the popup trigger may come with the release", Gui.onEdt(() -> Gui.rightClick(list, 5, 5, true)) != null);

        // Showing the hulls of PF00046 opens two filtered trees, taking the TreeView count from 1
        // to 3. In each one, a leaf is tomato exactly when it carries PF00046.
        popupOnList(list, new int[] {0}, "Show Hull(s)");
        Gui.waitFor(() -> Gui.frames(TreeView.class).size() == 3);
        // subList(1, 3) skips the oldest frame, which is the original tree.
        for (TreeView hull : Gui.frames(TreeView.class).subList(1, 3)) {
            Gui.waitFor(() -> hull.treeComputedFlag);
            assertEquals("Tree Viewer:   Filtered tree from noName", hull.getTitle());
            for (Object leaf : TreeViewTest.forest(hull).hashtableForLeaves.values())
                assertEquals(((EMLLeafNode) leaf).Domains.contains(new Identification("PF00046")), MyColors.tomato.equals(((EMLLeafNode) leaf).color));
        }

        // The POU feature under x0 opens two more windows (5 in all). Row 1 of x1's list, the
        // paired box, opens one more (6). The assertion below shows that each of these is a
        // one-leaf tree.
        TreeViewTest.onNode(tv, TreeViewTest.inner(tv, "x0"), "Show all features (e.g. domains) occurring beneath this node");
        JList x0 = Gui.find(Gui.frame(DomainListFrame.class), JList.class);
        popupOnList(x0, new int[] {rows(x0).indexOf("PF00157  POU domain")}, "Show Hull(s)");
        Gui.waitFor(() -> Gui.frames(TreeView.class).size() == 5);
        popupOnList(list, new int[] {1}, "Show Hull(s)");
        Gui.waitFor(() -> Gui.frames(TreeView.class).size() == 6);
        List<String> lone = new ArrayList<>();
        // Frames 3 to 5 are the three newest, oldest first, so their roots give the lone leaves in
        // the order opened.
        for (TreeView hull : Gui.frames(TreeView.class).subList(3, 6))
            lone.add(((EMLLeafNode) TreeViewTest.roots(hull)[0]).AccessionNumber.Idy);
        assertEquals("scattered proteins and a single one open one-leaf trees", List.of("P28356", "P09066", "Q06710"), lone);

        // The leaf's own menu lists only that leaf's features.
        TreeViewTest.onLeaf(tv, TreeViewTest.leaf(tv, "Q06710"), "Show all features (e.g. domains) of this leaf (e.g protein)");
        assertEquals(List.of("PF00292  Paired box domain"), rows(Gui.find(Gui.frame(DomainListFrame.class), JList.class)));
    }

    @Test
    public void writesMarkedLeavesWithFeaturesAndClusters() throws Exception {
        TreeView tv = treeWithFeatures();
        // With only x0x0 marked, the writer outputs just that subtree's leaves, in the same PP/AT
        // form as the input.
        TreeViewTest.onNode(tv, TreeViewTest.inner(tv, "x0x0"), "Mark/unmark node");
        Gui.answer("leaves.txt", "OK");
        TreeViewTest.onBackground(tv, "Write leaves with features to file");
        assertEquals("PP  P09022\nAT  PF00046  Homeobox domain\nPP  P14653\nAT  PF00046  Homeobox domain\n",
                Files.readString(new File(trees, "leaves.txt").toPath()).replace(System.lineSeparator(), "\n"));

        TreeViewTest.onNode(tv, TreeViewTest.inner(tv, "x1"), "Mark/unmark node");
        // With two subtrees marked (x0x0 and x1), the cluster writer refuses with a message. A
        // third mark at x0x1 lets it write.
        CompletableFuture<String> few = Gui.answer("OK");
        TreeViewTest.onBackground(tv, "Write subtree leaves as clusters to file");
        assertTrue(Gui.shown(few).contains("Only 2 subtrees marked"));
        TreeViewTest.onNode(tv, TreeViewTest.inner(tv, "x0x1"), "Mark/unmark node");
        Gui.answer("clusters.txt", "OK");
        TreeViewTest.onBackground(tv, "Write subtree leaves as clusters to file");
        String clusters = Files.readString(new File(trees, "clusters.txt").toPath());
        // With limit -1, split keeps empty trailing pieces, so n occurrences give n + 1 pieces.
        // Here 3 CC lines means one cluster per marked subtree.
        assertEquals(3, clusters.split("CC  ", -1).length - 1);
        // The clusters file keeps P50458's two feature lines right after its PP line.
        assertTrue(clusters, clusters.contains("PP  P50458" + System.lineSeparator() + "AT  PF00046  Homeobox domain"
                + System.lineSeparator() + "AT  PF00412  LIM domain"));
    }

    @Test
    public void writesTheTreesSoThatTheyReadBack() throws Exception {
        TreeView tv = Gui.showTree(applet, "homeo-domain-tree.phylip", "show whole tree");
        Gui.answer("out.phylip", "OK");
        TreeViewTest.onBackground(tv, "Write tree(s) to file");
        File out = new File(trees, "out.phylip");
        String written = Files.readString(out.toPath());
        // The written tree starts with a #SYSTERS header line and contains the quoted value
        // checked here.
        assertTrue(written, written.startsWith("#SYSTERS\n") && written.contains("'1.0E-40'"));
        File again = new File(trees, "again.phylip");
        // Parsing the written file and writing it again in SYSTERS format must reproduce the same
        // text, so writing and parsing round-trip.
        new JJPhylip(200).parseForest(out.toString()).printForest(again.toString(), "SYSTERS");
        assertEquals(written, Files.readString(again.toPath()));

        // This answer fills the filter dialog's text area with two accessions and confirms.
        Gui.answer(w -> {
            Gui.find(w, FilterPanel.class).textArea.setText("P09022\nP14653\n");
            Gui.press(w, "OK");
        });
        TreeViewTest.onBackground(tv, "Filter tree");
        TreeView filtered = Gui.frame(TreeView.class);
        Gui.waitFor(() -> filtered.treeComputedFlag);
        // The Properties file in the working directory is moved into the temporary home, so the
        // writer runs without it. The finally block moves it back even if the assertion fails.
        Path properties = Path.of("Properties"), moved = home.getRoot().toPath().resolve("Properties");
        Files.move(properties, moved);
        try {
            File withoutProperties = new File(trees, "filtered.phylip");
            Gui.answer(withoutProperties);
            TreeViewTest.onBackground(filtered, "Write tree(s) to file");
            // The filtered tree written and read back keeps only the two named leaves.
            assertEquals(2, new JJPhylip(200).parseForest(withoutProperties.toString()).hashtableForLeaves.size());
        } finally {
            Files.move(moved, properties);
        }
    }

    @Test
    public void filtersTheTreeWithoutChangingIt() throws Exception {
        TreeView tv = Gui.showTree(applet, "homeo-domain-tree.phylip", "show whole tree");
        File names = new File(trees, "names.txt");
        // The filter dialog opens first. Its Load From File button then opens a file chooser,
        // answered by the file queued after the filter's answer, so names.txt adds P52954 to the
        // typed P09022.
        Files.writeString(names.toPath(), "P52954\n");
        Gui.answer(w -> {
            FilterPanel filter = Gui.find(w, FilterPanel.class);
            filter.textArea.setText("P09022\n");
            Gui.press(filter, "Load From File");
            Gui.press(w, "OK");
        });
        Gui.answer(names);
        TreeViewTest.onBackground(tv, "Filter tree");
        TreeView filtered = Gui.frame(TreeView.class);
        // Filtering opens a new window. The original leaves still have their 0.1 edge lengths, so
        // the source tree is not changed.
        assertNotSame(tv, filtered);
        Gui.waitFor(() -> filtered.treeComputedFlag);
        assertEquals("Tree Viewer:   Filtered tree from noName", filtered.getTitle());
        Forest f = TreeViewTest.forest(filtered);
        for (String hit : new String[] {"P09022", "P52954"})
            assertEquals(MyColors.tomato, ((EMLLeafNode) f.hashtableForLeaves.get(new Identification(hit))).color);
        assertEquals(0.1, TreeViewTest.leaf(tv, "P09022").length_of_incoming_edge, 0);
        assertEquals(0.1, TreeViewTest.leaf(tv, "P52954").length_of_incoming_edge, 0);

        Gui.answer(w -> {
            // The blank line is skipped, so actualList holds the four names in the order typed.
            Gui.find(w, FilterPanel.class).textArea.setText("P09022\nP14653\n\nP52954\nP50458\n");
            Gui.press(w, "OK");
        });
        TreeViewTest.onBackground(tv, "Filter tree");
        TreeView half = Gui.frame(TreeView.class);
        assertNotSame(filtered, half);
        Gui.waitFor(() -> half.treeComputedFlag);
        assertEquals("a blank line parts no names", List.of("P09022", "P14653", "P52954", "P50458"), Gui.get(half, "actualList"));
        EMLGeneralNode root = TreeViewTest.roots(half)[0];
        assertEquals("half the leaves of both trees keep both trees", 2, root.jjtGetNumChildren());
        assertEquals(MyColors.tomato, ((EMLLeafNode) TreeViewTest.forest(half).hashtableForLeaves.get(new Identification("P50458"))).color);

        // The comment line and the blank line are skipped, leaving two accessions.
        Files.writeString(names.toPath(), "# hits\nP09022\n\nP52954\n");
        // Called directly with the original forest, with no dialog, to read the accession file.
        Gui.onEdt(() -> new FilteredTreeFromAccnos().induceFilteredTree(names.toString(), TreeViewTest.forest(tv)));
        assertEquals(List.of("P09022", "P52954"), Gui.get(Gui.frame(TreeView.class), "accnoSelectionList"));
    }

    @Test
    public void listsTheLeavesBeneathANodeAndActsOnThem() throws Exception {
        TreeView tv = treeWithFeatures();
        EMLInnerNode x0 = TreeViewTest.inner(tv, "x0");
        // Double-clicking the boxes of x0's two children collapses them. The leaf list still
        // counts all 5 leaves beneath x0.
        for (String collapsed : new String[] {"x0x0", "x0x1"})
            TreeViewTest.doubleClick(tv, Gui.box(tv, TreeViewTest.inner(tv, collapsed)));
        TreeViewTest.onNode(tv, x0, "Show leaves beneath this node");
        ProteinListFrame proteins = Gui.frame(ProteinListFrame.class);
        assertEquals("Protein List", proteins.getTitle());
        assertTrue("collapsed subtrees' leaves are listed too", Gui.texts(proteins).contains("Number of Leaves: 5"));
        JList list = Gui.find(proteins, JList.class);
        assertEquals(5, list.getModel().getSize());
        // Rows are the accession, two blanks, then the protein's name and description.
        assertEquals("P09022  HXA1_HUMAN Homeobox protein Hox-A1", list.getModel().getElementAt(0));
        assertTrue(Gui.onEdt(() -> Gui.rightClick(list, 5, 5, true)) != null);

        File accessions = new File(trees, "accessions.txt");
        Gui.answer(accessions);
        // With no row selected, all five accessions are written, one per line, in list order.
        popupOnList(list, new int[0], "Write accession numbers to file");
        assertEquals("P09022\nP14653\nP31249\nP28356\nP09066\n", Files.readString(accessions.toPath()));

        CompletableFuture<String> one = Gui.answer("OK");
        // A single selection is refused with a message. Two selected rows give a cluster view with
        // two clusters, whose first shown feature is PF00046.
        popupOnList(list, new int[] {0}, "Show cluster dependencies");
        assertTrue(Gui.shown(one).contains("You must select at least two proteins first"));
        popupOnList(list, new int[] {0, 2}, "Show cluster dependencies");
        ClusterView clusters = Gui.frame(ClusterView.class);
        assertEquals(2, clusters.clusters.length);
        assertEquals("PF00046", clusters.allShownDoms[0]);

        // Both selected proteins carry only the homeobox, so the list has one row. x0's own list
        // adds the POU feature.
        popupOnList(list, new int[] {0, 1}, "Show domain list of protein(s)");
        assertEquals(List.of("PF00046  Homeobox domain"), rows(Gui.find(Gui.frame(DomainListFrame.class), JList.class)));
        TreeViewTest.onNode(tv, x0, "Show all features (e.g. domains) occurring beneath this node");
        assertEquals(List.of("PF00046  Homeobox domain", "PF00157  POU domain"), rows(Gui.find(Gui.frame(DomainListFrame.class), JList.class)));
    }

    @Test
    public void showsTheFeatureConnectivityOfMarkedSubtrees() throws Exception {
        TreeView tv = treeWithFeatures();
        EMLInnerNode hox = TreeViewTest.inner(tv, "x0x0"), others = TreeViewTest.inner(tv, "x1");
        // Marking x0x0 and x1 and asking for connectivity gives one cluster per marked subtree.
        // PF00046 is the only feature shown.
        TreeViewTest.onNode(tv, hox, "Mark/unmark node");
        TreeViewTest.onNode(tv, others, "Mark/unmark node");
        TreeViewTest.onBackground(tv, "Show feature (domain) connectivity");
        ClusterView cv = Gui.frame(ClusterView.class);
        assertEquals(List.of("PF00046"), List.of(cv.allShownDoms));
        Component view = (Component) Gui.get(cv, "view");
        // The cluster areas exist only once the view has laid them out, so the test waits for the
        // second one before clicking.
        Gui.waitFor(() -> ((GeneralPath[]) Gui.get(cv, "clusterAreas"))[1] != null);

        Component legend = (Component) Gui.get(cv, "legend");
        // Clicking the legend at (20, 5) hides the first feature, turning off its show flag.
        Gui.onEdt(() -> Gui.click(legend, 20, 5, 1));
        assertFalse(((boolean[]) Gui.get(cv, "showFlags"))[0]);

        // The test takes the cluster index for x0x0 from nodeSet's iteration order, first element
        // being cluster 0, rather than assuming it.
        int hoxCluster = ((HashSet<?>) Gui.get(tv, "nodeSet")).iterator().next() == hox ? 0 : 1;
        Point rectangle = Gui.middle(((GeneralPath[]) Gui.get(cv, "clusterAreas"))[hoxCluster].getBounds2D());
        // The colour answer is queued before the popup choice that opens the chooser.
        Gui.answer(Color.pink);
        Gui.onEdt(() -> Gui.choose(view, rectangle.x, rectangle.y, "Change Color"));
        assertEquals(Color.pink, ((Color[]) Gui.get(cv, "clusterColors"))[hoxCluster]);
        // Recolouring a cluster in this view also recolours the matching node's child in the tree
        // window.
        assertEquals(Color.pink, ((EMLGeneralNode) hox.jjtGetChild(0)).color);

        Gui.onEdt(() -> Gui.choose(view, rectangle.x, rectangle.y, "Show Features of Cluster"));
        assertEquals(List.of("PF00046  Homeobox domain"), rows(Gui.find(Gui.frame(DomainListFrame.class), JList.class)));

        // clusterLegend holds one JList per cluster, in cluster order, so 1 - hoxCluster picks
        // x1's proteins.
        JList proteins = Gui.all((Component) Gui.get(cv, "clusterLegend"), JList.class).get(1 - hoxCluster);
        assertEquals("P52954  LBX1_HUMAN Transcription factor LBX1", rows(proteins).get(0));
        assertTrue(Gui.onEdt(() -> Gui.rightClick(proteins, 5, 5, true)) != null);
        // Three selected proteins give a new view with three clusters. A colour change there
        // leaves the tree window's colours as they were, as the last assertion checks.
        popupOnList(proteins, new int[] {0, 1, 2}, "Create new Cluster View");
        ClusterView created = Gui.frame(ClusterView.class);
        assertNotSame(cv, created);
        assertEquals(3, created.clusters.length);
        Gui.waitFor(() -> ((GeneralPath[]) Gui.get(created, "clusterAreas"))[0] != null);
        Point first = Gui.middle(((GeneralPath[]) Gui.get(created, "clusterAreas"))[0].getBounds2D());
        Color othersColor = ((EMLGeneralNode) others.jjtGetChild(0)).color;
        Color chosen = new Color(10, 20, 30);
        Gui.answer(chosen);
        Gui.onEdt(() -> Gui.choose((Component) Gui.get(created, "view"), first.x, first.y, "Change Color"));
        assertEquals(chosen, ((Color[]) Gui.get(created, "clusterColors"))[0]);
        assertEquals("the tree window keeps its colours", List.of(Color.pink, othersColor),
                List.of(((EMLGeneralNode) hox.jjtGetChild(0)).color, ((EMLGeneralNode) others.jjtGetChild(0)).color));
    }

    /** the pixels that page of p inks on a letter page, -1 when p has no such page */
    private static int inked(Printable p, int page) throws Exception {
        // A default PageFormat is a letter page of 612 by 792 points, the size of the image drawn
        // on below.
        return inked(p, new PageFormat(), page);
    }

    /** the pixels that page of p inks in the given format, -1 when p has no such page */
    private static int inked(Printable p, PageFormat format, int page) throws Exception {
        return Gui.onEdt(() -> {
            // The page is drawn on a white image. Every pixel whose RGB differs from white counts
            // as inked; the mask drops the alpha byte.
            BufferedImage image = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, 612, 792);
            try {
                // NO_SUCH_PAGE becomes -1, so callers can loop until it.
                if (p.print(g, format, page) == Printable.NO_SUCH_PAGE)
                    return -1;
            } catch (PrinterException e) {
                throw new AssertionError(e);
            }
            int inked = 0;
            for (int rgb : image.getRGB(0, 0, 612, 792, null, 0, 612))
                if ((rgb & 0xffffff) != 0xffffff)
                    inked++;
            return inked;
        });
    }

    /** the number of pages p prints where a page holds one line of 10 px */
    private static int pagesOfOneLine(Printable p) throws Exception {
        Paper paper = new Paper();
        // An imageable height of 15 points holds one 10-pixel line, so each row needs its own
        // page. For example, 5 proteins give 5 pages.
        paper.setImageableArea(72, 72, 468, 15);
        PageFormat format = new PageFormat();
        format.setPaper(paper);
        int pages = 0;
        // Pages are counted from 0 until print reports NO_SUCH_PAGE.
        while (inked(p, format, pages) != -1)
            pages++;
        return pages;
    }

    @Test
    public void printablesRenderTheirPages() throws Exception {
        TreeView tv = treeWithFeatures();
        Printable view = (Printable) Gui.view(tv);
        // Both orientations must fit the whole tree on page 0 and print no page 1.
        for (boolean landscape : new boolean[] {true, false}) {
            Gui.set(tv, "landscapeMode", landscape);
            assertTrue(inked(view, 0) > 100);
            assertEquals(-1, inked(view, 1));
        }
        TreeView restricted = Gui.showTree(applet, "homeo-domain-tree.phylip", "show restricted tree");
        assertTrue(inked((Printable) Gui.view(restricted), 0) > 100);
        assertEquals(-1, inked((Printable) Gui.view(restricted), 1));

        TreeViewTest.onNode(tv, TreeViewTest.inner(tv, "x0"), "Show leaves beneath this node");
        ProteinListFrame proteins = Gui.frame(ProteinListFrame.class);
        assertTrue(inked(proteins, 0) > 100);
        assertEquals(-1, inked(proteins, 1));
        TreeViewTest.onNode(tv, TreeViewTest.inner(tv, "x1"), "Show all features (e.g. domains) occurring beneath this node");
        DomainListFrame domains = Gui.frame(DomainListFrame.class);
        assertTrue(inked(domains, 0) > 100);
        assertEquals(-1, inked(domains, 1));
        // The protein list has 5 rows and x1's domain list 3, hence 5 and 3 one-line pages.
        assertEquals("a page for each row", List.of(5, 3), List.of(pagesOfOneLine(proteins), pagesOfOneLine(domains)));
        popupOnList(Gui.find(proteins, JList.class), new int[] {0, 2}, "Show cluster dependencies");
        ClusterView clusters = Gui.frame(ClusterView.class);
        // Printing waits until both cluster areas exist.
        Gui.waitFor(() -> ((GeneralPath[]) Gui.get(clusters, "clusterAreas"))[1] != null);
        assertTrue(inked(clusters, 0) > 100);
        assertEquals(-1, inked(clusters, 1));
    }
}
