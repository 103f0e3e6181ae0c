/*
 * Counts how often each domain Identification occurs across an array of leaf nodes and answers
 * lookups by Pfam ID string. setDomains fills the domainCount array that
 * numberOfDomainOccurrences, printClusterInfo and getDomains read. The name-only constructor
 * leaves both arrays null. setProteins replaces the leaves without recounting, so the counts come
 * from the last setDomains call.
 */
package org.lorvenia.trees;

import java.util.Vector;

public class Cluster {

	
	public String clusterName = "";
	private EMLLeafNode[] proteins;
	
	private domainCount[] domains;

	public Cluster(String name){
		clusterName = name;
	}
	public Cluster(EMLLeafNode[] array){
		proteins = array;
		setDomains(array);
		
	}
	
	public Cluster(EMLLeafNode[] array, String name){
		clusterName = name;
		proteins = array;
		setDomains(array);
	}
	
	/**
	 * Vector.indexOf decides matches, so Identification.equals sets which domains share a count,
	 * and a domain listed twice in one protein counts twice. Leaves with domains [A, B] and [A]
	 * give A=2 and B=1, in order of first appearance. An empty array leaves domains as it was.
	 */
	public void setDomains(EMLLeafNode[] array){
		/*
		 * determines the number of occurrences of each domain in this cluster
		 */
		Vector collection =new Vector(5,3);
		Vector counts = new Vector(5,3);
		int index;
		Identification domain;
		System.out.println("No of prots:  "+array.length);
		for(int i =0; i < array.length;i++){
			array[i].Domains.trimToSize();
			for(int y = 0; y < array[i].Domains.size();y++){
				domain = (Identification) array[i].Domains.get(y);
				index = collection.indexOf(domain);
				if(index == -1){
					collection.addElement(domain);
					counts.add(new Integer(1));
				}else{
					counts.set(index, new Integer( ((Integer)counts.get(index)).intValue() +1 ));
				} // else index = -1
			} // y over all domains in this protein
			collection.trimToSize();
			counts.trimToSize();
			// Rebuilt after each protein from the running totals, so the copy made after the last
			// protein is the one kept.
			domains = new domainCount[collection.size()];
			for(int j = 0; j < collection.size(); j++){
				domains[j] = new domainCount( (Identification)collection.get(j),
						((Integer)counts.get(j)).intValue() );
			} // j
		} // i
	} // setDomains
	
	
	
	/**
	 * Scans in order, comparing the string to each domain's Idy, and stops at the first match.
	 * Returns 0 when the ID is absent or no counts exist yet.
	 */
	public int numberOfDomainOccurrences(String domain){
		/*
		 * returns the number of occurrences of the given domain (as String containing the Pfam ID)
		 */
		int z = 0;
		int count = 0;
		boolean match = false;
		
		if (domains != null) {
			while(match == false  && z < getDomains().length){
				if(domain.equals(getDomains()[z].domain.Idy)){
					count  = this.getDomains()[z].count;
					match = true;
				}
				z++;
			}// while domain found }
		} // if domain-array exists
		return count;
	}// numberOfDomainOccurrences
	
	public void printClusterInfo(){
		if (domains != null) {
			for(int z = 0;z< domains.length ;z++){
				System.out.println("   "+domains[z].getDomain().Idy+"  "+domains[z].getCount());
			}
		} else System.out.println("No domains included in given Cluster");
	}
	
	public class domainCount{
		private Identification domain;
		private int count;

	
		public domainCount(Identification ID, int count){
			this.domain = ID;
			this.count = count;
			
		}

		public Identification getDomain() {
			return domain;
		}

		public void setDomain(Identification domain) {
			this.domain = domain;
		}

		public int getCount() {
			return count;
		}
		
		public void setCount(int count) {
			this.count = count;
		}
	} // class domainCount
	
	
	public domainCount[] getDomains() {
		return domains;
	}
	
	public EMLLeafNode[] getProteins() {
		return proteins;
	}
	
	// copies a vector of EMLLeafNodes into the proteins array
	public void setProteins(Vector prots) {
		prots.trimToSize();
		proteins = new EMLLeafNode[prots.size()];
		
		for (int i = 0; i < prots.size(); i++) {
			// An element that is not an EMLLeafNode leaves a null slot, so the array length always
			// equals the vector size.
			if (prots.get(i) instanceof EMLLeafNode ) proteins[i] = (EMLLeafNode) prots.get(i);
			else { 
				proteins[i] = null;
				System.err.println("setProteins: wrong element found in array, should be EMLLeafNode");
			}
		}
		
	}
	
	
	
} // class Cluster
