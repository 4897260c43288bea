package com.torleto.client.model.overt;

public class UserPersonalityTagInfo {
    public String m_name;
    public long m_id;
    public long m_pid;
    public String m_icoUrl;
    public int m_recomm;
    public int m_reSort;
}
