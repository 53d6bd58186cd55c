/*
 * Holds one spelling of a name with its rank in each country chart, an overall rank and classic
 * flags, plus a link back to its group. Chart filtering reads these ranks and treats an
 * overallRank of zero or less as unranked.
 */
package com.ralrimex.components;

public class BabySpelling {
    public String name = "";
    
    public short ukRank;

    public short usRank;

    public short canadaRank;

    public short australiaRank;

    public short franceRank;

    public short hispanicRank;

    public short germanRank;

    public short swedishRank;

    public short spanishRank;

    public short italianRank;

    public short turkishRank;

    public short russianRank;

    public short dutchRank;

    public short overallRank;

    public boolean ukClassic;

    public boolean usClassic;

    public boolean canadianClassic;

    public boolean australianClassic;

    public boolean franceClassic;

    public boolean hispanicClassic;

    public boolean germanClassic;

    public boolean genericClassic;
    
    public BabyNameGroup group;
    
    public BabySpelling(BabyNameGroup group){
        this.group = group;
    }
    
    /**
     * Leaves group null, as in the placeholder spelling that getCommonName returns for a group
     * with no spellings.
     */
    public BabySpelling(){
        
    }
}
