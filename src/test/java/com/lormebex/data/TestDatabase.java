package com.lormebex.data;

import com.lormebex.data.dao.DaoService;
import com.lormebex.data.dao.ThoughtCollectionDao;
import com.lormebex.data.database.DatabaseVersionOneUnion;
import com.lormebex.data.database.H2Connector;
import com.lormebex.data.model.ThoughtCollection;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * Points the database at a temporary folder, once per test JVM, and creates the current tables.
 * Tests keep apart by working in collections of their own.
 */
public final class TestDatabase {

	private static boolean ready;

	private TestDatabase() {}

	public static synchronized void init() {
		if (!ready) {
			try {
				System.setProperty(H2Connector.DATABASE_DIR_PROPERTY,
						Files.createTempDirectory("lormebex-test").toString());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			DatabaseVersionOneUnion.getInstance().upgrade();
			ready = true;
		}
	}

	/**
	 * A new collection, stored; in sync when asked.
	 */
	public static ThoughtCollection newCollection(String name, boolean inSync) {
		init();
		ThoughtCollection collection = new ThoughtCollection();
		collection.setColName(name);
		collection.setColUsername("user");
		collection.setColPass("pass");
		collection.setInSync(inSync);
		ThoughtCollectionDao dao = DaoService.getDao2(ThoughtCollectionDao.class);
		collection.setCollectionId(dao.saveThoughtCollection(collection));
		return collection;
	}
}
