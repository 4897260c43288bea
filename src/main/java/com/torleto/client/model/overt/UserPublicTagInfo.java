package com.torleto.client.model.overt;

public class UserPublicTagInfo {
    public String m_name;
    public long m_id;
    public java.util.List<UserPersonalityTagInfo> m_list = new java.util.ArrayList<>();
}
