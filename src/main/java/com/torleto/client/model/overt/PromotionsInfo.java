package com.torleto.client.model.overt;

public class PromotionsInfo {
    public String m_imageUrl;
    public String[] m_titleName;
    public String[] m_titleNameColor;
    public String m_describe;
    public String m_actionName;
    public long m_id;
    public String m_links;
}
