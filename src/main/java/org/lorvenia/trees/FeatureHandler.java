package org.lorvenia.trees;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * FeatureHandler.java
 * Class to handle all the features-related functions that do NOT require
 * a GUI, i.e. the various file reading/writing and data manipulation
 * functionality.
 */

public class FeatureHandler {
    /* given a forest, organize it into domain-to leaf lists and
       write them out to a given file name */
    public static void writeLeavesWithFeatures(String fileName, HashSet rootSet, Hashtable domainsHashtable) {
        File outFileHandle = new File(fileName);
        FileWriter outputWriter;
        try {
            outputWriter = new FileWriter(outFileHandle);
            System.out.println("File: " + outFileHandle + "  " + outFileHandle.toString());
            Iterator rootIt = rootSet.iterator();
            while (rootIt.hasNext()) {
                EMLGeneralNode currRoot = (EMLGeneralNode) rootIt.next();
                if (currRoot instanceof EMLInnerNode) {
                    // Each leaf is written with its domains as a "PP" line followed by "AT" lines,
                    // the same layout addFeaturesToLeaves reads back.
                    Vector leafVector = ((EMLInnerNode) currRoot).collectAllNodes();
                    for (int i = 0; i < leafVector.size(); i++) {
                        // Casts every collected node to EMLLeafNode, so collectAllNodes must
                        // return leaves only here.
                        writeLeafWithFeatures(((EMLLeafNode) leafVector.get(i)), outputWriter, domainsHashtable);
                    }
                } else if (currRoot instanceof EMLLeafNode) {
                    writeLeafWithFeatures((EMLLeafNode) currRoot, outputWriter, domainsHashtable);
                }
            }
            outputWriter.close();
        } catch (IOException exIO) {
            System.out.println("Error while creating FileWriter");
            exIO.printStackTrace();
        }
    }

    /* method to write out a protein node with domain joins to the
       given filewriter. */
    private static void writeLeafWithFeatures(EMLLeafNode protein, FileWriter writer, Hashtable domainsHash) {
        try {
            writer.write("PP  " + protein.getAccessionNumber().getIdentification());
            writer.write(System.getProperty("line.separator"));
            for (int i = 0; i < protein.Domains.size(); i++) {
                // Domains holds accession keys; the PfamDomain must be in domainsHash, or the next
                // line throws on null.
                PfamDomain currDomain = (PfamDomain) domainsHash.get(protein.Domains.get(i));
                writer.write("AT  " + currDomain.accessionNumber.getIdentification() + "  " + currDomain.familyDescription);
                writer.write(System.getProperty("line.separator"));
            }
            writer.flush();
        } catch (IOException exIO) {
            System.out.println("Error while writing features to file");
            exIO.printStackTrace();
        }
    }

    /*
      Read in a file and add domain data to leaves in forest.
      File must consist of sequences of lines where the first line of
      each sequence is in the form "PP  <protein_accno>" and each
      succeeding line is in the form "AT  <domain accno> <description
      of domain>".
    */
    public static int addFeaturesToLeaves(String fileName, Hashtable hashTableForLeaves, Hashtable DomainHashtable) {
        int featureInstances = 0;
        BufferedReader reader;
        PfamDomain newDomain;
        try {
            reader = new BufferedReader(new FileReader(fileName));
            // read in the first chunk
            String currentLine = reader.readLine();
            while (currentLine != null) {
                // read in the protein accno
                if ((currentLine.length() >= 10) && (currentLine.substring(0, 2).equals("PP"))) { //it's a protein line
                    // Column 4 onward is the accession; columns 2-3 are the two-space separator.
                    String leafDescription = currentLine.substring(4);
                    EMLLeafNode matchingProtein = (EMLLeafNode) hashTableForLeaves.get(new Identification(leafDescription));
                    if (matchingProtein != null) {
                        // get the domain info for that protein
                        Vector domainVector = new Vector(5, 2);
                        currentLine = reader.readLine();
                        // Reading stops at the first non-"AT" line, which is left in currentLine
                        // for the outer loop to handle as the next protein.
                        while ((currentLine != null) && (currentLine.length() >= 11)
                                && (currentLine.substring(0, 2).equals("AT"))) {
                            // create the domain
                            newDomain = new PfamDomain();
                            String domainDescription = currentLine.substring(4);
                            // The text up to the first space is the domain accession, the rest the
                            // description; an "AT" line without a space after column 4 makes
                            // indexOf return -1 and substring throw.
                            newDomain.setAccessionNumber(domainDescription.substring(0, domainDescription.indexOf(" ")));
                            String descriptionString = domainDescription.substring(domainDescription.indexOf(" ")).trim();
                            newDomain.setFamilyDescription(descriptionString);
                            // set domain to that protein
                            domainVector.add(newDomain.accessionNumber);
                            // add the domain, if necessary
                            if (DomainHashtable.get(newDomain.accessionNumber) == null) {
                                DomainHashtable.put(newDomain.accessionNumber, newDomain);
                            }
                            // the kept domain lists the protein among its members once, however often it is read
                            PfamDomain keptDomain = (PfamDomain) DomainHashtable.get(newDomain.accessionNumber);
                            if (keptDomain.members == null || !Arrays.asList(keptDomain.members).contains(matchingProtein.getAccessionNumber())) {
                                Object[] members = keptDomain.addElementToArray(keptDomain.members, matchingProtein.getAccessionNumber());
                                keptDomain.members = Arrays.copyOf(members, members.length, Identification[].class);
                                keptDomain.setnumberOfMembers(keptDomain.members.length);
                            }
                            currentLine = reader.readLine();
                        }
                        matchingProtein.addDomains(domainVector);
                        // Only proteins that got at least one domain are counted in the return
                        // value.
                        if (domainVector.size() > 0)
                            featureInstances++;
                    } else { // matching protein not found
                        // Math.max always yields the full length here, so the whole description is
                        // printed.
                        int searchEnd = Math.max(leafDescription.indexOf(" "), leafDescription.length());
                        System.out.println("Leaf " + leafDescription.substring(0, searchEnd) + " not found in tree");
                        // Skips this unknown protein's "AT" lines so they are not taken as
                        // malformed input.
                        while ((currentLine = reader.readLine()) != null
                                && (currentLine.length() >= 2)
                                && (currentLine.substring(0, 2).equals("AT"))) ;
                    }
                } else {
                    throw new UnknownFormatException("Unidentified line detected: " + currentLine);
                }
            }
            reader.close();
        } catch (IOException exIO) {
            System.out.println("Error while reading data file");
            exIO.printStackTrace();
        } catch (UnknownFormatException exUnknownFormat) {
            System.out.println("Error during parse of file: " + fileName);
            exUnknownFormat.printStackTrace();
        } finally {
            // Returning from finally means a parse error still yields the count of proteins
            // handled before it.
            return featureInstances;
        }
    }


    /* given a forest, organize it into clusters.  That is, write out
       for each tree in the outermost set a CC with the tree
       description and the lines for the contained proteins. Each
       protein is printed out with its features. So that the clusters
       can have good names, the forest should probably be (node-)
       renamed.
    */
    public static void writenodeSetsAsClusters(String fileName, HashSet rootSet, Hashtable domainsHashtable) {
        File outFileHandle = new File(fileName);
        FileWriter outputWriter;
        try {
            outputWriter = new FileWriter(outFileHandle);
            System.out.println("File: " + outFileHandle + "  " + outFileHandle.toString());
            Iterator rootIt = rootSet.iterator();
            while (rootIt.hasNext()) {
                EMLGeneralNode currRoot = (EMLGeneralNode) rootIt.next();
                // Each root becomes one "CC" cluster header line, followed by its proteins in the
                // feature format.
                outputWriter.write("CC" + "  ");
                if (currRoot instanceof EMLInnerNode) {
                    outputWriter.write(((EMLInnerNode) currRoot).description);
                    outputWriter.write(System.getProperty("line.separator"));
                    Vector leafVector = ((EMLInnerNode) currRoot).collectAllNodes();
                    for (int i = 0; i < leafVector.size(); i++) {
                        writeLeafWithFeatures(((EMLLeafNode) leafVector.get(i)), outputWriter, domainsHashtable);
                    }
                } else if (currRoot instanceof EMLLeafNode) {
                    // A lone leaf root uses its Annotation as the cluster name.
                    outputWriter.write(((EMLLeafNode) currRoot).Annotation);
                    outputWriter.write(System.getProperty("line.separator"));
                    writeLeafWithFeatures((EMLLeafNode) currRoot, outputWriter, domainsHashtable);
                }
            }
            outputWriter.close();
        } catch (IOException exIO) {
            System.out.println("Error while creating FileWriter");
            exIO.printStackTrace();
        }
    }


}// FeatureHandler
