/*
 * Holds one set of extraction hints: head and tail byte counts to skip, the offsets of a length
 * field, that field's width as a LENGTH_TYPE constant, and whether to extract data. The nested Map
 * keeps one flag per field, and SetHintDialog sets a flag to false where selected items disagree.
 */
package zenvavel.tapeimageextractor;

class HintsCrate {
    public static final int LENGTH_TYPE_NONE = 0;
    public static final int LENGTH_TYPE_8BIT = 1;
    public static final int LENGTH_TYPE_16BIT = 2;

    public int skipHead;
    public int skipTail;
    public int lengthOffsetLow;
    public int lengthOffsetHigh;
    public int lengthType;
    public boolean extractData;

    HintsCrate( int skipHead, int skipTail, int lengthOffsetLow, int lengthOffsetHigh, int lengthType, boolean extractData){
        this.skipHead = skipHead;
        this.skipTail = skipTail;
        this.lengthOffsetLow = lengthOffsetLow;
        this.lengthOffsetHigh = lengthOffsetHigh;
        this.lengthType = lengthType;
        this.extractData = extractData;
    }

    HintsCrate(){
        skipHead        = 0;
        skipTail        = 0;
        lengthOffsetLow = 0;
        lengthOffsetHigh= 0;
        lengthType      = LENGTH_TYPE_NONE;
        extractData     = false;
    }

    /**
     * Builds a new instance from the current primitive fields, so a later change to either object
     * leaves the other unchanged.
     */
    HintsCrate getCopy(){
        HintsCrate c = new HintsCrate( skipHead, skipTail, lengthOffsetLow, lengthOffsetHigh, lengthType, extractData );
        return c;
    }

    static class Map {
        boolean skipHead;
        boolean skipTail;
        boolean lengthOffsetLow;
        boolean lengthOffsetHigh;
        boolean lengthType;
        boolean extractData;

        /**
         * Gives all six flags the same value; true marks every field as holding one known value.
         */
        Map( boolean b ){
            skipHead = b;
            skipTail = b;
            lengthOffsetLow = b;
            lengthOffsetHigh = b;
            lengthType = b;
            extractData = b;
        }
    }

}
