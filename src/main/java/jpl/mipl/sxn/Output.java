/*
 * Pairs response body bytes with their MIME type, so a handler can set the content type and length
 * together.
 */
package jpl.mipl.sxn;

import java.io.Serializable;

public class Output implements Serializable {
	private static final long serialVersionUID = 1L;
	public byte[] data = null;
	public String mimeType = null;	
	
	public Output(byte[] data, String mimeType) {
		super();
		this.data = data;
		this.mimeType = mimeType;
	}
}
