/*
 * Stand-in for the iBATIS DAO framework (com.ibatis.dao, not served by any registry): written from
 * its callers in this project. Reads a DAO configuration (daoConfig/context/transactionManager of
 * type SQLMAP with its SqlMapConfigResource property, dao interface/implementation pairs), builds
 * each context's SqlMapClient with ibatis-sqlmap and creates each DAO with its (DaoManager)
 * constructor.
 */
package com.ibatis.dao.client;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.Reader;
import java.io.StringReader;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public final class DaoManagerBuilder {

	private DaoManagerBuilder() {
	}

	public static DaoManager buildDaoManager(Reader reader, Properties props) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// the DTD is not needed to read the file, so it is never fetched
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document doc = builder.parse(new InputSource(reader));

			DaoManager manager = new DaoManager();
			NodeList contexts = doc.getElementsByTagName("context");
			for (int i = 0; i < contexts.getLength(); i++) {
				Element context = (Element) contexts.item(i);
				String contextId = context.getAttribute("id");
				manager.addContext(contextId, SqlMapClientBuilder.buildSqlMapClient(
						Resources.getResourceAsReader(sqlMapConfigResource(context)), props));

				NodeList daos = context.getElementsByTagName("dao");
				for (int j = 0; j < daos.getLength(); j++) {
					Element dao = (Element) daos.item(j);
					Class<?> daoInterface = Resources.classForName(dao.getAttribute("interface"));
					Class<?> implementation = Resources.classForName(dao.getAttribute("implementation"));
					manager.addDao(contextId, daoInterface,
							(Dao) implementation.getConstructor(DaoManager.class).newInstance(manager));
				}
			}
			return manager;
		} catch (DaoException e) {
			throw e;
		} catch (Exception e) {
			throw new DaoException("Error while building the DaoManager: " + e, e);
		}
	}

	private static String sqlMapConfigResource(Element context) {
		Element transactionManager = (Element) context.getElementsByTagName("transactionManager").item(0);
		if (transactionManager == null || !"SQLMAP".equals(transactionManager.getAttribute("type"))) {
			throw new DaoException("Context " + context.getAttribute("id") + " needs a transactionManager of type SQLMAP");
		}
		NodeList properties = transactionManager.getElementsByTagName("property");
		for (int i = 0; i < properties.getLength(); i++) {
			Element property = (Element) properties.item(i);
			if ("SqlMapConfigResource".equals(property.getAttribute("name"))) {
				return property.getAttribute("value");
			}
		}
		throw new DaoException("Context " + context.getAttribute("id") + " has no SqlMapConfigResource");
	}
}
