/*
 * Describes an image by its format, width, height and bit depth.
 */
package com.symerex.client.guide;

public class ImageProperties{
	
	public ImageProperties (String format, int width, int height, int bitDepth)
	{
		
	}
	
	public String getFormat()
	{
		return null;
	}
	
	public int getWidth()
	{
		return 0;
	}
	
	public int getHeight()
	{
		return 0;
	}
	
	public int getBitDepth()
	{
		return 0;
	}



}
