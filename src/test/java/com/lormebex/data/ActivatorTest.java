package com.lormebex.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lormebex.data.example.BundleExample;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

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
			assertEquals(bundle.loadClass(Activator.class.getName()), plugin.getClass());
			bundle.stop();
			assertNull(BundleExample.getDefault(bundle));
		} finally {
			framework.stop();
			framework.waitForStop(10000);
		}
	}
}
