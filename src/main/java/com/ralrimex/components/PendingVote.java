/*
 * Plain record of a vote: key, like flag, timestamp, name id and BabyNameGroup.
 */
package com.ralrimex.components;

public class PendingVote {
    public int pk;
    public boolean like;
    public long timestamp;
    public int nameId;
    public BabyNameGroup babyNameGroup;
}
