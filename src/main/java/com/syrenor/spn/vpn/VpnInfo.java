package com.syrenor.spn.vpn;

/**
 * One entry of the server list (serlist) with the shared credentials of the list's "map".
 */
public class VpnInfo {
    /**
     * Every value is kept as text, server_load and sort included; unset fields stay null.
     */
    public String account;
    public String eappasswd;
    public String eapuser;
    public String passwd;
    public String city;
    public String host_ip;
    public String server_load;
    public String sort;
    public String country;
    public String service_type;
    public String ico;
}
