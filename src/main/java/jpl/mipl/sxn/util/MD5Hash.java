/*
 * Computes an MD5 digest once, at construction, from a string or bytes, and renders it as a
 * 32-character lowercase hex string.
 */
package jpl.mipl.sxn.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Hash {
	private byte[] digest;
	
	public MD5Hash(String input) throws NoSuchAlgorithmException {
		// getBytes uses the platform default charset, so one string can hash differently across
		// platforms.
		this(input.getBytes());
	}
	
	public MD5Hash(byte[] bytes) throws NoSuchAlgorithmException {
		MessageDigest m = MessageDigest.getInstance("MD5");
		m.update(bytes);
		this.digest = m.digest();
	}
	
	public String to_hex_string() {
		BigInteger bigInteger = new BigInteger(1, this.digest);
		String hash = bigInteger.toString(16);
		// BigInteger drops leading zero digits, so a digest starting with byte 0x0f would print
		// only 31 characters without this padding.
		while(hash.length() < 32) { hash = "0"+hash; }
		return hash;
	}
	
	public static void main(String[] args) throws NoSuchAlgorithmException {
		MD5Hash md5Hash = new MD5Hash("");
		System.err.println(md5Hash.to_hex_string());
	}
}
