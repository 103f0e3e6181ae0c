/*
 * Holds named colors as interface fields, which the language makes public, static and final, so
 * every class implementing or naming this interface shares the same Color instances. Each color is
 * given as red, green and blue components from 0 to 255. Several names carry identical values:
 * DeepSkyBlue equals DeepSkyBlue1 and red equals red1, so choosing between them changes nothing on
 * screen. Numbered variants such as LightSkyBlue1 to LightSkyBlue4 grow darker as the number
 * rises.
 */
package org.lorvenia.trees;

import java.awt.Color;

/**
 * MyColors provides color names
 *
 */
public interface MyColors{

   static Color NavyBlue = new Color( 0, 0, 128);
   static Color LightSlateBlue = new Color(132,112,255);
   static Color MediumBlue = new Color(0,0,205);

   static Color ForestGreen = new Color(34,139,34);
   static Color firebrick = new Color(178,34,34);
   static Color orchid = new Color(218,112,214);
   static Color tomato = new Color(255,99,71);
   /**
    * Pure full-intensity green, much brighter than ForestGreen or LimeGreen above.
    */
   static Color green = new Color(0,255,0);
   static Color DarkGoldenrod = new Color(184,134,11);
   static Color DarkSlateGrey = new Color(47,79,79);
   static Color cornsilk = new Color(255,248,205);
   static Color LightSkyBlue = new Color(135,206,250);
   static Color LightSkyBlue1 = new Color(176,226,255);
   static Color LightSkyBlue2 = new Color(164,211,238);
   static Color LightSkyBlue3 = new Color(141,182,205);
   static Color LightSkyBlue4 = new Color(96,123,139);
   static Color DarkSeaGreen = new Color(143,188,143);
   static Color LimeGreen = new Color(50,205,50);
   static Color goldenrod = new Color(218,165,32);
   static Color purple = new Color(160,32,240);
   static Color cyan3 = new Color(0,205,205);
   static Color ivory = new Color(255,255,240);
   static Color LavenderBlush3 = new Color(205,193,197);
   static Color LightSteelBlue = new Color(176,196,222);
   static Color LightSteelBlue1 = new Color(202,225,255);
   static Color LightSteelBlue2 = new Color(188,210,238);
   static Color LightSteelBlue3 = new Color(162,181,205);
   static Color LightSteelBlue4 = new Color(110,123,139);
   static Color gold = new Color(255,215,0);
   static Color MediumVioletRed = new Color(199,21,133);
   static Color OliveDrab = new Color(107,142,35);
   static Color DeepSkyBlue = new Color(0,191,255);
   static Color DeepSkyBlue1 = new Color(0,191,255);
   static Color DeepSkyBlue2 = new Color(0,178,238);
   static Color DeepSkyBlue3 = new Color(0,154,205);
   static Color DeepSkyBlue4 = new Color(0,104,139);
   /**
    * The red series drops only the red component, from 255 down to 139 for red4.
    */
   static Color red = new Color(255,0,0);
   static Color red1 = new Color(255,0,0);
   static Color red2 = new Color(238,0,0);
   static Color red3 = new Color(205,0,0);
   static Color red4 = new Color(139,0,0);
   static Color OrangeRed = new Color(255,69,0);
   static Color yellow = new Color(255,255,0);

} // end interface
