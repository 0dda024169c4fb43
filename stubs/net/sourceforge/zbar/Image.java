/*
 * Stand-in for ZBar's net.sourceforge.zbar.Image (an image to scan); only the grey "Y800" format
 * (the luminance plane that begins a camera preview frame) is read.
 */
package net.sourceforge.zbar;

public class Image {

	final int width;
	final int height;
	final String format;
	byte[] data;

	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
		this.format = format;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
