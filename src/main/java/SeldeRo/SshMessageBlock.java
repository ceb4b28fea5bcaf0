/*
 * Holds one message as a type code, a payload and extra bytes.
 */
package SeldeRo;

class SshMessageBlock {
	public int type;
	public byte[] payload;
	public byte extra[];

}
