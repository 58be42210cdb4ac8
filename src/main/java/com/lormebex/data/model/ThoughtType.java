/*
 * Maps seven thought types to the ints 0 to 6 and back; getThoughtType reports an unknown int by
 * throwing ThoughtDataException even though its signature declares no checked exception, using a
 * generic rethrow helper.
 */
package com.lormebex.data.model;

import com.lormebex.data.ThoughtDataException;

public enum ThoughtType {
    THOUGHT(0),
    PROJECT(1),
    TASK(2),
    EVENT(3),
    CONTACT(4),
    TAG(5),
    TWEETS(6);

    private int value;

    /**
     * Constructor.
     */
    private ThoughtType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     *
     * ThoughtDataException is thrown undeclared if the value is unknown.
     */
    public static ThoughtType getThoughtType(int value) {
        // Catching Throwable passes the default branch's ThoughtDataException to rethrowUnchecked
        // unchanged, so getThoughtType(7) ends with that exception reaching the caller.
        try {
            ThoughtType type = null;
            switch (value) {
                case 0 :
                    type = ThoughtType.THOUGHT;
                    break;
                case 1 :
                    type = ThoughtType.PROJECT;
                    break;
                case 2 :
                    type = ThoughtType.TASK;
                    break;
                case 3 :
                    type = ThoughtType.EVENT;
                    break;
                case 4 :
                    type = ThoughtType.CONTACT;
                    break;
                case 5 :
                    type = ThoughtType.TAG;
                    break;
                case 6 :
                    type = ThoughtType.TWEETS;
                    break;
                default :
                    throw new ThoughtDataException(
                        "Unknown thought type with value: " + value);

            }
            return type;

        } catch (Throwable thrown) {
            // The throw keyword only tells the compiler that the method ends here;
            // rethrowUnchecked throws before it can return.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged; T is
        // inferred as an unchecked type at the call site, so no throws clause is needed there.
        throw (T) thrown;
    }
}
