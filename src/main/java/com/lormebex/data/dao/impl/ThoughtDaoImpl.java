package com.lormebex.data.dao.impl;

import com.ibatis.dao.client.DaoException;
import com.ibatis.dao.client.DaoManager;
import com.ibatis.dao.client.template.SqlMapDaoTemplate;
import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.dao.DaoService;
import com.lormebex.data.dao.TagDao;
import com.lormebex.data.dao.ThoughtChildDao;
import com.lormebex.data.dao.ThoughtDao;
import com.lormebex.data.model.SimpleThought;
import com.lormebex.data.model.Tag;
import com.lormebex.data.model.Thought;
import com.lormebex.data.model.ThoughtIdentifier;
import com.lormebex.data.model.ThoughtInfoBean;
import com.lormebex.data.model.ThoughtState;
import com.lormebex.data.model.ThoughtType;
import com.lormebex.data.model.subthought.ProjectCategory;
import com.lormebex.data.model.subthought.ProjectState;
import com.lormebex.data.model.util.ModelHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data access for thoughts, built on iBATIS SQL maps. Project, task and event thoughts keep their
 * own fields in a second, type-specific row, and the selects return the matching subclass. Every
 * DaoException is rethrown wrapped in a ThoughtDataException.
 */
public class ThoughtDaoImpl extends SqlMapDaoTemplate implements ThoughtDao {

    public ThoughtDaoImpl(DaoManager daoManager) {
        super(daoManager);
    }

    /**
     * The generated id is put on the thought before the type-specific row is inserted.
     */
    @Override
    public Long saveThought(Thought thought) {
        try {
            Long id = (Long) insert("Thought.insertThought", thought);
            thought.setId(id);
            String subtypeStatement = subtypeStatement("insert", thought.getType());
            if (subtypeStatement != null) {
                insert(subtypeStatement, thought);
            }
            return id;
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    /**
     * The modified date and counter are touched first unless leaveUpdateDateAsIs is set.
     */
    @Override
    public void updateThought(Thought thought, boolean leaveUpdateDateAsIs) {
        if (!leaveUpdateDateAsIs) {
            ModelHelper.touchModified(thought);
        }
        try {
            update("Thought.updateThought", thought);
            String subtypeStatement = subtypeStatement("update", thought.getType());
            if (subtypeStatement != null) {
                update(subtypeStatement, thought);
            }
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    /**
     * Name of the statement for the type-specific row, or null for the types without one.
     */
    private String subtypeStatement(String action, int type) {
        switch (ThoughtType.getThoughtType(type)) {
            case PROJECT:
                return "Thought." + action + "ThoughtProject";
            case TASK:
                return "Thought." + action + "ThoughtTask";
            case EVENT:
                return "Thought." + action + "ThoughtEvent";
            default:
                return null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Thought> listThoughtsInCollection(long thoughtCollectionId) {
        try {
            return queryForList("Thought.selectThoughtsByCollectionId", thoughtCollectionId);
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<SimpleThought> listSimpleThoughts(long thoughtCollectionId) {
        try {
            return queryForList("Thought.selectSimpleThoughtsByCollectionId", thoughtCollectionId);
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    /**
     * Returns null when no thought has this id.
     */
    @Override
    public Thought getThought(long thoughtId) {
        try {
            return (Thought) queryForObject("Thought.selectThoughtById", thoughtId);
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    @Override
    public Thought getThoughtByUid(String uid) {
        try {
            return (Thought) queryForObject("Thought.selectThoughtByMobileId", uid);
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    /**
     * The type-specific row goes with the thought through the foreign key cascade.
     */
    @Override
    public void deleteThought(long id) {
        try {
            delete("Thought.deleteThoughtById", id);
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    /**
     * Moves the thought to the trash; it stays stored.
     */
    @Override
    public void archiveThought(long id) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("thoughtId", id);
            params.put("thoughtState", ThoughtState.TRASH.getValue());
            update("Thought.updateThoughtState", params);
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    @Override
    public int countThoughtsInCollection(long thoughtCollectionId) {
        try {
            return (Integer) queryForObject("Thought.selectItemCountByCollectionId", thoughtCollectionId);
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    /**
     * Counts the thoughts that are not in the trash.
     */
    @Override
    public int countActiveThoughts(long thoughtCollectionId) {
        try {
            return (Integer) queryForObject("Thought.selectActiveItemCount",
                    infoBean(thoughtCollectionId, null, ThoughtState.TRASH, null, null));
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    /**
     * Counts the thoughts in the trash, where archiveThought moves them.
     */
    @Override
    public int countArchivedThoughts(long thoughtCollectionId) {
        return countThoughtsInState(ThoughtState.TRASH, thoughtCollectionId);
    }

    /**
     * Counts the projects and tasks outside the trash whose end date has passed and that are not
     * closed.
     */
    @Override
    public int countDueThoughts(long thoughtCollectionId) {
        try {
            return (Integer) queryForObject("Thought.selectDueItemCount",
                    infoBean(thoughtCollectionId, null, ThoughtState.TRASH, null, ProjectState.CLOSED));
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    @Override
    public int countThoughtsOfType(ThoughtType thoughtType, long thoughtCollectionId) {
        try {
            return (Integer) queryForObject("Thought.selectItemCountByTypeAndCollection",
                    infoBean(thoughtCollectionId, thoughtType, null, null, null));
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    @Override
    public int countThoughtsInState(ThoughtState thoughtState, long thoughtCollectionId) {
        try {
            return (Integer) queryForObject("Thought.selectItemCountByStateAndCollection",
                    infoBean(thoughtCollectionId, null, thoughtState, null, null));
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Thought> listThoughtsOfType(ThoughtType thoughtType, long thoughtCollectionId) {
        try {
            return queryForList("Thought.selectThoughtsByTypeAndCollection",
                    infoBean(thoughtCollectionId, thoughtType, null, null, null));
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Thought> listThoughtsInState(ThoughtState thoughtState, long thoughtCollectionId) {
        try {
            return queryForList("Thought.selectThoughtsByStateAndCollection",
                    infoBean(thoughtCollectionId, null, thoughtState, null, null));
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    /**
     * Only the type column changes; a type-specific row is neither added nor removed.
     */
    @Override
    public void changeThoughtType(ThoughtType thoughtType, long thoughtId) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("thoughtId", thoughtId);
            params.put("thoughtType", thoughtType.getValue());
            update("Thought.updateThoughtType", params);
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    /**
     * Lists the names of the thought's tags under "tags" and the mobile ids of its children under
     * "children". An unknown uid gives an empty map.
     */
    @Override
    public Map<String, List<String>> getThoughtAttributes(String thoughtUid) {
        Map<String, List<String>> attributes = new HashMap<String, List<String>>();
        Thought thought = getThoughtByUid(thoughtUid);
        if (thought != null) {
            List<String> tagNames = new ArrayList<String>();
            for (Tag tag : DaoService.getDao2(TagDao.class).listChildTags(thought.getId())) {
                tagNames.add(tag.getTagName());
            }
            List<String> childIds = new ArrayList<String>();
            for (Thought child : DaoService.getDao2(ThoughtChildDao.class).listChildThoughts(thought.getId())) {
                childIds.add(child.getMobileThoughtId());
            }
            attributes.put("tags", tagNames);
            attributes.put("children", childIds);
        }
        return attributes;
    }

    /**
     * The siblings under the parent (Thought.NO_PARENT_ID for the top level) whose sort index is
     * at least fromSortIndex, ordered by sort index.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<Thought> listThoughtsBetween(long fromSortIndex, long parentId, long thoughtCollectionId) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("beginSortIndex", fromSortIndex);
            params.put("parentId", parentId);
            params.put("collectionId", thoughtCollectionId);
            return queryForList("Thought.selectSiblingsFromSortIndex", params);
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    /**
     * The siblings under the parent whose sort index lies from begin to end, both included,
     * ordered by sort index.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<Thought> listThoughtsInRange(long begin, long end, long parentId, long thoughtCollectionId) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("beginSortIndex", begin);
            params.put("endSortIndex", end);
            params.put("parentId", parentId);
            params.put("collectionId", thoughtCollectionId);
            return queryForList("Thought.selectSiblingsInSortIndexRange", params);
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    /**
     * The thought at the 0-based position in the collection, in the order of creation; null past
     * the end.
     */
    @Override
    public Thought getThoughtInCollection(long index, long thoughtCollectionId) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("index", index);
            params.put("collectionId", thoughtCollectionId);
            return (Thought) queryForObject("Thought.selectThoughtAtIndex", params);
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    /**
     * The most recently created thought of the collection; null for an empty collection.
     */
    @Override
    public Thought getLatestThought(long thoughtCollectionId) {
        try {
            return (Thought) queryForObject("Thought.selectLatestThought", thoughtCollectionId);
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    /**
     * The first created thought of the collection; null for an empty collection.
     */
    @Override
    public Thought getFirstThought(long thoughtCollectionId) {
        try {
            return (Thought) queryForObject("Thought.selectFirstThought", thoughtCollectionId);
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    @Override
    public Thought getRandomThought(long thoughtCollectionId) {
        try {
            return (Thought) queryForObject("Thought.selectRandomThought", thoughtCollectionId);
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    /**
     * Projects and tasks outside the trash with the category.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<ThoughtIdentifier> listThoughtIdentifiersByCategory(ProjectCategory category, long thoughtCollectionId) {
        try {
            return queryForList("Thought.selectIdentifiersByCategory",
                    infoBean(thoughtCollectionId, null, ThoughtState.TRASH, category, null));
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    /**
     * Projects outside the trash with the category that are not closed.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<ThoughtIdentifier> listOpenProjectIdentifiers(ProjectCategory category, long thoughtCollectionId) {
        try {
            return queryForList("Thought.selectOpenProjectIdentifiers",
                    infoBean(thoughtCollectionId, ThoughtType.PROJECT, ThoughtState.TRASH, category, ProjectState.CLOSED));
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    /**
     * Projects and tasks outside the trash in the state.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<ThoughtIdentifier> listThoughtIdentifiersByState(ProjectState state, long thoughtCollectionId) {
        try {
            return queryForList("Thought.selectIdentifiersByState",
                    infoBean(thoughtCollectionId, null, ThoughtState.TRASH, null, state));
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    /**
     * Projects in the trash in the state.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<ThoughtIdentifier> listArchivedProjectIdentifiers(ProjectState state, long thoughtCollectionId) {
        try {
            return queryForList("Thought.selectArchivedProjectIdentifiers",
                    infoBean(thoughtCollectionId, ThoughtType.PROJECT, ThoughtState.TRASH, null, state));
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    /**
     * Projects outside the trash.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<ThoughtIdentifier> listProjectIdentifiers(long thoughtCollectionId) {
        try {
            return queryForList("Thought.selectProjectIdentifiers",
                    infoBean(thoughtCollectionId, ThoughtType.PROJECT, ThoughtState.TRASH, null, null));
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    /**
     * Every project of the collection, the trashed ones included.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<ThoughtIdentifier> listProjectIdentifiersSummary(long thoughtCollectionId) {
        try {
            return queryForList("Thought.selectProjectIdentifiersSummary",
                    infoBean(thoughtCollectionId, ThoughtType.PROJECT, null, null, null));
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    /**
     * Projects and tasks outside the trash with the category and the state.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<ThoughtIdentifier> listThoughtIdentifiersByCategoryAndState(ProjectCategory category, ProjectState state,
            long thoughtCollectionId) {
        try {
            return queryForList("Thought.selectIdentifiersByCategoryAndState",
                    infoBean(thoughtCollectionId, null, ThoughtState.TRASH, category, state));
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    /**
     * Projects outside the trash with the category.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<ThoughtIdentifier> listProjectIdentifiersForCategory(ProjectCategory category, long thoughtCollectionId) {
        try {
            return queryForList("Thought.selectProjectIdentifiersByCategory",
                    infoBean(thoughtCollectionId, ThoughtType.PROJECT, ThoughtState.TRASH, category, null));
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    /**
     * Projects outside the trash with the category and the state.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<ThoughtIdentifier> listProjectIdentifiersForCategoryAndState(ProjectCategory category, ProjectState state,
            long thoughtCollectionId) {
        try {
            return queryForList("Thought.selectProjectIdentifiersByCategoryAndState",
                    infoBean(thoughtCollectionId, ThoughtType.PROJECT, ThoughtState.TRASH, category, state));
        } catch (DaoException daoException) {
            throw new ThoughtDataException(daoException);
        }
    }

    /**
     * Packs the query values into one parameter object; a null argument leaves its field at 0.
     */
    private ThoughtInfoBean infoBean(long collectionId, ThoughtType type, ThoughtState thoughtState,
            ProjectCategory category, ProjectState state) {
        ThoughtInfoBean info = new ThoughtInfoBean();
        info.setCollectionId(collectionId);
        if (type != null) {
            info.setThoughtType(type.getValue());
        }
        if (thoughtState != null) {
            info.setThoughtState(thoughtState.getValue());
        }
        if (category != null) {
            info.setCategory(category.getValue());
        }
        if (state != null) {
            info.setState(state.getValue());
        }
        return info;
    }
}
