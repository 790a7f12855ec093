/*
 * Settings record passed to NatNativeAPI.NatSetCfg. The constructor creates the log and UPnP
 * sub-configs and eight server-port slots. The STUN, TURN and SIP arrays stay null until assigned.
 */
package com.teltario.natapi;

public class NatConfig
{
	public int use_tls;			
	public int max_calls;
	public int srv_port_count;
	public int max_srv_port_count;
	public SrvPort[] natnl_srv_ports;
	public String device_id;
	public String device_pwd;
    public int disable_sdp_compress;
    public int bandwidth_KBs_limit;        
    public LogCfg mLogCfg;
    public UpnpCfg mUpnpCfg;
    public int tnl_timeout_sec;
    
    // ICE settings.
    public int use_stun;
    public int use_turn;
    public int force_to_use_ice;
    public int verify_server; 
    
    public int stun_srv_cnt;
    public String [] stun_srv;
    
    public int turn_srv_cnt;
    public String [] turn_srv;
    
    public int sip_srv_cnt;
    public String [] sip_srv;
        
    public NatConfig()
    {
    	mLogCfg = new LogCfg();    	
    	mUpnpCfg = new UpnpCfg();
    	max_srv_port_count = 8;
    	natnl_srv_ports = new SrvPort[max_srv_port_count];
    	// Each slot is pre-filled, so no natnl_srv_ports entry is null.
    	for(int i=0;i<max_srv_port_count;i++) natnl_srv_ports[i] = new SrvPort();
    }
};
