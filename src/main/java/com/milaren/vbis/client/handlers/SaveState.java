/*
 * Decodes an int bit field into three flags: value 1 is a system error, 2 is illegal and 4 is
 * invalid. isLegal is true only when none of these bits is set. For example, 6 gives illegal and
 * invalid true, systemError false and isLegal false, while 0 is legal. The string getters return
 * "true" or "false".
 */
package com.milaren.vbis.client.handlers;

/**
 * This class keeps track of if a save went well.
 */
public class SaveState {
    private final boolean illegal;
    private final boolean invalid;
    private final boolean systemError;

    public SaveState(int magicStateFlag) {
        this.illegal = makeFlag(magicStateFlag, 2);
        this.invalid = makeFlag(magicStateFlag, 4);
        this.systemError = makeFlag(magicStateFlag, 1);
    }

    /**
     * All bits of the constant must be set; with the single-bit constants used here this is a
     * plain bit test, so higher bits such as 8 are ignored and leave the state legal.
     */
    private final boolean makeFlag(int statusFlag, int constant) {
        return (statusFlag & constant) == constant;
    }

    public final boolean isLegal() {
        return !(illegal || invalid || systemError);
    }

    public final boolean isIllegal() {
        return illegal;
    }

    public final boolean isInvalid() {
        return invalid;
    }

    public final boolean isSystemError() {
        return systemError;
    }

    public final String isIllegalAsString() {
        return Boolean.toString(illegal);
    }

    public final String isInvalidAsString() {
        return Boolean.toString(invalid);    
    }

    public final String isSystemErrorAsString() {
        return Boolean.toString(systemError);
    }
}
