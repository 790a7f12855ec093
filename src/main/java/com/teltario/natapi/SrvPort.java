/*
 * Pairs a local and a remote port, both held as strings.
 */
package com.teltario.natapi;

public class SrvPort
{
	public String lport;
	public String rport;    
};
