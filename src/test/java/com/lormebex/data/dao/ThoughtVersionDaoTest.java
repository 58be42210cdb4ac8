/*
 * Checks ThoughtVersionDao on the stored versions of one master thought, one version for each
 * thought type, each with its own date. Versions are read back as the subclass that matches their
 * type, listed in date order and picked by a point in time. One version is then removed by its id
 * and the rest by the master id.
 */
package com.lormebex.data.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lormebex.data.TestDatabase;
import com.lormebex.data.model.SimpleThoughtVersion;
import com.lormebex.data.model.Thought;
import com.lormebex.data.model.ThoughtType;
import com.lormebex.data.model.ThoughtVersion;
import com.lormebex.data.model.subversions.ThoughtEventVersion;
import com.lormebex.data.model.subversions.ThoughtProjectVersion;
import com.lormebex.data.model.subversions.ThoughtTaskVersion;

import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ThoughtVersionDaoTest {

	static {
		// The shared database has to exist before the DAO field is fetched.
		TestDatabase.init();
	}

	private final ThoughtVersionDao dao = DaoService.getDao2(ThoughtVersionDao.class);

	@Test
	void keepsVersionsOfEachTypeAndFindsTheOneValidAtADate() {
		long col = TestDatabase.newCollection("versions", false).getCollectionId();
		long master = DaoService.getDao2(ThoughtDao.class).saveThought(new Thought("master", col));
		// The dates are not in creation order: thought in January, task in February, project in
		// March, event in April.
		ThoughtVersion plain = version(new ThoughtVersion(), master, ThoughtType.THOUGHT, "2020-01-01");
		ThoughtProjectVersion project = version(new ThoughtProjectVersion(), master, ThoughtType.PROJECT, "2020-03-01");
		project.setProjectPriority(2);
		ThoughtTaskVersion task = version(new ThoughtTaskVersion(), master, ThoughtType.TASK, "2020-02-01");
		task.setEstimationValue(1.5f);
		ThoughtEventVersion event = version(new ThoughtEventVersion(), master, ThoughtType.EVENT, "2020-04-01");
		event.setLocation("Rome");
		for (ThoughtVersion v : List.of(plain, project, task, event)) {
			// saveThoughtVersion returns the new id and also sets it on the version.
			assertEquals(dao.saveThoughtVersion(v), v.getThoughtVersionId());
		}

		assertFalse(dao.getThoughtVersion(plain.getThoughtVersionId()) instanceof ThoughtProjectVersion);
		assertEquals(2, ((ThoughtProjectVersion) dao.getThoughtVersion(project.getThoughtVersionId()))
				.getProjectPriority());
		assertEquals(1.5f, ((ThoughtTaskVersion) dao.getThoughtVersion(task.getThoughtVersionId()))
				.getEstimationValue());
		assertEquals("Rome", ((ThoughtEventVersion) dao.getThoughtVersion(event.getThoughtVersionId()))
				.getLocation());
		assertNull(dao.getThoughtVersion(-1));
		// toString puts a CRLF after the content length label, and a new version has no content,
		// so the length reads 0.
		assertTrue(new ThoughtVersion(master).toString().contains("Content length: \r\n0"));
		// Listed by version date, not by save order: plain, task, project, event.
		assertEquals(List.of(plain.getThoughtVersionId(), task.getThoughtVersionId(),
				project.getThoughtVersionId(), event.getThoughtVersionId()), dao.listThoughtVersions(master)
						.stream().map(SimpleThoughtVersion::getThoughtVersionId).collect(Collectors.toList()));
		assertEquals(4, dao.countThoughtVersions(master));
		assertTrue(dao.countAllThoughtVersions() >= 4);

		// Returns the latest version dated on or before the given time; on 15 February that is the
		// task from 1 February.
		assertEquals(task.getThoughtVersionId(), dao.getThoughtVersionAt(master, millis("2020-02-15"))
				.getThoughtVersionId());
		// A version dated exactly at the given time counts.
		assertEquals(project.getThoughtVersionId(), dao.getThoughtVersionAt(master, millis("2020-03-01"))
				.getThoughtVersionId());
		// No version exists before the first one, so the result is null.
		assertNull(dao.getThoughtVersionAt(master, millis("2019-12-31")));

		// Takes a version id and removes only the task version.
		dao.deleteThoughtVersions(task.getThoughtVersionId());
		assertEquals(3, dao.countThoughtVersions(master));
		// Takes the master thought id and removes every version still left.
		dao.pruneThoughtVersions(master);
		assertEquals(0, dao.countThoughtVersions(master));
	}

	/**
	 * Fills the fields shared by all version types and returns the same object, still typed as its
	 * subclass.
	 */
	private static <V extends ThoughtVersion> V version(V version, long master, ThoughtType type, String day) {
		version.setMasterThoughtId(master);
		version.setType(type.getValue());
		version.setTitle(type.name());
		version.setVersionDate(new Timestamp(millis(day)));
		return version;
	}

	/**
	 * Midnight of the given day in the default time zone, as epoch milliseconds.
	 */
	private static long millis(String day) {
		return Timestamp.valueOf(day + " 00:00:00").getTime();
	}
}
