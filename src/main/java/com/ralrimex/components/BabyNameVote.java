/*
 * Pairs a name id with the vote value cast for it.
 */
package com.ralrimex.components;

public class BabyNameVote {
    public int nameId;
    public int voteValue;

    public BabyNameVote(int nameId, int voteValue){
        this.nameId = nameId;
        this.voteValue = voteValue;
    }
}
