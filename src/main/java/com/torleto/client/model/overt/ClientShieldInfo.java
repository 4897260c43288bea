package com.torleto.client.model.overt;

public class ClientShieldInfo {
    public String m_mainShield;
    public int m_versionShield;
    public boolean m_showMoney;
}
