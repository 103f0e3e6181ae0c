package org.lorvenia.trees;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reader for Parsing a Pfam-datafile.
 * Old File Format: multiple Tags, no difference which is a parameter.
 * Current File Format #currently Rel 4.0: more tags, local info
 * Filename can be passed on from command line or from server.
 *
 */
 
public class PfamReader implements Runnable
{
  /**
   * All existing Pfam domains, (The hash table) for speeding up access
   */
  public static Hashtable hashtable_for_domains = new Hashtable (2200);
 
  /**
   * Holds accession id strings in file order, parallel to the entries of the hash table.
   */
  public static Vector allAccnos = new Vector(1465,50);
 
  /** 
   * How many domains are created
   */
  public static int DOMAIN_COUNTER = 0;

  /** 
   * From which File the Domain-Entries shall be read in
   */
  public static String pfamFile = "/data/Pfam/Rel4.0/Pfam-A.full";


  /**
   * Main method for calling routine.
   * Returns also a Hashtable for the domains, containing Domain Accession Numbers
   * as Keys and reference to domain objects as values
   */
  public static void main(String[] args)
  {
    PfamReader reader = new PfamReader();

    String pfamFileP = "/usr/data/Pfam/Rel4.0/Pfam-A.full";

    /* for running standalone, pass filename as argument! */
    if (args.length!=0) {pfamFileP=args[0];} 
    
    hashtable_for_domains = reader.readFromPfamFile(pfamFileP);
    
    System.out.println ("Number of Domains created:  "+DOMAIN_COUNTER);

  }

  public PfamReader()
  { }

  public PfamReader(String pfamFileP)
  {
    PfamReader.pfamFile = pfamFileP;
  }

  /**
   * Parses the given Pfam data file.
   * Argument is the Filename of the datafile which is to be parsed
   * uses Buffered Reader for this purpose.
   */
  public Hashtable readFromPfamFile(String pfamFileP)
  {

    PfamDomain actualdomain;
    String currentLine="";
    int methodnum;
    String tmpMbr;

    try
      {
	BufferedReader pfamDataBufferedReader = new BufferedReader( new FileReader(pfamFileP));
    
	currentLine = pfamDataBufferedReader.readLine();

	while( currentLine != null)
	  {
	    actualdomain = new PfamDomain();

	    // Every line before "//" must be at least two characters long, and any line handed to
	    // mapField must be at least seven, or substring throws. A file that ends without "//"
	    // makes readLine return null and throws a NullPointerException.
	    while( !("//".equals(currentLine.substring(0,2)) ))
	      {
		
		// mapField returns 0 for unknown tags, and case 0 falls to default, so those lines are
		// ignored.
		methodnum = mapField (currentLine.substring(0,7));
		
		switch (methodnum) {

		case 1: actualdomain.setAccessionNumber(currentLine.substring(10));
		  break;

		case 2: actualdomain.setFamilyId(currentLine.substring(10));
		  break;
		  
		case 3: actualdomain.setFamilyDescription(currentLine.substring(10));
		  break;

		case 4: actualdomain.setAuthor(currentLine.substring(10));
		  break;

		case 5: actualdomain.setAlignmentMethod(currentLine.substring(10));
		  break;

		case 6: actualdomain.setDBComment(currentLine.substring(10));
		  break;

		case 7:  //"#=GF SQ"
		  try
		    {
		      actualdomain.setnumberOfMembers(Integer.parseInt(currentLine.substring(10)));
		      // The declared SQ count sets the array size. The loop below then reads exactly that
		      // many "#=GS ... AC" lines and skips other lines without counting them.
		      actualdomain.members = new Identification[actualdomain.numberOfMembers];

                      int memberCount=0;//members stored so far
                      int dup=0;//counter for duplicates
                      int read=0;//accession lines read so far
                      while(read < actualdomain.numberOfMembers)
			{
                        // The stream must hold enough AC lines. If it ends early, readLine returns
                        // null and indexOf throws.
                        String tmp = pfamDataBufferedReader.readLine();
                        int acPos = tmp.indexOf(" AC ");

                          if(acPos>5 && "#=GS".equals(tmp.substring(0,4)))
			   {
                             tmpMbr=getAccno(tmp.substring(acPos));
                             read++;    

                             //only a repeat of the directly preceding member is skipped
                             if(!actualdomain.memberOf(tmpMbr, memberCount-1))
			       {actualdomain.setMember( tmpMbr,memberCount );
                                memberCount++;
			       }
                             else{dup++;}
			   }
			}

                      // Shrinks the array to the members actually stored, so members.length equals
                      // numberOfMembers afterwards.
                      Identification tmp0[]=new Identification[memberCount];

                      System.arraycopy(actualdomain.members,0,tmp0,0,memberCount);
 
                      actualdomain.members=tmp0;
                      
                      actualdomain.setnumberOfMembers(memberCount);
                      actualdomain.setmanyfold(dup);
		      break;
		    }
		  
		  catch (NumberFormatException e) 
		    {
		      // If the count is not a number, the domain keeps no members, and loops over them
		      // find none.
		      actualdomain.members = new Identification[0];
		      System.out.println ("no valid number found while parsing ID number");
		      e.printStackTrace();
		    }
		  
		  break;
		
	        default: break;

		}
	
		currentLine = pfamDataBufferedReader.readLine();
	      }
	
	    //domain initialized properly, now also add it to the Pfamdomain hash 
	    hashtable_for_domains.put (actualdomain.accessionNumber, actualdomain);
	    // A domain with no AC line has a null accessionNumber, and these two calls would then
	    // throw.
	    allAccnos.add (actualdomain.accessionNumber.Idy);
	    DOMAIN_COUNTER++;
		
	    // Reads past the "//" line so the next record starts on its first tag line. Null ends the
	    // outer loop.
	    currentLine = pfamDataBufferedReader.readLine();
	  }
	pfamDataBufferedReader.close();

      }

    catch(FileNotFoundException e)
      {
	System.out.println("Error opening File" + pfamFileP);
	e.printStackTrace();
      }

    catch(IOException e)
      {
	System.out.println("Error while reading Pfam file");
	e.printStackTrace();
      }

    // Returns the shared static table, which also holds domains from earlier calls to this method.
    return hashtable_for_domains;
  }

  /**
   * map incoming File Field to an int according to a String 
   * MAP_F = "ACIDDEAUALDCSQ"
   *  column 1 in the file identifies the Field;
   *  one of following: AC, ID, DE, AU, AL, DC, SQ
   */
  private int mapField (String inpField)
  {
    //#=GF AC
   String MAP_F = "ACIDDEAUALDCSQ";
   if ("#=GF".equals(inpField.substring(0,4)))
   {
     int pos = MAP_F.indexOf(inpField.substring(5));
     // Tags are two letters packed into MAP_F, so the even position pos maps to pos/2+1. For
     // example, AC at 0 gives 1 and SQ at 12 gives 7. An odd match across two tags, such as "CI",
     // would give a wrong code.
     if (pos != -1) {return (pos+2)/2 ;}
     else return 0;
   }
   else {return 0;}

  }

  /**
   * get Accession Number out of given Line
   */

  private String getAccno(String input)
  {
    
    String output="";
    int pos = input.lastIndexOf (" ");
    // Takes the text after the last space. Returns "" if there is no space or the space is at
    // index 0.
    if (pos>0 && pos < input.length()) {output = input.substring(pos+1);}
    
    return output;
  }

  /**
   * Runs the Pfam reader in Separate Thread, Method for Concurrency
   * The Filename pfamFile has to be set before calling run() ! 
   */
  public void run ()
    {
      // Uses the static pfamFile, which the constructor with a path overwrites for every instance.
      hashtable_for_domains = readFromPfamFile (pfamFile);
      System.out.println ("Number of Domains created:  "+DOMAIN_COUNTER);
    }

}
