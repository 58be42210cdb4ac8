/*
 * Static helpers that stamp edit and view times and counters on a Thought, pick the Thought
 * subclass for a ThoughtType, and query DAOs for which kinds of thought a collection holds and for
 * link lists. markViewed and findOccurrence get their ThoughtDao through getThoughtDao, which logs
 * a failed lookup and returns null. Of these methods, only markViewed saves anything.
 */
package com.lormebex.data.model.util;

import com.lormebex.core.util.LogHelper;
import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.dao.DaoService;
import com.lormebex.data.dao.ThoughtDao;
import com.lormebex.data.dao.ThoughtLinkDao;
import com.lormebex.data.model.Thought;
import com.lormebex.data.model.ThoughtState;
import com.lormebex.data.model.ThoughtType;
import com.lormebex.data.model.subthought.ThoughtEvent;
import com.lormebex.data.model.subthought.ThoughtProject;
import com.lormebex.data.model.subthought.ThoughtTask;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ModelHelper {
    /**
     * Private, since the class only offers static methods.
     */
    private ModelHelper() {

    }

    /**
     * Nothing is saved here, so the caller must persist the thought; a null thought is ignored. A
     * modify counter of 4 becomes 5.
     */
    public static void touchModified(Thought thought) {
        if (thought != null) {
            Date currentDate = new Date();
            long currentDateMs = currentDate.getTime();
            Timestamp currentTs = new Timestamp(currentDateMs);
            thought.setModifiedDate(currentTs);

            long modifyCounter =  thought.getModifyCounter() + 1;
            thought.setModifyCounter(modifyCounter);
        }
    }

    /**
     * CONTACT has no subclass and gets a plain Thought, the same as THOUGHT. A null type throws
     * NullPointerException at the switch, and a type with no case reaches default and throws
     * IllegalArgumentException.
     */
    public static Thought createThought(String title, ThoughtType type, long collectionId) {
        Thought newThought = null;
        switch(type) {
            case THOUGHT:
                newThought = new Thought(title, collectionId);
                break;
            case PROJECT:
                newThought = new ThoughtProject(title, collectionId);
                break;
            case TASK:
                newThought = new ThoughtTask(title, collectionId);
                break;
            case EVENT:
                newThought = new ThoughtEvent(title, collectionId);
                break;
            case CONTACT:
                newThought = new Thought(title, collectionId);
                break;
            default:
                throw new IllegalArgumentException("Can't create thought, unknown type: " + type.name());
        }

        return newThought;
    }

    /**
     * Stamps the view time, raises the view counter (7 becomes 8), saves through updateThought and
     * returns the same instance. The assert runs only when assertions are enabled.
     */
    public static Thought markViewed(Thought thought) {
        assert thought != null;

        Date currentDate = new Date();
        long currentDateMs = currentDate.getTime();
        Timestamp currentTs = new Timestamp(currentDateMs);
        thought.setViewDate(currentTs);

        long views = thought.getViewCounter() + 1;
        thought.setViewCounter(views);

        ThoughtDao dao = getThoughtDao();
        dao.updateThought(thought, false);

        return thought;
    }

    /**
     * Each flag is set only when its count is above zero, so a collection holding 3 tasks and
     * nothing else yields only the task flag. All six count queries run on every call.
     */
    public static ThoughtOccurrence findOccurrence(long collectionId) {
        ThoughtOccurrence occur = new ThoughtOccurrence();
        ThoughtDao dao = getThoughtDao();

        int thoughtCount = dao.countThoughtsOfType(ThoughtType.THOUGHT, collectionId);
        int contactCount = dao.countThoughtsOfType(ThoughtType.CONTACT, collectionId);
        int eventCount = dao.countThoughtsOfType(ThoughtType.EVENT, collectionId);
        int projectCount = dao.countThoughtsOfType(ThoughtType.PROJECT, collectionId);
        int taskCount = dao.countThoughtsOfType(ThoughtType.TASK, collectionId);
        int trashCount = dao.countThoughtsInState(ThoughtState.TRASH, collectionId);
        if (thoughtCount > 0) {
            occur.setThought(true);
        }
        if (contactCount > 0) {
            occur.setContact(true);
        }
        if (eventCount > 0) {
            occur.setEvent(true);
        }
        if (projectCount > 0) {
            occur.setProject(true);
        }
        if (taskCount > 0) {
            occur.setTask(true);
        }
        if (trashCount > 0) {
            occur.setTrash(true);
        }

        return occur;
    }

    /**
     * Returns null when DaoService throws ThoughtDataException, after logging it.
     */
    private static ThoughtDao getThoughtDao() {
        ThoughtDao dao = null;
        try {
            dao = DaoService.getDao2(ThoughtDao.class);
        } catch (ThoughtDataException e) {
            LogHelper.logError("Can't create thought DAO!", e);
        }
        return dao;
    }

    /**
     * Any type other than OUTGOING, null included, takes the backlink query. The initial empty
     * list is always replaced by the DAO result.
     */
    public static List<Thought> getLinkedThoughts(LinkType type, long thoughtId) {
        List<Thought> linkedThoughts = new ArrayList<>();
        ThoughtLinkDao dao = DaoService.getDao2(ThoughtLinkDao.class);
        if (type == LinkType.OUTGOING) {
            linkedThoughts = dao.listLinkedThoughts(thoughtId);
        } else {
            linkedThoughts = dao.listBacklinkedThoughts(thoughtId);
        }

        return linkedThoughts;
    }
}
