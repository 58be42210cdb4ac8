package com.lormebex.data.database;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;
import com.lormebex.data.ThoughtDataException;
import com.lormebex.data.model.Thought;
import com.lormebex.data.model.ThoughtChild;
import com.lormebex.data.model.ThoughtState;
import com.lormebex.data.model.ThoughtType;
import com.lormebex.data.model.util.ModelHelper;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * DatabaseAccessorOld gives access to the thought database through an SqlMapClient
 * and a set of named queries
 *
 */
final public class DatabaseAccessorOld
{
	
	/**
	 * These key names must match the property placeholders used in config/SqlMapConfig.xml, or the
	 * connection settings never reach the data source.
	 */
	private static final String userKey                                      = "user";
	private static final String passwordKey                                  = "pword";
	private static final String urlKey                                       = "url";
	private static final String driverKey                                    = "driver";
	/**
	 * Each query name has to match a statement id, with its namespace prefix, in the SQL map files
	 * loaded by SqlMapConfig.xml.
	 */
	private static final String selectThoughtChildByChildIdQuery             = "ThoughtChild.selectThoughtChildByChildId";
	private static final String selectThoughtCountQuery                      = "Thought.selectItemCount";
	private static final String countThoughtChildrenByParentIdQuery          = "ThoughtChild.countThoughtChildrenByParentId";
	private static final String selectThoughtByTypeQuery                     = "Thought.selectThoughtByType";
	private static final String selectAllThoughtsQuery                       = "Thought.selectAllThoughts";
	private static final String selectThoughtByIdQuery                       = "Thought.selectThoughtById";
	private static final String deleteThoughtByIdQuery                       = "Thought.deleteThoughtById";
	private static final String deleteThoughtChildByIdQuery                  = "ThoughtChild.deleteThoughtChildById";
	private static final String updateThoughtQuery                           = "Thought.updateThought";
	private static final String updateThoughtChildQuery                      = "ThoughtChild.updateThoughtChild";
	private static final String insertThoughtQuery                           = "Thought.insertThought";
	private static final String selectThoughtChildByParentIdQuery            = "ThoughtChild.selectThoughtChildByParentId";
	private static final String insertThoughtChildQuery                      = "ThoughtChild.insertThoughtChild";
	private static final String selectThoughtParentByChildIdQuery            = "Thought.selectThoughtParentByChildId";
	private static final String countThoughtByTypeQuery                      = "Thought.selectItemCountByType";
	private static final String countThoughtByStateQuery                     = "Thought.selectItemCountByState";
	
	/**
	 * Set once by the constructor and shared by every query method below.
	 */
	protected SqlMapClient       sqlMapClient;

	/**
	 * Default ctor
	 * Creates an instance of DatabaseAccessorOld and builds the SqlMapClient
	 * from config/SqlMapConfig.xml; the connection settings of the H2Connector
	 * are passed in as properties (key=value)
	 */
	public DatabaseAccessorOld()
	{
		Reader reader = null;

		try {
			
			H2Connector connector = H2Connector.getInstance();
			
			Properties props = new Properties();
			props.setProperty(driverKey, connector.getDriver());
			props.setProperty(urlKey, connector.getUrl());
			props.setProperty(userKey, connector.getUser());
			props.setProperty(passwordKey, connector.getPassword());
			
			// The connection values are handed over as properties before the build, because the
			// builder resolves them while it reads the config.
			reader = Resources.getResourceAsReader("config/SqlMapConfig.xml");
			try {
				sqlMapClient = SqlMapClientBuilder.buildSqlMapClient(reader, props);
			} finally {
				reader.close();
			}
			
		} catch (IOException e) {
			// Wrapped unchecked because the constructor runs from the static instance initialiser;
			// a failure there surfaces as an ExceptionInInitializerError on first use of the
			// class.
			throw new RuntimeException("Something bad happened while building the SqlMapClient instance.", e);
		}
	}
	

	/**
	 * Retrieves all the thoughts from the database 
	 * 
	 * @return the list of all thoughts
	 * @throws ThoughtDataException
	 */
	@SuppressWarnings("unchecked")
	public List selectAllThoughts() throws ThoughtDataException
	{
	    List list = null;
		try {
			// An empty result comes back as an empty list, not null.
			list = sqlMapClient.queryForList(selectAllThoughtsQuery);	
		} catch (SQLException e) {
			throw new ThoughtDataException("Can't select all thoughts!", e);
		}
		return (list);
	}

	/**
	 * Retrieve all the children of the targeted parentId
	 * 
	 * @param aParentId
	 * @return a list of every child entry of the parent
	 * @throws ThoughtDataException
	 */
	@SuppressWarnings("unchecked")
	public List selectChildrenByParentId(long aParentId) throws ThoughtDataException
	{
		List childList = null;
		try {
			childList = sqlMapClient.queryForList(selectThoughtChildByParentIdQuery, aParentId);	
		} catch (SQLException e) {
			throw new ThoughtDataException("Can't select all children by parent ID: " + aParentId, e);
		}
		
		return (childList);
	}
	
	/**
	 * Retrieve the Thought matching the targeted thought id
	 * 
	 * @param aThoughtId
	 * @return a thought matching the desired Id
	 * @throws ThoughtDataException
	 */
	public Thought selectThoughtById(long aThoughtId) throws ThoughtDataException
	{
		Thought thought = null;
		try {
			// Null when no row has this id.
			thought = (Thought)sqlMapClient.queryForObject(selectThoughtByIdQuery, aThoughtId);
		} catch (SQLException e) {
			throw new ThoughtDataException("Can't select thought by ID: " + aThoughtId , e);
		}
		
		return thought;
	}
	
	/**
	 * inserts a new thought into the database
	 * 
	 * @param aThought
	 * @return the newly created id
	 * @throws ThoughtDataException
	 */
	public int insertThought(Thought aThought) throws ThoughtDataException
	{
		long newId = 0;

		try {
			// The mapped insert must hand back the generated key as a Long; a null or another type
			// fails this cast.
			newId = (Long)sqlMapClient.insert(insertThoughtQuery, aThought);
		} catch (SQLException e) {
			throw new ThoughtDataException("Can't insert thought!", e);
		}
		
		// Narrowed to int, so keys above Integer.MAX_VALUE wrap, e.g. 2147483648 becomes
		// -2147483648.
		return (int)newId;
	}
	
	/**
	 * inserts a new thoughtChild into the database
	 * 
	 * @param aThoughtChild
	 * @throws ThoughtDataException
	 */
	public void insertThoughtChild(ThoughtChild aThoughtChild) throws ThoughtDataException
	{
		try {
			sqlMapClient.insert(insertThoughtChildQuery, aThoughtChild);
		} catch (SQLException e) {
			throw new ThoughtDataException("Can't insert thought child!", e);
		}
	}
	
	/**
	 * Updates a thought within the database
	 * 
	 * @param aThought
	 * @throws ThoughtDataException
	 */
	public void updateThought(Thought aThought) throws ThoughtDataException
	{
		// Runs before the update so its changes to aThought are written; they stay on aThought
		// even if the update fails.
		ModelHelper.touchModified(aThought);
		
		try {
			sqlMapClient.update(updateThoughtQuery, aThought);
		} catch (SQLException e) {
			throw new ThoughtDataException("DB Error: Can't update thought: " + aThought.getTitle(), e );
		}
	}
	
	/**
	 * Updates a thoughtChild entry within the database
	 * 
	 * @param aThoughtChild
	 * @throws ThoughtDataException 
	 */
	public void updateThoughtChild(ThoughtChild aThoughtChild) throws ThoughtDataException
	{
		try {
			sqlMapClient.update(updateThoughtChildQuery, aThoughtChild);
		} catch (SQLException e) {
			throw new ThoughtDataException("Can't update thought child!", e);
		}
	}
	
	/**
	 * Deletes a thought from the database
	 * 
	 * @param aThoughtId
	 * @throws ThoughtDataException
	 */
	public void deleteThoughtById(long aThoughtId) throws ThoughtDataException
	{
		try {
			// Only this statement runs; no ThoughtChild rows are removed here.
			sqlMapClient.delete(deleteThoughtByIdQuery, aThoughtId);
		} catch (SQLException e) {
			throw new ThoughtDataException("Can't delete thought by ID: " + aThoughtId, e);
		}
	}
	
	/**
	 * Provides a count for all the thoughts in the database
	 * 
	 * @return returns the count for all the thoughts in the database
	 * @throws ThoughtDataException
	 */
	public int countThoughts() throws ThoughtDataException
	{
		// -1 is never returned: the query result replaces it or an exception is thrown. A null
		// result fails the Integer unboxing.
		int count = -1;

		try {
			count = (Integer)sqlMapClient.queryForObject(selectThoughtCountQuery);
		} catch (SQLException e) {
			throw new ThoughtDataException("Can't count all thoughts!", e);
		}
		
		return count;
	}
	
	/**
	 * provides a count for all of the thoughts children
	 * 
	 * @param aParentId
	 * @return the count of the thought children
	 * @throws ThoughtDataException
	 */
	public int countThoughtChildrenByParentId(long aParentId) throws ThoughtDataException
	{
		int count = -1;

		try {
			count = (Integer)sqlMapClient.queryForObject(countThoughtChildrenByParentIdQuery, aParentId);
		} catch (SQLException e) {
			throw new ThoughtDataException("Can't count all thought children by parent ID: " + aParentId, e);
		}
		
		return count;
	}
	
	/**
	 * Counts how many thoughts of the selected type there are
	 * 
	 * @param aType
	 * @return returns the thought count
	 * @throws ThoughtDataException
	 */
	public int countThoughtsByType(ThoughtType aType) throws ThoughtDataException
	{
		int count = -1;
		try {
			// The stored value of the type is passed, not the enum. A null aType throws
			// NullPointerException, which is not wrapped.
			count = (Integer)sqlMapClient.queryForObject(countThoughtByTypeQuery, aType.getValue());
		} catch (SQLException e) {
			throw new ThoughtDataException("DB Error: Can't count thought with type: " + aType.name(), e);
		}
		return count;
	}

	/**
	 * counts how may thoughts of the selected state there are
	 * 
	 * @param aState
	 * @return returns the thought count
	 * @throws ThoughtDataException
	 */
	public int countThoughtsByState(ThoughtState aState) throws ThoughtDataException
	{
		int count = -1;
		try {
			count = (Integer)sqlMapClient.queryForObject(countThoughtByStateQuery, aState.getValue());
		} catch (SQLException e) {
			throw new ThoughtDataException("DB Error: Can't count thought with state: " + aState.name(), e);
		}
		return count;
	}
	
	/**
	 * selects all the thoughts of the selected type
	 *  
	 * @param aType
	 * @return returns a list of thoughts of the selected type
	 * @throws ThoughtDataException
	 */
	@SuppressWarnings("unchecked")
	public List selectThoughtsByType(ThoughtType aType) throws ThoughtDataException
	{	
		List thoughts = null;

		try {
			thoughts = sqlMapClient.queryForList(selectThoughtByTypeQuery, aType.getValue());
		} catch (SQLException e) {
			throw new ThoughtDataException("Can't select thought by type: " + aType.name(), e);
		}
		
		return (thoughts);
	}
	
	/**
	 * Selects all of the child thoughts related to the selected parent ID
	 * 
	 * @param parentId
	 * @return returns a list of all the children thoughts attached to the parent,
	 *         empty if there are none
	 * @throws ThoughtDataException
	 */
	public List selectChildThoughts(long parentId) throws ThoughtDataException
	{
		// Never returns null. Runs one query per child, and children whose thought row is missing
		// are skipped.
		List<Thought> cThoughts = new ArrayList<Thought>();
		
		List children = this.selectChildrenByParentId(parentId);

		if (children != null) {
			
			@SuppressWarnings("unchecked")
			Iterator<ThoughtChild> cIter = children.iterator();
			
			while (cIter.hasNext()) {
				ThoughtChild child = cIter.next();
				Thought tempThought = this.selectThoughtById(child.getChildId());
				if (tempThought != null)
				{
					cThoughts.add(tempThought);
				}
				
			}
		}

		return cThoughts;
		
	}
	
	/**
	 * Selects the parent of the targeted thought child
	 * 
	 * @param cThoughtId
	 * @return - returns the parent of the thought
	 * @throws ThoughtDataException
	 */
	public Thought selectParentByChildId(long cThoughtId) throws ThoughtDataException
	{
		Thought parentThought = null;
		try {
			// Null for a thought with no parent entry.
			parentThought = (Thought)sqlMapClient.queryForObject(selectThoughtParentByChildIdQuery, cThoughtId);
		} catch (SQLException e) {
			throw new ThoughtDataException("Can't select parent by child ID: " + cThoughtId, e);
		}

		return parentThought;
	}
	
	/**
	 * Checks to see if the selected parent has any children
	 * 
	 * @param aParentId
	 * @return true if the parent has at least one child
	 * @throws ThoughtDataException
	 */
	public boolean hasChildren(long aParentId) throws ThoughtDataException
	{
		return this.countThoughtChildrenByParentId(aParentId) > 0;
	}
	
	/**
	 * Checks to see if the targeted Thought has a parent child relationship
	 * 
	 * @param cThoughtId
	 * @return true if a child entry exists for the thought
	 * @throws ThoughtDataException
	 */
	public boolean hasThoughtChild(long cThoughtId) throws ThoughtDataException
	{
		ThoughtChild childThought = this.selectThoughtChildByChildId(cThoughtId);
		// The child id is checked again so that only an entry for exactly this thought counts.
		if (childThought != null && childThought.getChildId() == cThoughtId ) 
		    return true;
		else
			return false;
	}
	
	/**
	 * Returns the ThoughtChild entry whose child is the given thought, or null if there is none.
	 * More than one matching row makes the query fail, which is wrapped in ThoughtDataException.
	 */
	public ThoughtChild selectThoughtChildByChildId(long cThoughtId) throws ThoughtDataException
	{
		ThoughtChild childThought = null;
		
		try{
			childThought = (ThoughtChild)sqlMapClient.queryForObject(selectThoughtChildByChildIdQuery, cThoughtId);
		} catch (SQLException e) {
			throw new ThoughtDataException("Can't select thought child by ID: " + cThoughtId, e);
		}
		
		return childThought;
		
	}
	
	/** 
	 * remove a child from a parent
	 * 
	 * @param aThoughtChildId
	 * @throws ThoughtDataException
	 */
	public void deleteThoughtChildById(long aThoughtChildId) throws ThoughtDataException
	{
		try {
			sqlMapClient.delete(deleteThoughtChildByIdQuery, aThoughtChildId);
		} catch (SQLException e) {
			throw new ThoughtDataException("Can't delete thought child with ID: " + aThoughtChildId, e);
		}
	
	}

	/**
	 * Recursively get count of all children of the specified Thought.
	 * 
	 * @param aParentId
	 * @param aCount the count so far
	 * @return the count so far plus all descendants of the parent
	 * @throws ThoughtDataException
	 */
	public int countDescendants(long aParentId, int aCount ) throws ThoughtDataException
	{
		// Depth-first over ThoughtChild entries, so the links must form a tree. A parent with two
		// children, one of which has three children, called with aCount 0 gives 2 + 3 = 5.
		int newCount = aCount;
		
		List children = this.selectChildrenByParentId(aParentId);
		
		newCount = aCount + children.size();
		
		@SuppressWarnings("unchecked")
		Iterator<ThoughtChild> kidIter = children.iterator();
		
		while (kidIter.hasNext()) {
			ThoughtChild child = kidIter.next();
			
			// Descend into each child and carry the running count
			// back out once its deepest descendant is reached
			newCount = this.countDescendants(child.getChildId(), newCount);
		}
	 
		return newCount;
	}
	
	/**
	 * Single shared instance used by all of the classes
	 */
	private static DatabaseAccessorOld instance = new DatabaseAccessorOld();

	/**
	 * 
	 * @return the instance of DatabaseAccessorOld that has already been built with connection
	 */
	public static DatabaseAccessorOld getInstance() 
	{
		// Built when the class is initialised, so its SqlMapClient is ready before the first
		// caller gets it.
		return(instance);
	}

}
