package com.torleto.client.model.overt;

public class SystemTipInfo {
    public String m_title;
    public String m_describe;
    public String m_actionName;
    public long m_id;
    public String m_links;
}
