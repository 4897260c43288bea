package com.torleto.client.model.overt;

public class UserPublicTagInfo {
    public long m_id;
    public String m_name;
    public java.util.List<Object> m_list;
}
