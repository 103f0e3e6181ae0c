package org.lorvenia.trees;

/**
 * <p>MyMath provides some mathematical functions (for example, the logarithm log10)</p>
 *
 */
public class MyMath {  // exclusively static methods

  /**
   * this function calculates the log10
   * @param val
   * @return log10 of val
   */
  public static double log10(double val)
  {
    // Base change: ln(100)/ln(10) = 2. Zero gives -Infinity and negative values give NaN.
    return Math.log(val)/Math.log(10);  // base change of the logarithm

  } // end log10()


} // end class
