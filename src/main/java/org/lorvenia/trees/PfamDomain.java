package org.lorvenia.trees;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Description of a PFAM-Domain.
 * Contains PFAM Accession Number and other information, if necessary.
 *
 */

public class PfamDomain implements GeneralUtilities
{

  /** Accession no. in PFAM Database of this domain, first 7 chars are the domain id (PFxxxxx), plus 1 digit for version no. (PFxxxxx.v) */
  Identification accessionNumber;

  /** Symbolic Name of this domain */
  Identification familyId;

  /** A short description of this domain */
  String familyDescription;

  /** Author of this Pfam-Family Entry */
  String author;
  
  /** Alignment method which is used to build the domain */
  String alignmentMethod;
  
  /** 
   * Additional comment, alignment method + organism where the proteins are found 
   * a  alignment method: fs= full length sequence / wholeseq
   * b  the species where this domain occurs.
   */
  String dbComment = "";

  /** Accession numbers of the database members of this domain */
  Identification[] members;
  
  /** Number of family member in the first place (since member field may differ) */
  int numberOfMembers;
  
  /** how many repeated member entries were skipped while reading this domain */
  int counterForManyfold;

  /**
   * Sets the Accession Number [AC] of this domain from a String
   */
  public void setAccessionNumber(String accession)
  {
    // Each setter replaces the previous value, so a repeated tag in the input keeps only the last
    // one.
    accessionNumber = new Identification(accession);
  }

  /**
   * Sets the ID Number [ID] of this domain from a String
   */
  public void setFamilyId(String id)
  {
    familyId = new Identification(id);
  }

  /** 
   * Sets the description [DE] of this domain from a String 
   */
  public void setFamilyDescription(String familyDescription)
  {
    this.familyDescription = familyDescription;
  }

  /**
   * Sets the Author [AU] of this domain from a String
   */
  public void setAuthor (String author)
  {
    this.author = author;
  }

  public void setAlignmentMethod(String alignmentMethod)
  {
    this.alignmentMethod = alignmentMethod;
  }

  /** Appends to the DBComment [DC] of this domain from a String 
   * a the alignment method used (normally `fs' for full length sequence) 
   * b the species that is represented in the alignment.
   */
  public void setDBComment(String comment)
  {
    // Unlike the other setters this one appends with no separator, so several DC lines are joined
    // into one string.
    dbComment = dbComment + comment;
  }

  /** How many family members are there in this domain
   */
  public void setnumberOfMembers(int number)
  {
    numberOfMembers = number;
  }

  public void setmanyfold(int counter)
  {
    counterForManyfold = counter;
  }

  /**
   * Sets a family member involved in this domain
   */
  public void setMember(String accession, int index)
  {
    // members must already be allocated to at least index+1 elements, otherwise an index exception
    // is thrown.
    members[index] = new Identification(accession);
  }

  /**
   * add an Element to an Array of Objects
   * in order to perform regular Array Manipulations
   */
  public Object[] addElementToArray (Object[] array, Object newitem)
  {
    // Always returns a new array one element longer. A null array is treated as empty, and the
    // argument array is not modified.
    Object[] temparray;
    if (array == null){
      temparray =  new Object[1];
      temparray[0] = newitem;
    }
    else {
      temparray =  new Object [array.length + 1];
      System.arraycopy(array, 0, temparray, 0, array.length);
      temparray[array.length] = newitem;
    }
    return temparray;
  }

  /**
   * adds this domain (ref. to it) to all protein entries in the Hashtable
   * which are contained in this domain, and which can be found
   * in a given (argument) prot. hash table
   */
  public void addProteinEntries(Hashtable proteins)
  {
    EMLLeafNode p; 

    for (int i=0; i<members.length; i++) {
	
      // Lookup uses the Identification object as the key, so it only matches if Identification
      // defines equals and hashCode by value. Members missing from the table are skipped without
      // notice.
      p = (EMLLeafNode) proteins.get(members[i]);
      if (p!=null)
	{p.Domains.addElement(accessionNumber);}
    }
  }


  /**
   * checks whether the Idy is the accession number stored at the given
   * position of this domain's members.
   *
   * @param Idy (String) = Fremdschluessel Accession Number; dbintp (int) no of the accession number in the domains Idy array...
   */
  public boolean memberOf (String Idy, int dbintp)
  {
    // A negative index means there is no previous member yet, so the answer is false and members
    // is not accessed.
    if (dbintp>=0) {
      return ( Idy.equals (members[dbintp].Idy));
    }
    else {return false;}
  }

  /**
   * returns the proteins contained in this domain
   * (found in virtual database using references)
   * as an Array of EMLLeafNodes 
   */
  public EMLLeafNode[] getProtsFromDomain (Hashtable proteins)
  {
    Vector proteinVector = new Vector(5,3);
    EMLLeafNode p;
    EMLLeafNode[] protsFromDomain;

    for (int i=0; i<members.length; i++) {
      p = (EMLLeafNode) proteins.get(members[i]);
      if (p!=null) {
	proteinVector.addElement(p);
      }
    }
    proteinVector.trimToSize();

    // transform to array, & return ...
    protsFromDomain = new EMLLeafNode [proteinVector.size()];
    for (int i=0; i<proteinVector.size(); i++) {
      protsFromDomain[i] = (EMLLeafNode) proteinVector.get(i);
    }

    return protsFromDomain;
  }

}
