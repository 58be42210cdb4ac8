package com.lormebex.data.example;

import com.lormebex.data.dao.DaoService;
import com.lormebex.data.dao.SettingDao;
import com.lormebex.data.dao.ThoughtCollectionDao;
import com.lormebex.data.database.DatabaseVersionOneUnion;
import com.lormebex.data.database.H2Connector;
import com.lormebex.data.model.ThoughtCollection;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.Manifest;

/**
 * Starts an Equinox framework, installs the Eclipse runtime bundles found on the classpath and the
 * com.lormebex.data bundle, starts it, uses the data layer once inside it on a fresh database in a
 * temporary folder, and stops it.
 */
public final class BundleExample {

	public static final String BUNDLE_ID = "com.lormebex.data";

	private BundleExample() {}

	public static void main(String[] args) throws Exception {
		Framework framework = launch();
		try {
			Bundle bundle = find(framework.getBundleContext(), BUNDLE_ID);
			bundle.start();
			System.out.println("Bundle " + bundle.getSymbolicName() + " state: " + stateName(bundle.getState()));
			System.out.println("Activator.getDefault(): " + getDefault(bundle));
			// this class as the bundle holds it, so the data layer runs on the bundle's class loader
			bundle.loadClass(BundleExample.class.getName()).getMethod("useDataLayer").invoke(null);
			bundle.stop();
			System.out.println("After stop, Activator.getDefault(): " + getDefault(bundle));
		} finally {
			framework.stop();
			framework.waitForStop(10000);
		}
	}

	/**
	 * Uses the data layer once on a fresh database in a temporary folder.
	 */
	public static void useDataLayer() throws Exception {
		System.out.println("Data step run by " + BundleExample.class.getClassLoader());
		System.setProperty(H2Connector.DATABASE_DIR_PROPERTY, Files.createTempDirectory("lormebex-example").toString());
		DatabaseVersionOneUnion.getInstance().upgrade();
		ThoughtCollection collection = new ThoughtCollection();
		collection.setColName("Example");
		collection.setColUsername("user");
		collection.setColPass("secret");
		long collectionId = DaoService.getDao2(ThoughtCollectionDao.class).saveThoughtCollection(collection);
		SettingDao settingDao = DaoService.getDao2(SettingDao.class);
		settingDao.saveSetting("example.greeting", "hello", collectionId);
		System.out.println("Collection " + collectionId + " stored in " + H2Connector.getInstance().getUrl());
		System.out.println("Setting read back: " + settingDao.getSetting("example.greeting", collectionId));
	}

	/**
	 * Starts a framework with a fresh storage folder and installs every bundle on the classpath
	 * whose symbolic name starts with org.eclipse. or org.osgi. (the framework itself aside), and
	 * the com.lormebex.data bundle.
	 */
	public static Framework launch() throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("lormebex-osgi").toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();

		BundleContext context = framework.getBundleContext();
		Enumeration<URL> manifests = BundleExample.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
		while (manifests.hasMoreElements()) {
			URL manifestUrl = manifests.nextElement();
			String name = symbolicName(manifestUrl);
			if (name != null && !name.equals(context.getBundle(0).getSymbolicName())
					&& (name.startsWith("org.eclipse.") || name.startsWith("org.osgi.") || name.equals(BUNDLE_ID))) {
				String location = manifestUrl.toString().replaceFirst("^jar:", "").replaceFirst("(!/)?META-INF/MANIFEST.MF$", "");
				context.installBundle("reference:" + location);
			}
		}
		return framework;
	}

	public static Bundle find(BundleContext context, String symbolicName) {
		for (Bundle bundle : context.getBundles()) {
			if (symbolicName.equals(bundle.getSymbolicName())) {
				return bundle;
			}
		}
		throw new IllegalStateException("Bundle not installed: " + symbolicName);
	}

	/**
	 * Activator.getDefault() as the bundle's own class loader sees it.
	 */
	public static Object getDefault(Bundle bundle) throws Exception {
		return bundle.loadClass("com.lormebex.data.Activator").getMethod("getDefault").invoke(null);
	}

	public static String stateName(int state) {
		switch (state) {
			case Bundle.ACTIVE:
				return "ACTIVE";
			case Bundle.RESOLVED:
				return "RESOLVED";
			case Bundle.INSTALLED:
				return "INSTALLED";
			default:
				return String.valueOf(state);
		}
	}

	private static String symbolicName(URL manifestUrl) throws Exception {
		try (InputStream in = manifestUrl.openStream()) {
			String value = new Manifest(in).getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
			return value == null ? null : value.split(";")[0].trim();
		}
	}
}
