/*
 * Maps the stored ints 0, 1 and 2 to priorities A, B and C and each priority to a label from
 * Messages. getProjectPriority throws ThoughtDataException for any other int, through sneakyThrow,
 * without declaring it. getResourceString turns a priority into its display text, with B's label
 * as the fallback.
 */
package com.lormebex.data.model.subthought;

import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.model.Messages;

public enum ProjectPriority {
	
	/**
	 * The constructor argument is the stored int: A is 0, B is 1 and C is 2.
	 */
	A(0), B(1), C(2);

	private static final String labelA = Messages.ProjectPriority_0;
	private static final String labelB = Messages.ProjectPriority_1;
	private static final String labelC = Messages.ProjectPriority_2;
	
	private int value;
	
	private ProjectPriority(int aValue) {
		this.value = aValue;
	}
	
	public int getValue() {
		return value;
	}
	
    public static ProjectPriority getProjectPriority(int projectPriorityIndex) {

    	// The B start value is overwritten on every path that returns.
    	ProjectPriority result = B;
        switch (projectPriorityIndex) {
            case 0:
                result = A;
                break;
            case 1:
                result = B;
                break;
            case 2:
                result = C;
                break;

            default:
                // ThoughtDataException is thrown through sneakyThrow
                throw sneakyThrow(new ThoughtDataException("Unknown project priority with value: " + projectPriorityIndex)); //$NON-NLS-1$
        }
        return result;
    }
    
    public static String getResourceString(ProjectPriority aProjectPriority) {

        String projectPriorityLabel = null;
        // A null argument makes this enum switch throw NullPointerException.
        switch (aProjectPriority) {
            case A:
                projectPriorityLabel = labelA;
                break;
            case B:
                projectPriorityLabel = labelB;
                break;
            case C:
                projectPriorityLabel = labelC;
                break;
            // A constant without its own case gets B's label.
            default:
                projectPriorityLabel = labelB;
                break;
        }

        return projectPriorityLabel;
    }

    /**
     * The erased cast rethrows the checked exception unchanged; the return type only lets callers
     * use throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
