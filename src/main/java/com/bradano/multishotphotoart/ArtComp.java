/*
 * Settings that PhotoArt.createArt reads when composing an image.
 */
package com.bradano.multishotphotoart;

public class ArtComp {
	// have default value
	public String frame = "01.png";
	public String effectPhoto=PhotoEffect.NORMAL;
	/**
	 * At 100, 300, 300 and 300, createArt skips color mixing.
	 */
	public int brightness=100;
	public int red=300;
	public int green=300;
	public int blue=300;
	public int bgColor=0;
	public String bgAsset = null;
	
}
