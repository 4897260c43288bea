package com.torleto.client.model.overt;

public class ClientShieldInfo {
    public boolean m_mainShield;
    public boolean m_versionShield;
    public boolean m_showMoney;
}
