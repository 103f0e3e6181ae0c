package org.lorvenia.trees;

/**
 * <p>Beschreibung: GeneralUtilities provides some frequently used methods</p>
 *
 *
 */
public interface GeneralUtilities {

    /**
     * makes new array with size n+1 and puts
     * newElement to the last position
     * @param oldArray array to extend
     * @param newElement element to append
     * @return newArray
     */
    abstract Object[] addElementToArray(Object[] oldArray, Object newElement);



} // end interface
