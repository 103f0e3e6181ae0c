/*
 * Holds a set of tree roots and answers lowest-common-ancestor, distance and compactness-based
 * subset queries over their nodes. prepareTree or prepareTreeWithKeysAndSuccessors gives every
 * node a path key (tree index followed by child indices) and indexes inner nodes by its codeKey
 * string in hashtableForInnerNodes. LCA, LCA_2i, splitLCA, splitLCATree and distance rely on those
 * keys and that table, so one of the two must run first unless keys and table were supplied. LCA_n
 * and LCA_2 instead climb parent links and compare E_Values. splitLCA and splitLCATree compare the
 * share of an ancestor's successors that a query covers with compactnessValue to decide whether to
 * split the query or keep the ancestor; splitLCATree also builds a pruned copy of the trees.
 */
package org.lorvenia.trees;

import java.awt.Color;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class Forest{

	/**
	 * Compared with "SYSTERS" in splitLCATree to choose log10-based edge lengths over summed edge
	 * lengths.
	 */
	public String treeType="DEFAULT";
	public String forestTitle="noName";
	/**
	 * Counts calls of generateKeysAndCountSuccessors, one per visited node, summed over every
	 * Forest since it is static; this class only increments it.
	 */
	public static int countGenerateKeys=0;
	public static int MISSING_ELEMENTS=0;
	public static double CURRENT_LCA_E_VALUE = 1000.0;
	public static int NUMBER_OF_TREES=1;
	public static String  outputFile="/tmp/distribution_data.dat";
	/**
	 * Maps codeKey(pathKey) of each inner node to that node; filled by generateKeys,
	 * generateKeysAndCountSuccessors or putIntoHashtable and read by every path-key LCA lookup.
	 */
	public Hashtable hashtableForInnerNodes;
	/**
	 * Maps each leaf's accession number to the leaf; a later leaf with the same number replaces
	 * the earlier one.
	 */
	public Hashtable hashtableForLeaves ;
	/**
	 * Threshold for splitLCA and splitLCATree: a query whose leaves make up less than this share
	 * of their ancestor's successors gets split.
	 */
	public double compactnessValue=0.5;
	public EMLGeneralNode[] forest;
	private int MAX_DEPTH = 0;
	private int MAX_FANOUT = 0;
	
	/**
	 * Stands in for a zero E_Value before log10; in splitLCATree a single-leaf group that stays a
	 * leaf always uses it, its own E_Value unread.
	 */
	private static double ZEROVAL = 1.e-185;
	
	private Color lcaColor = MyColors.green;
	public boolean featuresAdded = false;
	
	/**
	 * Leaves both tables null, so the methods that read hashtableForInnerNodes need prepareTree or
	 * prepareTreeWithKeysAndSuccessors first.
	 */
	public Forest(EMLGeneralNode[] forest) {
		this.forest = forest;
		this.hashtableForLeaves = null;
		this.hashtableForInnerNodes = null;
	}
	
	/**
	 * Sizes the tables from the forest's total successor count, the same sum size() makes, then
	 * indexes every node; since putIntoHashtable keys inner nodes by codeKey(pathKey), their path
	 * keys must already be set.
	 */
	public Forest(EMLGeneralNode[] forest,String treeType) {
		this.forest = forest;
		this.treeType = treeType;
		int size = 0;
		for(int i=0; i< this.forest.length; i++){
			if(this.forest[i] instanceof EMLInnerNode) size += ((EMLInnerNode)this.forest[i]).NumberOfSuccessors;
			else if(this.forest[i] instanceof  EMLPseudoLeaf) size += ((EMLPseudoLeaf)this.forest[i]).realSuccessorNumber;
			else size++;
		}
		this.hashtableForLeaves = new Hashtable( (int) (size * 1.5));
		this.hashtableForInnerNodes = new Hashtable( size );
		for (int i = 0; i < forest.length; i++) {
			putIntoHashtable(this,forest[i]);
		}
	}
	
	/**
	 * Leaves hashtableForInnerNodes null, like the first constructor.
	 */
	public Forest(EMLGeneralNode[] forest,  Hashtable hashtableForLeaves) {
		this.forest = forest;
		this.hashtableForLeaves = hashtableForLeaves;
	}
	
	public Forest(EMLGeneralNode[] forest,  Hashtable hashtableForLeaves, Hashtable hashtableForInnerNodes) {
		this.forest = forest;
		this.hashtableForLeaves = hashtableForLeaves;
		this.hashtableForInnerNodes = hashtableForInnerNodes;
	}
	
	/**
	 * Prints forest to file in newick format
	 * @param filename
	 */
	public void printForest(String filename){
		try  {
			FileWriter fw = new FileWriter(filename);    
		
			// A null forest still creates or truncates the file but writes neither header nor
			// trees.
			if(forest!=null){                
				System.out.println("Number of Trees: "+forest.length);        		  
				fw.write("#DEFAULT\n"); 
				
			// Each tree becomes one line: "(", the root's own output, then ");".
			for(int i=0;i<forest.length;i++){
					fw.write("(");
					forest[i].printNode(fw);
					fw.write(")");
					fw.write(";");
					fw.write("\n");
				}
			}	  
			fw.close();        
			}
			catch(IOException e){
				System.err.println("Error opening File");
				e.printStackTrace();
			}
		
	}
	  
	/**
	 * Same as the one-argument form, but the header is "#" plus format and format is passed to
	 * each node's printNode.
	 */
	public void printForest(String filename, String format){
		try  {
			FileWriter fw = new FileWriter(filename);    
		
			if(forest!=null){                
				System.out.println("Number of Trees: "+forest.length);        		  
				fw.write("#"+format+"\n"); 
				
			for(int i=0;i<forest.length;i++){
					fw.write("(");
					forest[i].printNode(fw, format);
					fw.write(")");
					fw.write(";");
					fw.write("\n");
				}
			}	  
			fw.close();        
			}
			catch(IOException e){
				System.err.println("Error opening File");
				e.printStackTrace();
			}
		
	}

	/**
	 * Writes the given array rather than this.forest, passing format to printNode, with no header
	 * line.
	 */
	public void printForest(String filename, EMLGeneralNode[] forest, String format){
		try  {
			FileWriter fw = new FileWriter(filename);    
		
			if(forest!=null){                
				System.out.println("Number of Trees: "+forest.length);        		  
				
			for(int i=0;i<forest.length;i++){
					fw.write("(");
					forest[i].printNode(fw, format);
					fw.write(")");
					fw.write(";");
					fw.write("\n");
				}
			}	  
			fw.close();        
			}
			catch(IOException e){
				System.err.println("Error opening File");
				e.printStackTrace();
			}
		
	}
	/**
	 * prints all leaves to console  
	 */
	public void printLeavesOfForest(){
		
		if(forest!=null){
			for(int i=0;i<forest.length;i++){
				if(forest[i]!=null)
				forest[i].printAllLeaves();
			}
		
		}
	
	}
	public void printNodesOfForest(){
		
		if(forest!=null){
			for(int i=0;i<forest.length;i++){
				if(forest[i]!=null)
				forest[i].printAllNodes();
			}
		
		}
	
	}
	/**
	 *Recursively perform init on all Nodes
	 */	
	public void initializeKeys(EMLGeneralNode[] forest){  
		if(forest!=null) {
			for(int i=0;i<forest.length;i++){    
				if(forest[i]!=null)
					forest[i].initNodeKeys();
				}
		}
	}
	public void initHashtable(Hashtable hashtable){
		if(forest!=null){			
			for(int i=0;i<forest.length;i++){
				if(forest[i]!=null)
					forest[i].initHashtable(hashtable);
			}
		}   
	}	
	/**
	 * 
	 * init two hashtables
	 */
	
	public void initHashtables(Hashtable hashtable,Hashtable hashtable2){
		if(forest!=null){			
			for(int i=0;i<forest.length;i++){
				if(forest[i]!=null)
					forest[i].initHashtables(hashtable,hashtable2);
				}
		}   
	}
	/**
	 * Returns one ancestor per tree the leaves fall in, in the order trees are first met: the
	 * LCA_2 fold over the parents of that tree's leaves, or the first such leaf when it has no
	 * parent. Each leaf's ForestFlag is set to its tree's index in forest, found by climbing to
	 * the top and comparing nodeKey with each root.
	 */
	public Vector LCA_n(EMLLeafNode[] array){
		
		Vector forestFlagVec = null;  
		Vector returnVec = null;
		
		/**
		 * Plausibility test
		 */
		for(int i=0;i<array.length;i++){
			// One null entry rejects the whole query with an empty Vector; an empty array passes
			// and also yields an empty Vector.
			if(array[i]==null || !(array[i] instanceof EMLLeafNode)){
				System.err.println("either empty array or wrong object found in array of LeafNodes");
				return new Vector(0);   
			}
		}
		forestFlagVec = new Vector(0);              
		returnVec = new Vector(0);
		
		EMLGeneralNode parent = null;        
			for(int i=0;i<array.length;i++){
			    if(array[i].parent!=null){                    	
					parent = (EMLGeneralNode)array[i].parent;
			    }
			    else{                  
			    	// A leaf without a parent is itself a root and is matched against the roots
			    	// directly.
			    	parent = array[i];
			    }
			    while(parent.parent!=null){
			    	parent = (EMLGeneralNode) parent.parent;
			    }
			    for(int j=0;j<forest.length;j++){ 
					if(parent.nodeKey==forest[j].nodeKey){
						array[i].ForestFlag =j;
						if(!forestFlagVec.contains(new Integer(j))){
							forestFlagVec.add(new Integer(j));
						}
						break;
					}
			    }
			}

			// For each tree index the first leaf k in that tree seeds the fold and later leaves of
			// the same tree join it; the break stops after that first leaf, so each tree adds
			// exactly one entry, at position j.
			for(int j=0;j<forestFlagVec.size();j++){
				for(int k=0;k<array.length;k++){
				    if(array[k].ForestFlag == ((Integer)forestFlagVec.elementAt(j)).intValue()){
				    	
				    if(array[k].parent!=null){        
				    	
						parent =  (EMLGeneralNode) array[k].parent;
						for(int i=k+1; i<array.length;i++){
					   if(array[i].ForestFlag == ((Integer)forestFlagVec.elementAt(j)).intValue()) { 
					    	parent =  LCA_2(parent, (EMLGeneralNode) array[i].parent);
					   }
					   
				   }
					// The ancestor is tagged with its tree's index, as the leaves were.
					parent.ForestFlag = ((Integer)forestFlagVec.elementAt(j)).intValue();
					returnVec.add(j, parent);
					
				    }
			    else {
			    	returnVec.add(j, array[k]);
			    }
					break;
				    }
				}
			}

			return returnVec;   
	}
  
	/**
	 * 
	 * Calculates LCA of two given Nodes
	 */
	public static EMLGeneralNode LCA_2(EMLGeneralNode n1, EMLGeneralNode n2){

		  // Climbs from whichever node has the smaller E_Value, n2 on ties, until both meet by
		  // nodeKey; this relies on E_Values growing toward the root and both nodes sharing a
		  // tree, since otherwise a walk passes a root onto a null parent.
		  while (n1.nodeKey != n2.nodeKey){
			if (n1.E_Value < n2.E_Value)
				n1=(EMLGeneralNode) n1.parent;
			else
				n2 = (EMLGeneralNode) n2.parent;
		  }
		  return n1;
	}
  
	public boolean isAncestor (EMLGeneralNode inner, EMLGeneralNode node){

		// Tests node itself first, then climbs; the walk returns false once the reached node's
		// E_Value is above inner's, so it assumes E_Values grow toward the root.
		do {
			if (node.nodeKey == inner.nodeKey)
				return true;
			node = (EMLGeneralNode) node.parent;
		} while (!(node.E_Value>inner.E_Value));
		
		return false;
	}

  /**
   * Counts successors where an inner root has none recorded, sizes the inner-node table from their
   * sum, then assigns path keys starting with each tree's index; tree and child indices are stored
   * as shorts, so they are meant to stay below 32768.
   */
  public void prepareTree(){
    int size = 0;

    for(int i=0;i<this.forest.length;i++){
      if(this.forest[i] instanceof EMLInnerNode){
	if(((EMLInnerNode)this.forest[i]).NumberOfSuccessors<=0){
	  ((EMLInnerNode) this.forest[i]).countSuccessors();
        }
	size += ((EMLInnerNode) this.forest[i]).NumberOfSuccessors;
      }
    }
    hashtableForInnerNodes = new Hashtable( size );

    for(short i=0;i<this.forest.length;i++){
      short [] pathKey = {i};
      generateKeys(this.forest[i], pathKey );
    }
  }

  /**
   * Builds a new inner-node table with initial capacity 1000 and, in the same recursion that
   * assigns path keys, recounts NumberOfSuccessors as the number of leaf nodes below each inner
   * node.
   */
  public void prepareTreeWithKeysAndSuccessors(){
    int size = 0;
		
    hashtableForInnerNodes = new Hashtable( 1000 );

    for(short i=0;i<this.forest.length;i++){
      short [] pathKey = {i};
	int numN = generateKeysAndCountSuccessors(this.forest[i], pathKey );
	// The root's count is set here too because the recursion only sets it when the root has
	// children, so a childless inner root gets 0.
	if(this.forest[i] instanceof EMLInnerNode){
		((EMLInnerNode) this.forest[i]).NumberOfSuccessors = numN;
        }
    }
  }

  /**
   * Leaves get their own copy of the key; an inner node keeps the array it was passed, built fresh
   * for each child. Example: child 2 of root 0, then its child 1, gets {0,2,1}, stored under
   * "x0x2x1".
   */
  public void generateKeys(EMLGeneralNode node, short[] pathKey) {

    if (node instanceof EMLLeafNode) {
      ((EMLLeafNode)node).pathKey = new short[pathKey.length];
      System.arraycopy(pathKey, 0, ((EMLLeafNode)node).pathKey, 0, pathKey.length);  
    } else {
      ((EMLInnerNode)node).pathKey = pathKey;
      hashtableForInnerNodes.put(codeKey(((EMLInnerNode)node).pathKey),node);
      if (node.children != null) {
	for (int i = 0; i < node.children.length; i++) {
	  short[] childKey = new short[pathKey.length+1];
	  System.arraycopy( pathKey, 0 , childKey, 0, pathKey.length );
	  childKey[pathKey.length] = (short)i;
	  generateKeys((EMLGeneralNode) node.children[i],childKey);    
        }
      }	
    }
  }

  /**
   * Same walk as generateKeys, also returning the number of EMLLeafNode descendants (1 for a leaf)
   * and storing it in each inner node that has children.
   */
  public int generateKeysAndCountSuccessors(EMLGeneralNode node, short[] pathKey) {
	countGenerateKeys++;
	int n = 0;
	if (node instanceof EMLLeafNode) {
		(( EMLLeafNode ) node).pathKey = new short[pathKey.length];
		System.arraycopy( pathKey , 0 , (( EMLLeafNode ) node).pathKey , 0, pathKey.length);  
		n = 1;
	}
	else {
		(( EMLInnerNode ) node).pathKey = pathKey;
		hashtableForInnerNodes.put( codeKey(((EMLInnerNode)node).pathKey),node);
		
		if (node.children != null) {
			for (int i = 0; i < node.children.length; i++) {
				
				short[] childKey = new short[pathKey.length+1];
				System.arraycopy( pathKey , 0 , childKey , 0 , pathKey.length );
				childKey[pathKey.length] = (short)i;
				n += generateKeysAndCountSuccessors((EMLGeneralNode) node.children[i],childKey);

			}
			(( EMLInnerNode ) node).NumberOfSuccessors = n; 			
		}	
	}
	return n;
} 

  /**
   * Prefixes each short with "x", so {0,2,1} gives "x0x2x1", and {1,12} and {11,2} stay distinct
   * as "x1x12" and "x11x2".
   */
  public static String codeKey(short[] key){
    String out="";
    for (int i=0; i<key.length; i++) {
      out += "x" + String.valueOf(key[i]);
    }
    return out;
  }

  public EMLInnerNode LCA(EMLLeafNode[] array){

    boolean isAp=true;
    int level=0;

    for(int i=0;i<array.length;i++){
      if(array[i]==null||array[i].pathKey==null){
				System.out.println("Invalid entry in Leaf array: check whether element is null or contains no pathCode");
				return null;
      }
    } 

    // Throws on an empty array, since minCodeLength reads the first leaf.
    int minLength = minCodeLength(array);

    // Raises level while every leaf agrees at that position, comparing neighbours pairwise, so
    // level ends as the common prefix length. Example: {0,2,1,0} and {0,2,3} give level 2 and
    // lookup key "x0x2".
    while(isAp&&level<minLength){
      for(int i=1;i<array.length;i++){
	isAp = isAp&&array[i].pathKey[level]==array[i-1].pathKey[level];
      }
      if(isAp) level++;
    }
 
  // Level 0 means the leaves start with different tree indices and share no inner node.
  if(level<=0) return null;

  short[] lcaKey = new short[level];
  System.arraycopy(array[0].pathKey, 0, lcaKey, 0, level);

  return (EMLInnerNode) hashtableForInnerNodes.get(codeKey(lcaKey));
  }

  /**
   * Caclulates common Parent of a set of nodes
   */
  public EMLInnerNode LCA(EMLInnerNode[] array){

    EMLInnerNode parent = null;
 
    // Folds LCA_2i left to right; once it yields null (nodes in different trees) the result stays
    // null. One node is its own LCA; an empty array gives null.
    if (array.length > 1)
      {
	parent=LCA_2i(array[0],array[1]);
	for(int i=2;i<array.length;i++){
	  if(parent!=null) parent = LCA_2i(parent,array[i]);
	}
      }
    else if (array.length==1) parent = array[0];
    return parent;
   } 

  public EMLInnerNode LCA_2i(EMLInnerNode n1, EMLInnerNode n2)
  {

    EMLInnerNode parent= null;
    boolean isAp = true;

    int i = 0;
    // Keys are compared up to the shorter length; if n1 lies above n2, all of n1's key matches and
    // n1 itself is found.
    int e = Math.min((n1.pathKey).length,(n2.pathKey.length));

   while (isAp&&i<e){
      isAp = isAp&&n1.pathKey[i]==n2.pathKey[i];
      if(isAp) i++;
   }

    // A zero-length common prefix means different trees, leaving parent null.
    if(i>0){ 
      short[] ilca = new short [i]; 
      System.arraycopy(n1.pathKey,0,ilca,0,i);

      parent = (EMLInnerNode) hashtableForInnerNodes.get(codeKey(ilca));
    }

    return parent;

  }
 

	/**
	 * Returns the LCA when the leaves make up at least compactnessValue of its successors;
	 * otherwise groups the leaves by the child they lie under and recurses, so the result mixes
	 * inner nodes and single leaves. Example with compactness 0.5: 3 leaves under an LCA of 10
	 * successors give 0.3 and are split; 3 of 4 give 0.75 and return the LCA.
	 */
	public Vector splitLCA(EMLLeafNode[] leaves){
		EMLInnerNode lca = null;
		Vector disCodes = new Vector(0);
		boolean isAp=true;
		int level=0;
		int currentSize;
		
		int minLength = minCodeLength(leaves); 
		Vector returnVec = new Vector(0);
		if(leaves.length==1){ // a single leaf comes back as itself, as each group of one below
			returnVec.add(leaves[0]);
			return returnVec;
		}
		while(isAp&&level<minLength){
			for(int i=1;i<leaves.length;i++){
				isAp= isAp&&leaves[i].pathKey[level]==leaves[i-1].pathKey[level];
			}
			if(isAp) level++;
		}
		if(level>0){
			
			if(hashtableForInnerNodes==null){
				System.out.println("no hashtable for inner nodes");
			}
			short[] lcaKey = new short[level];
			System.arraycopy(leaves[0].pathKey, 0, lcaKey, 0, level);
			lca = (EMLInnerNode) hashtableForInnerNodes.get(codeKey(lcaKey));
		
			// Without an LCA, from no common prefix or no table entry, the whole forest's size()
			// is the denominator.
			if(lca!=null) currentSize = lca.NumberOfSuccessors;
			else currentSize = size();
			
		}else{
			currentSize = size();
		}
		System.out.println("q: "+leaves.length/currentSize);
			if(((float)leaves.length/(float)currentSize) < compactnessValue){
				
				// One slot per leaf suffices since there are never more groups than leaves; groups
				// follow the order their codes first appear in.
				Vector[] subArray = new Vector[leaves.length];
			
				for(int i = 0; i < subArray.length; i++) subArray[i] = new Vector(0);
			
			for(int i=0;i<leaves.length;i++){
				// Two or more distinct leaves lie strictly below their shared prefix, so no key ends at level.
				Short code = new Short(leaves[i].pathKey[level]);
				if(!disCodes.contains(code)){
					disCodes.add(code);
				}
				subArray[disCodes.indexOf(code)].add(leaves[i]);
			}
			// Because the leaves first differ at level, there are at least two groups, so each
			// recursive call gets fewer leaves and the recursion ends.
			for(int i=0;i<subArray.length;i++){
				subArray[i].trimToSize();		
			if(subArray[i].size()>1){
						EMLLeafNode[] arr = new EMLLeafNode[subArray[i].size()];
						for(int j=0; j<arr.length; j++){
							arr[j] = (EMLLeafNode) subArray[i].get(j);
						}
						returnVec.addAll(splitLCA(arr));
			}else if(subArray[i].size()==1){
				returnVec.add(subArray[i].get(0));
			}
			}
			
			
			return returnVec;
		}else{
			// Compact leaves without an LCA come back as every inner root of the forest; leaf
			// roots are left out.
			if(lca==null){
				for(int i=0; i<forest.length;i++){
					if (forest[i] instanceof EMLInnerNode) returnVec.add(forest[i]);
				}
				return returnVec;
			}else{
				returnVec.add(lca);
			return returnVec;
			}
		}
		
		
	}
	
	
	/**
	 * Builds a pruned copy around a set of leaves by splitLCA's compactness rule: a non-compact
	 * set gets a copy of the LCA, or a fresh root, with one child per group, and a compact set
	 * gets a copy of the ancestor reached by climbing while the parent's share stays above
	 * compactnessValue.
	 */
	public EMLGeneralNode splitLCATree(EMLLeafNode[] leaves){  
		EMLInnerNode lca = null;
		EMLGeneralNode rootcopy = null;
		
		Vector disCodes = new Vector(0);
		boolean isAp=true;
		int level=0;
		int currentSize;
		int minLength = minCodeLength(leaves); 
		
		System.out.println("number of leaves: "+leaves.length);	
		if(leaves.length>1){	
		while(isAp&&level<minLength){
			for(int i=1;i<leaves.length;i++){
				isAp= isAp&&leaves[i].pathKey[level]==leaves[i-1].pathKey[level];
			}
			if(isAp) level++;
		}
		
		}else{
			// A single leaf is measured against its parent: level is the parent's key length, the
			// quotient is 1 over the parent's successors, and the group code below is the leaf's
			// own child index.
			level = minLength-1; //a single leaf
		}
	
		if(level>0){	
			if(hashtableForInnerNodes ==null){
				System.out.println("no hashtable for inner nodes");
			}
			short[] lcaKey = new short[level];
			System.arraycopy(leaves[0].pathKey, 0, lcaKey, 0, level);
			lca = (EMLInnerNode) hashtableForInnerNodes.get(codeKey(lcaKey));
		
			if(lca!=null) currentSize = lca.NumberOfSuccessors;
			else currentSize = size();
			
		}else{
			currentSize = size();
		}
		System.out.println("leaves.length: "+leaves.length+"   succ: "+currentSize);
		System.out.println("Quotient2: "+((float)leaves.length/(float)currentSize));
		
			
				Vector[] subArray = new Vector[leaves.length];
			
				for(int i = 0; i < subArray.length; i++) subArray[i] = new Vector(0);


			
			// Grouping happens before the compactness test because the compact branch also reads
			// disCodes.
			for(int i=0;i<leaves.length;i++){
				Short code = new Short(leaves[i].pathKey[level]);
				if(!disCodes.contains(code)){
					disCodes.add(code);
				}
				subArray[disCodes.indexOf(code)].add(leaves[i]);
			}
			
			if(((float)leaves.length/(float)currentSize) < compactnessValue){
				
				if(lca!=null){
					
					rootcopy = new EMLInnerNode(lca);
					rootcopy.jjtSetParent(lca.jjtGetParent());
					rootcopy.length_of_incoming_edge = lca.length_of_incoming_edge;
				}else{
					rootcopy = new EMLInnerNode();
					// The new root stands above the trees, whose path keys begin with their index; the
					// filtered Forest keys its inner nodes by these path keys.
					((EMLInnerNode)rootcopy).pathKey = new short[0];
					// Without an LCA the fresh root borrows the first tree's E_Value and edge
					// length, taken from the linked node for a pseudo leaf; a leaf as first tree
					// gives E_Value 1.0.
					if(forest[0] instanceof EMLInnerNode){
						rootcopy.E_Value = forest[0].E_Value;
						rootcopy.length_of_incoming_edge = forest[0].length_of_incoming_edge;
					}						
					else if (forest[0] instanceof EMLPseudoLeaf){
						rootcopy.E_Value = ((EMLPseudoLeaf)forest[0]).linkedNode.E_Value;
						rootcopy.length_of_incoming_edge = ((EMLPseudoLeaf)forest[0]).linkedNode.length_of_incoming_edge;
					}
					else{
						rootcopy.length_of_incoming_edge = forest[0].length_of_incoming_edge;
						rootcopy.E_Value = 1.0;
					}
				}
									
				
			
			
			for(int i=0;i<subArray.length;i++){
				subArray[i].trimToSize();		
			if(subArray[i].size()>1){
						EMLLeafNode[] arr = new EMLLeafNode[subArray[i].size()];
						for(int j=0; j<arr.length; j++){
							arr[j] = (EMLLeafNode) subArray[i].get(j);
						}
						EMLGeneralNode tmp = splitLCATree(arr);
						// Each group is added at index i, its position among the groups.
						rootcopy.jjtAddChild(tmp,i);
						tmp.jjtSetParent(rootcopy);
						double lei = 0.0;
						if(treeType.equals("SYSTERS")){
												// For SYSTERS trees, an edge length is the
												// difference of base-10 logs of the E_Values. ZEROVAL
												// replaces zero so that the log stays finite.
												lei = MyMath.log10(rootcopy.E_Value) - MyMath.log10((tmp.E_Value==0.0)?ZEROVAL:tmp.E_Value);
												tmp.length_of_incoming_edge = lei;
						}else{
							tmp.length_of_incoming_edge = connectingEdgeLength(rootcopy,tmp);
						}
						
			}else if(subArray[i].size()==1){	
				
				EMLLeafNode tmpLeaf = (EMLLeafNode) subArray[i].get(0);
				
				// A lone leaf is widened to an ancestor while 1 over that ancestor's parent
				// successors stays above compactnessValue, and that subtree is copied.
				SimpleNode tmpNode = climbToCompactnessLimit(tmpLeaf, compactnessValue );
				EMLGeneralNode tmp = copySubtree(tmpNode);
				rootcopy.jjtAddChild(tmp,i);
				tmp.jjtSetParent(rootcopy);
				
				if(treeType.equals("SYSTERS")){
					double lei = 0.0;
					// log10 needs a positive argument, so a non-positive root E_Value sets the
					// edge to 0 instead.
					if(rootcopy.E_Value>0){
							if (tmp instanceof EMLInnerNode){
								lei = MyMath.log10(rootcopy.E_Value)- MyMath.log10(tmp.E_Value);
								tmp.length_of_incoming_edge = lei;
							}else{
								lei = MyMath.log10(rootcopy.E_Value)- MyMath.log10(ZEROVAL);
								tmp.length_of_incoming_edge = lei;
							}
					}else{
						tmp.length_of_incoming_edge = 0;
					}
				}else{
					tmp.length_of_incoming_edge= connectingEdgeLength(rootcopy,tmp);
				}
			}
			}
			
			
			return rootcopy;
		}else{
			SimpleNode tmpLCA = (lca==null) ? null : climbToCompactnessLimit(lca, leaves.length, compactnessValue);// climb until terminationcriterion does not hold anymore
			// No LCA: a new root gets one child per tree in forest order; leaf roots and trees
			// whose index is among the group codes are copied whole, the others collapse into
			// pseudo leaves linked to the original roots.
			if(tmpLCA==null){
				EMLInnerNode rootCopy = new EMLInnerNode();
				rootCopy.pathKey = new short[0]; // keyed as the new root of the other branch
				
				for(int i = 0; i<forest.length; i++){
					if(forest[i] instanceof EMLLeafNode || disCodes.contains(new Short((short)i))){
						EMLGeneralNode tmp = copySubtree(forest[i]);
						rootCopy.jjtSetChild(tmp,i);
						tmp.jjtSetParent(rootCopy);
					}else{
						EMLPseudoLeaf tmp = new EMLPseudoLeaf((EMLInnerNode)forest[i],forest[i].color);
						rootCopy.jjtSetChild(tmp,i);
						tmp.jjtSetParent(rootCopy);
					}
					
				}
				return rootCopy;
			}
			EMLGeneralNode tmp = copySubtree(tmpLCA);
			
				// The copy keeps the original's parent, so climbing from it leads back into the
				// source tree.
				if(tmpLCA.jjtGetParent()!=null){
					tmp.jjtSetParent(tmpLCA.jjtGetParent());
				}
			
			return tmp;
		}
		
		
	}
	
	/**
	 * Climbs while the leaf count over the parent's successors stays above compactness; the double
	 * cast avoids integer division. Example, compactness 0.5 and 6 leaves: a parent of 10
	 * successors (0.6) is climbed to; if its parent has 20 (0.3) the walk stops and returns the
	 * node with 10.
	 */
	private EMLInnerNode climbToCompactnessLimit(EMLInnerNode node, int leaves, double compactness ){
		EMLInnerNode tmp = node;
		while(tmp.jjtGetParent()!=null && ((double)leaves/((EMLInnerNode)tmp.jjtGetParent()).NumberOfSuccessors > compactness) ){
			tmp = (EMLInnerNode) tmp.jjtGetParent();
		}
		return tmp;
		
	}
	
	/**
	 * Returns the leaf when 1 over its parent's successors is below compactness; otherwise climbs
	 * from the parent while 1 over the next parent's successors is above it. With 0.5, a parent of
	 * 2 gives 0.5, not below, so the parent is taken; a grandparent of 4 (0.25) ends the climb.
	 */
	private EMLGeneralNode climbToCompactnessLimit(EMLLeafNode leaf, double compactness ){
			if(leaf.jjtGetParent()==null || 1.0/((EMLInnerNode)leaf.jjtGetParent()).NumberOfSuccessors < compactness){
				return leaf;
			}
			
			EMLInnerNode tmp = (EMLInnerNode)leaf.jjtGetParent();
			
			
			while(tmp.jjtGetParent()!=null && 1.0/((EMLInnerNode)tmp.jjtGetParent()).NumberOfSuccessors > compactness){
				tmp = (EMLInnerNode) tmp.jjtGetParent();
				
			}
			return tmp;
		
	}
	
	/**
	 * Sums incoming edge lengths from cur upward, excluding root's own edge; if root is not above
	 * cur, the walk runs to the top of cur's tree. Example: cur with 0.3 under a node with 0.2
	 * under root gives 0.5.
	 */
	private static double connectingEdgeLength(EMLGeneralNode root, EMLGeneralNode cur){
		double res = 0.0;
		EMLGeneralNode t = cur;
		while(t!=null&&!t.equals(root)){
			res += t.length_of_incoming_edge;
			t = (EMLGeneralNode) t.jjtGetParent();
		}
		return res;
	}
	/**
	 * Calculates distance between two given nodes
	 * @param node1
	 * @param node2
	 * @return distance between two given nodes, -1 if no LCA is found
	 */
	public double distance(EMLGeneralNode node1, EMLGeneralNode node2){
		double length = 0.0;
		EMLInnerNode tmpNode1;
		// A leaf contributes its own edge and is replaced by its parent; a pseudo leaf is replaced
		// by its linked node with no edge added.
		if(node1 instanceof EMLLeafNode){
			length += node1.length_of_incoming_edge;
			tmpNode1 = (EMLInnerNode) ((EMLLeafNode)node1).jjtGetParent();
		}else if(node1 instanceof EMLPseudoLeaf){
			tmpNode1 = ((EMLPseudoLeaf)node1).linkedNode;
		}else{
			tmpNode1 = (EMLInnerNode) node1;
		}
		EMLInnerNode tmpNode2;
		if(node2 instanceof EMLLeafNode){
			length += node2.length_of_incoming_edge;
			tmpNode2 = (EMLInnerNode) ((EMLLeafNode)node2).jjtGetParent();
		}else if(node2 instanceof EMLPseudoLeaf){
			tmpNode2 = ((EMLPseudoLeaf)node2).linkedNode;
		}else{
			tmpNode2 = (EMLInnerNode) node2;
		}		
		
		if(tmpNode1.equals(tmpNode2)){ 
			return length;
		}else{
			// The LCA comes from path keys, so keys and the inner-node table must be prepared;
			// nodes in different trees give -1.
			EMLInnerNode lca = LCA(new EMLInnerNode[]{tmpNode1,tmpNode2});
			if(lca==null){ 
				return -1.0;
			}else if(lca.equals(tmpNode1)){
				
				length += connectingEdgeLength(tmpNode1,tmpNode2);													
				
				return length;
			}else if(lca.equals(node2)){
				length += connectingEdgeLength(tmpNode2,tmpNode1);					
				
				return length;
			}else{ 
				// Both sides are summed up to the LCA. Example: leaves with edges 1 and 2 under X
				// and Y, hanging from the LCA by 0.5 and 0.7, are 4.2 apart.
				length += connectingEdgeLength(lca,tmpNode1);
				length += connectingEdgeLength(lca,tmpNode2);
				
				return length;
			}
		}			
	}
	
	/**
	 * Throws on an empty array since it reads the first key; callers compare prefixes only up to
	 * this length.
	 */
	private static int minCodeLength(EMLLeafNode[] leaves){
		int minLength = leaves[0].pathKey.length;
		for(int i=1; i<leaves.length;i++){
			minLength = Math.min(minLength,leaves[i].pathKey.length);
		}
		return minLength;
	}
	
	public void getGeneralInfos(){
		// The maxima are reset because computeDepth and computeFanout only raise them with
		// Math.max, so repeated calls would keep stale values.
		MAX_DEPTH = 0;
		MAX_FANOUT = 0;
		computeDepth();
		computeFanout();
		System.out.println("max. depth:  "+MAX_DEPTH);
		System.out.println("max. fanout: "+MAX_FANOUT);
		System.out.println("max. steps: "+this.computeDepthSteps());
		System.out.println("min edge length: "+this.computeMinEdgeLength());
		System.out.println("max edge length: "+this.computeMaxEdgeLength());
		if(hashtableForLeaves!=null) System.out.println("Number of leaves: "+hashtableForLeaves.size());
		if(hashtableForInnerNodes!=null) System.out.println("Number of inner nodes: "+hashtableForInnerNodes.size());
	}
	
	/**
	 * Only inner roots count; a forest of leaf roots leaves the maximum unchanged.
	 */
	public void computeDepth(){
		for(int i=0; i<forest.length;i++){
			if(forest[i] instanceof EMLInnerNode){
				MAX_DEPTH = Math.max(MAX_DEPTH,((EMLInnerNode)forest[i]).getMaxDepth(0));
			}
		}
	}
	
	
	public int computeDepthSteps(){
		int r = 0;
		for(int i=0; i<forest.length;i++){
			if(forest[i] instanceof EMLInnerNode){
				r = Math.max(r,((EMLInnerNode)forest[i]).getMaxDepthSteps());
			}
		}
		return r;
	}
	
	public double computeMinEdgeLength(){
		// r starts above any length, so a forest without inner roots gives Infinity.
		double r = Double.POSITIVE_INFINITY;
		for(int i=0; i<forest.length;i++){
			if(forest[i] instanceof EMLInnerNode){
				r = Math.min(r,((EMLInnerNode)forest[i]).getMinEdgeLength());
			}
		}
		return r;
	}
	
	public double computeMaxEdgeLength(){
		// Starts at 0, so a forest without inner roots returns 0.
		double r = 0.0;
		for(int i=0; i<forest.length;i++){
			if(forest[i] instanceof EMLInnerNode){
				r = Math.max(r,((EMLInnerNode)forest[i]).getMaxEdgeLength());
			}
		}
		return r;
	}
	
	
	public void computeFanout(){
		for(int i=0; i<forest.length;i++){
			if(forest[i] instanceof EMLInnerNode){
				MAX_FANOUT = Math.max(MAX_FANOUT,((EMLInnerNode)forest[i]).getMaxFanout(0));
			}
		}
	}
	
	/**
	 * Total successor count, used as the denominator when no LCA exists: an inner root adds
	 * NumberOfSuccessors, a pseudo-leaf root realSuccessorNumber, any other root 1.
	 */
	public int size(){
		int size = 0;
		for(int i=0; i< forest.length; i++){
			if(forest[i] instanceof EMLInnerNode) size+=((EMLInnerNode)forest[i]).NumberOfSuccessors;
			else if(forest[i] instanceof EMLPseudoLeaf) size += ((EMLPseudoLeaf)forest[i]).realSuccessorNumber;
			else size++;
		}
		return size;
	}
	
	/**
	 * Deep-copies a subtree: an inner node is copied with its colour and its children recursed, a
	 * leaf is copied and returned at once, and a pseudo-leaf child becomes a new NavyBlue pseudo
	 * leaf linked to the same original node. Each copied child gets the copy as parent.
	 */
	private static EMLGeneralNode copySubtree(Node node){
		EMLGeneralNode tmp = null;
		if (node instanceof EMLInnerNode) tmp =  new EMLInnerNode((EMLInnerNode)node,((EMLGeneralNode)node).color);
		else {
			tmp = new EMLLeafNode((EMLLeafNode)node,((EMLGeneralNode)node).color);
			
			
			
			return tmp;
		
		}
		for(int i=0; i<((SimpleNode)node).jjtGetNumChildren();i++){
			if(node.jjtGetChild(i) instanceof EMLInnerNode){
			tmp.jjtAddChild(copySubtree(node.jjtGetChild(i)),i);
			tmp.jjtGetChild(i).jjtSetParent(tmp);
			}else{
				if(node.jjtGetChild(i) instanceof EMLPseudoLeaf){
					tmp.jjtAddChild(new EMLPseudoLeaf(((EMLPseudoLeaf)node.jjtGetChild(i)).linkedNode,MyColors.NavyBlue),i);
				}else{
					tmp.jjtAddChild(copySubtree(node.jjtGetChild(i)),i);
				}
				tmp.jjtGetChild(i).jjtSetParent(tmp);
			}
		}
		
		return tmp;
	}
	
	public EMLLeafNode searchForLeafWithAnnotation(String anno){
		EMLLeafNode res = null;
		
		// Stops at the first tree that finds a match, so an earlier tree wins; null when none
		// matches.
		for(int i=0; i<forest.length && res == null; i++){
			res = forest[i].searchForLeafWithAnnotation(anno);
		}
		return res;
	}
	
	public double getCompactness(){
		return compactnessValue; 
	}
	
	public void setCompactness(double d){
		this.compactnessValue = d;
	}
	
	/**
	 * Inner roots recurse, pseudo-leaf roots invert their linked original tree, and leaf roots
	 * invert only themselves.
	 */
	public void invertColors(){
		for(int i=0;i<forest.length;i++){
			if(forest[i] instanceof EMLInnerNode) {
				forest[i].invertColors();
			}else if(forest[i] instanceof EMLPseudoLeaf){
				  ((EMLPseudoLeaf)forest[i]).linkedNode.invertColors();
			}else if (forest[i] instanceof EMLLeafNode){
				forest[i].invertColor();
			}
		
			
		}
	}
	
	
	
	/**
	 * Indexes inner nodes by codeKey of their path key and leaves by accession number, replacing
	 * earlier entries with the same key; a pseudo leaf is followed into its linked node, so that
	 * subtree is indexed too. Entries go into this Forest's own tables whatever forest is passed.
	 */
	public void putIntoHashtable(Forest forest, EMLGeneralNode node){
		if (node instanceof EMLInnerNode){
			hashtableForInnerNodes.put(codeKey(((EMLInnerNode) node).pathKey), node);
			if(node.children!=null){
				for(int i=0; i<node.children.length;i++) {
					putIntoHashtable(forest, (EMLGeneralNode) node.jjtGetChild(i) );
				}
			}			
		}else if(node instanceof EMLLeafNode)
			hashtableForLeaves.put(((EMLLeafNode)node).getAccessionNumber(), node);
		else if (node instanceof EMLPseudoLeaf){
			this.putIntoHashtable(forest,((EMLPseudoLeaf) node).linkedNode);
		}
	}
	
	
	
}
