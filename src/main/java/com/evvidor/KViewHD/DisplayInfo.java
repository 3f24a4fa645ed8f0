/*
 * Plain holder of screen measurements: dp and DPI sizes, pixel dimensions, toolbar and
 * toolbar-list sizes in P and L variants, grid-view flags and pixel-per-dp ratios. It has no
 * methods, so each field stays zero or false until it is assigned.
 */
package com.evvidor.KViewHD;

class DisplayInfo {

	int ndpX;
	int ndpY;
	float fDPIX;
	float fDPIY;
	boolean boolSmallLandscape;
	boolean boolSmallPortrait; 

	int nPixelWidth;
	int nPixelHeight;

	int nPixelToolbarButtonHeightP;
	int nPixelToolbarButtonHeightL;

	int nPixelToolbarButtonWidthP;
	int nPixelToolbarButtonWidthL;

	int nPixelToolbarHeightL;
	int nPixelToolbarHeightP;

	int nPixelToolbarListHeightL;
	int nPixelToolbarListHeightP;

	int nPixelToolbarListWidthL;
	int nPixelToolbarListWidthP;

	boolean boolPortrait2x2View;
	boolean boolPortrait3x3View;
	boolean boolPortrait4x4View;

	float fPixelPerDPX;
	float fPixelPerDPY;

}
