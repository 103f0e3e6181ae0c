package org.lorvenia.trees;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class AccnoReader {
	private String accnoFile;

	public AccnoReader(String accnoFile) {
		super();
		this.accnoFile=accnoFile;
	}

	/**
	 * Returns an empty vector when the file cannot be opened or read, since errors are only
	 * printed. Only the first six characters of each non-empty line not starting with '#' are
	 * kept as the accno; a shorter line is kept whole.
	 */
	public Vector readAccnoStrings(){
		/*
		 * reads accno strings from file which contains one accno per line.  
		 * lines starting with '#' are skipped.
		 */
		Vector keyaccnos=new Vector(50,10);
		String line;

		try{
			BufferedReader in= new BufferedReader(new FileReader(accnoFile));  
			line=in.readLine();

			while (line !=null) {
				if(! line.startsWith("#") && line.length() > 0) {
					keyaccnos.add(line.substring(0,Math.min(6, line.length())));
				}
				line=in.readLine();
			}
			in.close();
		}catch(FileNotFoundException fe){
			System.out.println("Error opening File"+accnoFile);fe.printStackTrace();
		}catch(IOException ioe){System.out.println("Error while reading Accno file");ioe.printStackTrace();}	
		keyaccnos.trimToSize();
		System.out.println("Number of accession numbers read: "+keyaccnos.size());
		return keyaccnos;
	}
}
