package com.torleto.client.model.overt;

public class ClientUpgrateInfo {
    public int m_updateState;
    public String m_newVersion;
    public String m_desc;
    public String m_downUrl;
    public long m_packetSize;
}
