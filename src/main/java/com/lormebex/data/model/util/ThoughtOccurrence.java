/*
 * Holds six presence flags, one per thought kind plus trash, as filled by
 * ModelHelper.findOccurrence. Each flag starts false and becomes true only when set.
 */
package com.lormebex.data.model.util;

public class ThoughtOccurrence {
    private boolean thought;
    private boolean project;
    private boolean contact;
    private boolean event;
    private boolean trash;
    private boolean task;

    public boolean getThought() {
        return thought;
    }

    public void setThought(boolean thought) {
        this.thought = thought;
    }

    public boolean getProject() {
        return project;
    }

    public void setProject(boolean project) {
        this.project = project;
    }

    public boolean getContact() {
        return contact;
    }

    public void setContact(boolean contact) {
        this.contact = contact;
    }

    public boolean getEvent() {
        return event;
    }

    public void setEvent(boolean event) {
        this.event = event;
    }

    public boolean getTrash() {
        return trash;
    }

    public void setTrash(boolean trash) {
        this.trash = trash;
    }

    public boolean getTask() {
        return task;
    }

    public void setTask(boolean task) {
        this.task = task;
    }

    /**
     * True only when all six flags are set, so a single false flag, such as no trashed thoughts,
     * makes the result false.
     */
    public boolean allFlagsSet() {
        boolean allSet = false;

        if (trash && contact && event && project && thought && task) {
            allSet = true;
        }

        return allSet;
    }
}
