package co.mellevel.lib.strongswan;

import java.io.Serializable;

/**
 * One VPN server and the credentials for it, handed to ACVpnService as the Intent extra
 * "EXTRA_KEY_SERVER_ADDRESS".
 */
public class VpnServer implements Serializable {
    /**
     * Fixed so a server serialized into an Intent reads back after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    public String host;
    /**
     * The IKE port; 500 unless the server list names another.
     */
    public int port = 500;
    public String eapUser;
    public String eapPassword;
    public String account;
    public String password;
    public String country;
    public String diviceid;
    public String uid;
    public boolean isTwoRetryConnect;
    public boolean isDefautretry;
}
