/*
 * Starts the data bundle in an OSGi framework and checks that the activator becomes the default
 * plugin. It then saves and reloads a collection through the bundle's own classes and checks that
 * stopping the bundle clears the default. A finally block stops the framework whatever fails.
 */
package com.lormebex.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lormebex.data.dao.DaoService;
import com.lormebex.data.dao.ThoughtCollectionDao;
import com.lormebex.data.database.DatabaseVersionOneUnion;
import com.lormebex.data.database.H2Connector;
import com.lormebex.data.example.BundleExample;
import com.lormebex.data.model.ThoughtCollection;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

import java.nio.file.Files;

class ActivatorTest {

	@Test
	void bundleStartsInEquinoxAndClearsDefaultOnStop() throws Exception {
		Framework framework = BundleExample.launch();
		try {
			Bundle bundle = BundleExample.find(framework.getBundleContext(), Activator.PLUGIN_ID);
			bundle.start();
			assertEquals(Bundle.ACTIVE, bundle.getState());
			Object plugin = BundleExample.getDefault(bundle);
			assertNotNull(plugin);
			// The default instance must be of Activator as the bundle's class loader resolves that
			// class.
			assertEquals(bundle.loadClass(Activator.class.getName()), plugin.getClass());

			// the bundle's own copies of the data layer and its libraries, on a database of their own
			System.setProperty(H2Connector.DATABASE_DIR_PROPERTY, Files.createTempDirectory("lormebex-bundle").toString());
			// From here every call uses reflection on bundle-loaded classes, because they are
			// distinct from the test's static types. The schema upgrade runs first, so the tables
			// exist before the DAO writes.
			Object schema = bundle.loadClass(DatabaseVersionOneUnion.class.getName()).getMethod("getInstance").invoke(null);
			schema.getClass().getMethod("upgrade").invoke(schema);
			Class<?> daoType = bundle.loadClass(ThoughtCollectionDao.class.getName());
			Object dao = bundle.loadClass(DaoService.class.getName()).getMethod("getDao2", Class.class).invoke(null, daoType);
			Object collection = bundle.loadClass(ThoughtCollection.class.getName()).getConstructor().newInstance();
			for (String setter : new String[] {"setColName", "setColUsername", "setColPass"}) {
				collection.getClass().getMethod(setter, String.class).invoke(collection, "in bundle");
			}
			// invoke returns the id boxed and unboxes it again for the long parameter of
			// getThoughtCollection.
			Object id = daoType.getMethod("saveThoughtCollection", collection.getClass()).invoke(dao, collection);
			Object stored = daoType.getMethod("getThoughtCollection", long.class).invoke(dao, id);
			assertEquals("in bundle", stored.getClass().getMethod("getColName").invoke(stored));

			bundle.stop();
			assertNull(BundleExample.getDefault(bundle));
		} finally {
			framework.stop();
			// Waits at most 10000 ms, ten seconds, for the framework to finish shutting down.
			framework.waitForStop(10000);
		}
	}
}
