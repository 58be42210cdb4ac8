package com.lormebex.data.model.util;

import com.lormebex.core.ThoughtRuntimeException;
import com.lormebex.core.util.LogHelper;
import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.dao.DaoService;
import com.lormebex.data.dao.ThoughtChildDao;
import com.lormebex.data.dao.ThoughtDao;
import com.lormebex.data.model.Thought;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Each Thought is sorted by its sortIndex among its siblings.
 * A Thought with a sortIndex of 0 is considered not yet sorted.
 */
public final class SortIndexHelper {
    /**
     * 0 means the thought has not been sorted yet. Sorted siblings are numbered from
     * FIRST_SORT_INDEX upward.
     */
    private static final long NO_SORT_INDEX = 0;
    private final static long FIRST_SORT_INDEX = 1;
    private static ThoughtDao thoughtDao;
    private static ThoughtChildDao thoughtChildDao;

    static {
        // The DAOs are fetched once, when the class loads. If that fails, the exception surfaces
        // wrapped in ExceptionInInitializerError, and later uses of the class get
        // NoClassDefFoundError.
        try {
            thoughtDao = DaoService.getDao2(ThoughtDao.class);
            thoughtChildDao = DaoService.getDao2(ThoughtChildDao.class);
        } catch (ThoughtDataException e) {
            final String ERROR = "Can't create SortIndexHelper!";
            LogHelper.logError(ERROR, e);
            throw new ThoughtRuntimeException(ERROR);
        }
    }

    private SortIndexHelper() {

    }

    /**
     * Uses the shared DAO. The result is every thought whose index was rewritten, keyed by id.
     */
    public static Map<Long, Thought> getSortedThoughts(Long thoughtId) {
        return sortSiblingsFirst(thoughtId, thoughtDao);
    }

    /*
     * Sort Thoughts by first sorting the sibling thoughts.
     * Sibling Thoughts have a sort index starting at 1 and up, so
     * assign 1 to the current Thought and then get all sibling thoughts
     * and assign sortIndex starting at 2 so all Thoughts are sorted and index follows right after.
     *
     * @param thoughtId
     */
    public static Map<Long, Thought> sortSiblingsFirst(Long thoughtId, ThoughtDao dao) {
        Map<Long, Thought> updatedThoughts = new HashMap<>();

        // Get the current Thought
        Thought thought = dao.getThought(thoughtId);

        // Index 1 is kept for the current thought, so with siblings A and B the order becomes
        // current 1, A 2, B 3.
        long sortIndex = 2; // Start calculating from two

        // If the listing below also returns the current thought, this entry is replaced by the
        // listed instance.
        updatedThoughts.put(thoughtId, thought);

        // CALC UPDATE SORT INDEX OF OTHER SIBLING THOUGHTS
        // and update database with new indexes
        List<Thought> siblings = dao.listThoughtsBetween(
                FIRST_SORT_INDEX /* Start at 1 */,
                findParentId(thoughtId),
                thought.getCollectionId());
        for (Thought t : siblings) {
            t.setSortIndex(sortIndex++); // Increment for next thought
            dao.updateThought(t, false);
            updatedThoughts.put(t.getId(), t);
        }

        if (updatedThoughts.get(thoughtId) != null) {
            // ASSIGN CURRENT THOUGHT SORT INDEX
            Thought t = updatedThoughts.get(thoughtId);
            // This is written after the loop, so it overrides any index the loop gave the current
            // thought.
            t.setSortIndex(FIRST_SORT_INDEX);
            dao.updateThought(t, false);
        }

        return updatedThoughts;
    }

    /*
     * Assign a specific sortIndex to the Thought.
     * Thoughts already sorted in DB, get those based on sortIndex, if any
     * greater than or equal to the new sortIndex, we must adjust all sort indexes.
     * Must update database with these updates.
     *
     */
    public static Map<Long, Thought> insertAtIndex(Long thoughtId,
                                                   long targetSortIndex,
                                                   boolean isInsertedAbove) {
        // With target 3 and isInsertedAbove true, siblings at 3, 4 and 5 become 4, 5 and 6, and
        // the thought takes 3. With isInsertedAbove false, the sibling at 3 keeps its index, 4 and
        // 5 move up by one, and the thought takes 4.
        Map<Long, Thought> updatedIndexes = new HashMap<>();

        long currentThoughtIndex = targetSortIndex;

        Thought thought = thoughtDao.getThought(thoughtId);
        updatedIndexes.put(thoughtId, thought);

        // Get siblings and increase all sort indexes after target
        // Must get first - before updating thought sort index
        List<Thought> siblings = thoughtDao.listThoughtsBetween(targetSortIndex, findParentId(thoughtId), thought.getCollectionId());

        // ASSIGN CURRENT THOUGHT SORT INDEX
        if (!isInsertedAbove && siblings.size() > 0) {
            // If its dropped BELOW then remove first and increase start index by 1
            siblings.remove(0);
            currentThoughtIndex++;
        }

        for (Thought t : siblings) {
            t.setSortIndex(t.getSortIndex() + 1);
            thoughtDao.updateThought(t, false);

            updatedIndexes.put(t.getId(), t);
        }

        if (updatedIndexes.get(thoughtId) != null) {
            Thought t = updatedIndexes.get(thoughtId);
            t.setSortIndex(currentThoughtIndex);
            thoughtDao.updateThought(t, false);
        }

        return updatedIndexes;
    }

    /**
     * This only acts on sorted thoughts, whose index is above 0. It closes the gap: removing 2
     * from 1..4 turns 3 and 4 into 2 and 3.
     */
    public static void removeFromSortOrder(Long thoughtId) {
        Thought thought = thoughtDao.getThought(thoughtId);

        if (thought.getSortIndex() > NO_SORT_INDEX) {
            List<Thought> siblings = thoughtDao.listThoughtsBetween(
                    thought.getSortIndex() + 1, findParentId(thoughtId), thought.getCollectionId());
            for (Thought t : siblings) {
                long newIndex = t.getSortIndex() - 1;
                // Clamped so that a shift can never produce a negative index.
                newIndex = newIndex < 0 ? 0 : newIndex;
                t.setSortIndex(newIndex);
                thoughtDao.updateThought(t, false);
            }

            thought.setSortIndex(NO_SORT_INDEX); // Set flag value
            thoughtDao.updateThought(thought, false);
        }
    }

    public static Map<Long, Thought> renumberSiblings(Thought currentThought, int maxSize) {
        Map<Long, Thought> updatedIndexes = new HashMap<>();

        // Only siblings from the current index upward are listed. They are renumbered from 1
        // whatever their old values were, e.g. 3, 5, 6 become 1, 2, 3.
        List<Thought> siblings = thoughtDao.listThoughtsBetween(
                currentThought.getSortIndex(),
                findParentId(currentThought.getId()),
                currentThought.getCollectionId());

        long newCounter = FIRST_SORT_INDEX;
        for (Thought t : siblings) {
            t.setSortIndex(newCounter++);
            thoughtDao.updateThought(t, false);
            updatedIndexes.put(t.getId(), t);
        }

        return updatedIndexes;
    }

    /**
     * Shift up the sort indexes of a range of thoughts,
     * basically increasing their index value to create a spot for
     * a Thought that's dropped between the targetIndex Thought and
     * the currentIndex stated.
     * @param thoughtId
     * @param targetIndex
     * @param isInsertedBelow
     * @return Map of Thoughts by id with their updated sort indexes
     */
    public static Map<Long, Thought> shiftUpSortIndexes(long thoughtId, long targetIndex, boolean isInsertedBelow) {
        // Listed thoughts in begin..end each gain one, then the thought takes begin. Example:
        // begin 2 with isInsertedBelow true; the listed ones move up and the thought takes 2.
        Map<Long, Thought> updatedIndexes = new HashMap<>();
        Thought currentThought = thoughtDao.getThought(thoughtId);

        long begin = targetIndex;
        long end = currentThought.getSortIndex();

        List<Thought> thoughts = thoughtDao.listThoughtsInRange(begin, end, findParentId(thoughtId), currentThought.getCollectionId());
        // When isInsertedBelow is false and more than one thought is listed, the first keeps its
        // index. The thought then takes begin + 1.
        if (!isInsertedBelow && thoughts.size() > 1) {
            // If its dropped BELOW then remove first and increase start index by 1
            thoughts.remove(0);
            begin++;
        }
        printSortList(thoughts);
        for (Thought t : thoughts) {
            t.setSortIndex(t.getSortIndex() + 1);
            thoughtDao.updateThought(t, false);
            updatedIndexes.put(t.getId(), t);
        }
        printSortList(thoughts);

        // Set new sort index
        currentThought.setSortIndex(begin);
        thoughtDao.updateThought(currentThought, false);
        updatedIndexes.put(currentThought.getId(), currentThought);

        return updatedIndexes;
    }

    /**
     * Shift down the sort indexes of a range of thoughts,
     * basically decreasing their index value to create a spot for
     * a Thought that's dropped between the targetIndex Thought and
     * the currentIndex stated.
     * @param thoughtId
     * @param targetIndex
     * @param isInsertedBelow
     * @return Map of Thoughts by id with their updated sort indexes
     */
    public static Map<Long, Thought> shiftDownSortIndexes(long thoughtId, long targetIndex, boolean isInsertedBelow) {
        // Listed thoughts in begin..end each lose one, then the thought takes end. Example:
        // current 2, target 5, isInsertedBelow false; the listed ones move down and the thought
        // takes 5.
        Map<Long, Thought> updatedIndexes = new HashMap<>();
        Thought currentThought = thoughtDao.getThought(thoughtId);

        long begin = currentThought.getSortIndex();
        long end = targetIndex;

        List<Thought> thoughts = thoughtDao.listThoughtsInRange(begin, end, findParentId(thoughtId), currentThought.getCollectionId());
        // When more than one thought is listed, the last one keeps its index and the thought takes
        // end - 1, e.g. 4.
        if (isInsertedBelow && thoughts.size() > 1) {
            // If its dropped BELOW then remove last and reduce end index by 1
            thoughts.remove(thoughts.size()-1);
            end--;
        }
        printSortList(thoughts);
        for (Thought t : thoughts) {
            t.setSortIndex(t.getSortIndex() - 1);
            thoughtDao.updateThought(t, false);
            updatedIndexes.put(t.getId(), t);
        }
        printSortList(thoughts);

        // Set new sort index
        currentThought.setSortIndex(end);
        thoughtDao.updateThought(currentThought, false);
        updatedIndexes.put(currentThought.getId(), currentThought);

        return updatedIndexes;
    }

    /**
     * Writes titles with their indexes to standard output, before and after each shift.
     */
    private static void printSortList(List<Thought> thoughts) {
        System.out.println("################");
        for (Thought t : thoughts) {
            System.out.println(t.getTitle() + " :: " + t.getSortIndex());
        }
        System.out.println("################");
    }

    private static long findParentId(Long thoughtId) {
        // Top-level thoughts have no parent, so their siblings are queried under NO_PARENT_ID.
        long parentId = Thought.NO_PARENT_ID;
        Thought parent = thoughtChildDao.getParentThought(thoughtId);
        if (parent != null) {
            parentId = parent.getId();
        }

        return parentId;
    }
}
