/*
 * Maps the stored ints 0, 1 and 2 to project categories and each category to a label taken from
 * Messages. getProjectCategory throws ThoughtDataException for any other int, through sneakyThrow,
 * without declaring it. getResourceString turns a constant into its display text.
 */
package com.lormebex.data.model.subthought;

import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.model.Messages;

public enum ProjectCategory {
	
	/**
	 * The constructor argument is the int kept in storage and returned by getValue;
	 * getProjectCategory reverses the mapping.
	 */
	PRIVATE(0), BUSINESS(1), UNKNOWN(2);
	
    /**
     * Label texts are read from Messages once, when the enum class initializes.
     */
    private static final String privateLabel = Messages.ProjectCategory_0;
    private static final String businessLabel = Messages.ProjectCategory_1;
    private static final String unknownLabel = Messages.ProjectCategory_2;
    
	private int value;
	
	private ProjectCategory(int aValue) {
		this.value = aValue;
	}
	
	public int getValue() {
		return value;
	}
	
    public static ProjectCategory getProjectCategory(int projectCategoryIndex) {

        // The UNKNOWN start value is replaced on every case that returns, since other inputs
        // throw.
        ProjectCategory result = UNKNOWN;
        switch (projectCategoryIndex) {
            case 0:
                result = PRIVATE;
                break;
            case 1:
                result = BUSINESS;
                break;
            case 2:
                result = UNKNOWN;
                break;

            default:
                // ThoughtDataException is thrown through sneakyThrow
                throw sneakyThrow(new ThoughtDataException("Unknown project category with value: " + projectCategoryIndex)); //$NON-NLS-1$
        }
        return result;
    }
    
    public static String getResourceString(ProjectCategory projectCategory) {

        String projectCategoryLabel = null;
        // A null argument makes this enum switch throw NullPointerException.
        switch (projectCategory) {
            case PRIVATE:
                projectCategoryLabel = privateLabel;
                break;
            case BUSINESS:
                projectCategoryLabel = businessLabel;
                break;
            case UNKNOWN:
                projectCategoryLabel = unknownLabel;
                break;
            // Reached only by a constant without its own case; it falls back to the unknown label.
            default:
                projectCategoryLabel = unknownLabel;
                break;
        }

        return projectCategoryLabel;
    }

    /**
     * The cast to T is erased, so the checked exception leaves unchanged; the RuntimeException
     * return type lets callers write throw sneakyThrow(...) and end the branch.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
