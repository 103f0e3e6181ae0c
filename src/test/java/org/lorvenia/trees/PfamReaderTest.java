/*
 * Runs PfamReader.main on a two-family file written to a temporary folder, then checks the printed
 * count and the static domain table that main fills.
 */
package org.lorvenia.trees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** PfamReader's main (job 30). */
public class PfamReaderTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void countsTheDomainsOfAPfamFile() throws Exception {
        File pfam = dir.newFile("Pfam-A.full");
        // Each family ends with '//'. Homeobox has three #=GS lines but only two accessions,
        // because P09022 is listed with two regions.
        Files.writeString(pfam.toPath(), String.join("\n",
                "#=GF ID   Homeobox",
                "#=GF AC   PF00046.1",
                "#=GF DE   Homeobox domain",
                "#=GF SQ   3",
                "#=GS HXA1_HUMAN/1-60 AC P09022",
                "#=GS HXA1_HUMAN/61-90 AC P09022",
                "#=GS HXB1_HUMAN/1-60 AC P14653",
                "//",
                "#=GF ID   PAX",
                "#=GF AC   PF00292.1",
                "#=GF DE   Paired box domain",
                "#=GF SQ   1",
                "#=GS PAX8_HUMAN/1-120 AC Q06710",
                "//", ""));
        // Gui.out returns what the lambda printed.
        String printed = Gui.out(() -> PfamReader.main(new String[] {pfam.toString()}));
        assertTrue(printed, printed.contains("Number of Domains created:  2"));
        // Domains are keyed by the AC value, not by the ID name.
        PfamDomain homeobox = (PfamDomain) PfamReader.hashtable_for_domains.get(new Identification("PF00046.1"));
        assertEquals("Homeobox domain", homeobox.familyDescription);
        // Two members for the two accessions; counterForManyfold is 1, matching the one accession
        // that has two regions.
        assertEquals(2, homeobox.members.length);
        assertEquals(1, homeobox.counterForManyfold);
    }
}
