/*
 * Maps the stored ints 0, 1 and 2 to project states OPEN, IN_PROGRESS and CLOSED and each state to
 * a label from Messages. getProjectState throws ThoughtDataException for any other int, through
 * sneakyThrow, without declaring it. getResourceString turns a state into its display text, with
 * OPEN's label as the fallback.
 */
package com.lormebex.data.model.subthought;

import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.model.Messages;

public enum ProjectState {
	
	/**
	 * The stored ints follow declaration order: OPEN 0, IN_PROGRESS 1, CLOSED 2.
	 */
	OPEN(0), IN_PROGRESS(1), CLOSED(2);
	
    private static final String openLabel = Messages.ProjectState_0;
    private static final String inProgressLabel = Messages.ProjectState_1;
    private static final String closedLabel = Messages.ProjectState_2;
    
	private int value;
	
	private ProjectState(int aValue) {
		this.value = aValue;
	}
	
	public int getValue() {
		return value;
	}
	
    public static ProjectState getProjectState(int projectStateIndex) {

    	// The OPEN start value is overwritten on every path that returns.
    	ProjectState result = OPEN;
        switch (projectStateIndex) {
            case 0:
                result = OPEN;
                break;
            case 1:
                result = IN_PROGRESS;
                break;
            case 2:
                result = CLOSED;
                break;

            default:
                // ThoughtDataException is thrown through sneakyThrow
                throw sneakyThrow(new ThoughtDataException("Unknown project state with value: " + projectStateIndex)); //$NON-NLS-1$
        }
        return result;
    }
    
    public static String getResourceString(ProjectState pProjectState) {

        String projectStateLabel = null;
        // A null argument makes this enum switch throw NullPointerException.
        switch (pProjectState) {
            case OPEN:
                projectStateLabel = openLabel;
                break;
            case IN_PROGRESS:
                projectStateLabel = inProgressLabel;
                break;
            case CLOSED:
                projectStateLabel = closedLabel;
                break;
            // A constant without its own case gets the open label.
            default:
                projectStateLabel = openLabel;
                break;
        }

        return projectStateLabel;
    }

    /**
     * The erased cast lets the checked ThoughtDataException leave a method that does not declare
     * it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
