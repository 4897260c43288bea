/*
 * Plain data holder for one message entry: it adds ids, timestamps, status, links, counters and
 * flags to the inherited media fields, and every field is public and mutable.
 */
package com.torleto.client.chat.model;

import com.torleto.client.entity.media.MediaMeta;

public class MessageItem extends MediaMeta {
    public int itemId,parentId;
    public long createTime=0;
    public int status=0;
    public long updateTime=0;
    public String title2=null;
    public String url=null;
    public String imageUrl=null;
    public int type=0;
    public int count=0;
    public int flags=0;
    public boolean read=false;
    public int level=0;
    public int priority=0;
    public long expireTime=0;
    public int extra=0;
}
