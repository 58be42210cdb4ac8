/*
 * Maps each of four thought states to a fixed int from 0 to 3 and back; getThoughtState throws a
 * checked ThoughtDataException for any other int.
 */
package com.lormebex.data.model;

import com.lormebex.data.ThoughtDataException;

public enum ThoughtState {
	VISIBLE(0),
	MOBILE(1),
	TRASH(2),
    LOOKED(3);

    private int value;

    private ThoughtState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     *
     * @throws ThoughtDataException if the value is unknown.
     */
    public static ThoughtState getThoughtState(int value)
            throws ThoughtDataException {
        // This VISIBLE start value is overwritten on every path that returns; getThoughtState(2)
        // gives TRASH, while 4 or -1 reach the default branch and throw.
        ThoughtState state = ThoughtState.VISIBLE;
        switch (value) {
            case 0 :
                state = ThoughtState.VISIBLE;
                break;
            case 1 :
            	state = ThoughtState.MOBILE;
                break;
            case 2:
            	state = ThoughtState.TRASH;
                break;
            case 3:
            	state = ThoughtState.LOOKED;
                break;
            default :
                throw new ThoughtDataException(
                    "Unknown thought state with value: " + value);

        }
        return state;
    }

}
