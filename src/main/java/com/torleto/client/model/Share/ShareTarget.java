/*
 * Plain holder pairing a share target's numeric id and display name with its channel.
 */
package com.torleto.client.model.Share;

public class ShareTarget {
    public int id;
    public String name;

    public ShareTypeModel type;
}
