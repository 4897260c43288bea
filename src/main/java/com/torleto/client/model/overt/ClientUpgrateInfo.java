package com.torleto.client.model.overt;

public class ClientUpgrateInfo {
    public String m_desc;
    public int m_updateState;
    public String m_downUrl;
    public String m_newVersion;
    public long m_packetSize;
}
