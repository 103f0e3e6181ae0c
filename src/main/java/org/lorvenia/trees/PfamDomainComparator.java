/*
 * Orders and matches PfamDomain objects by the Idy string of their accession numbers; compare
 * returns -1 when either argument is not a PfamDomain, and equal returns false.
 */
package org.lorvenia.trees;

import java.util.Comparator;

/**
 * Compares two domains - if they have the same accession number.
 *
 **/

public class PfamDomainComparator implements Comparator
{
  public int compare (Object o1, Object o2)
  {
    if (o1 instanceof PfamDomain && o2 instanceof PfamDomain){
      // String compareTo orders lexicographically, so "PF00001" sorts before "PF00002".
      return ((PfamDomain)o1).accessionNumber.Idy.compareTo(((PfamDomain)o2).accessionNumber.Idy);
    }

    else return -1;

  }

  public boolean equal (Object o1, Object o2)
  {
    if (o1 instanceof PfamDomain && o2 instanceof PfamDomain){
      if (((PfamDomain)o1).accessionNumber.Idy.equals(((PfamDomain)o2).accessionNumber.Idy)) {return true;}
      else {return false;}
    }
    else {return false;}
  }
}
