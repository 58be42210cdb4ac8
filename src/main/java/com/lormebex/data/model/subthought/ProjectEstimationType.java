/*
 * Maps the stored ints 0, 1 and 2 to project estimation units (HOURS, PD, STORY_POINTS) and each
 * unit to a label from Messages. The int lookup throws a declared ThoughtDataException for any
 * other value. getResourceString turns a constant into its display text and falls back to the
 * hours label.
 */
package com.lormebex.data.model.subthought;

import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.model.Messages;

public enum ProjectEstimationType {

	/**
	 * Each constructor argument is the stored int that getValue returns and
	 * getProjectEstimationType maps back.
	 */
	HOURS(0), PD(1), STORY_POINTS(2);
	
    /**
     * These labels are read from Messages once, at class initialization.
     */
    private static final String hoursLabel = Messages.ProjectEstimationType_0;
    private static final String pdLabel = Messages.ProjectEstimationType_1;
    private static final String storyPointsLabel = Messages.ProjectEstimationType_2;

	
	private int value;
	
	private ProjectEstimationType(int aValue) {
		this.value = aValue;
	}
	
	public int getValue() {
		return value;
	}
	
    /**
     * Unlike the sibling enums, this method declares ThoughtDataException. It is thrown for any
     * index outside 0 to 2.
     */
    public static ProjectEstimationType getProjectEstimationType(int pEstimationTypeIndex) throws ThoughtDataException {

    	// HOURS is only an initial value; each accepted index assigns its own constant.
    	ProjectEstimationType result = HOURS;
        switch (pEstimationTypeIndex) {
            case 0:
                result = HOURS;
                break;
            case 1:
                result = PD;
                break;
            case 2:
                result = STORY_POINTS;
                break;

            default:
            	throw new ThoughtDataException("Unknown project estimation type with value: " + pEstimationTypeIndex); //$NON-NLS-1$
        }
        return result;
    }
    
    public static String getResourceString(ProjectEstimationType pProjectEstimationType) {

        String projectEstimationTypeLabel = null;
        // A null argument makes this enum switch throw NullPointerException.
        switch (pProjectEstimationType) {
            case HOURS:
            	projectEstimationTypeLabel = hoursLabel;
                break;
            case PD:
            	projectEstimationTypeLabel = pdLabel;
                break;
            case STORY_POINTS:
            	projectEstimationTypeLabel = storyPointsLabel;
                break;
            // Only a constant without its own case gets here, and it receives the hours label.
            default:
            	projectEstimationTypeLabel = hoursLabel;
                break;
        }

        return projectEstimationTypeLabel;
    }
	
	
}
