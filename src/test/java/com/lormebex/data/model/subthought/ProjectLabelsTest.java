/*
 * Checks that codes 0, 1 and 2 of the four project enums map to their labels through each enum's
 * lookup and getResourceString, and that codes outside 0–2 are rejected with ThoughtDataException.
 */
package com.lormebex.data.model.subthought;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lormebex.data.ThoughtDataException;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class ProjectLabelsTest {

	@Test
	void labelsFromMessagesAndUnknownCodesFail() {
		// codes 0, 1, 2 in turn, labels as in messages.properties
		assertEquals(List.of("Private", "Business", "Unknown"), Stream.of(0, 1, 2)
				.map(i -> ProjectCategory.getResourceString(ProjectCategory.getProjectCategory(i))).toList());
		assertEquals(List.of("A", "B", "C"), Stream.of(0, 1, 2)
				.map(i -> ProjectPriority.getResourceString(ProjectPriority.getProjectPriority(i))).toList());
		assertEquals(List.of("Open", "In progress", "Closed"), Stream.of(0, 1, 2)
				.map(i -> ProjectState.getResourceString(ProjectState.getProjectState(i))).toList());
		assertEquals(List.of("Hours", "Person days", "Story points"), Stream.of(0, 1, 2)
				.map(i -> ProjectEstimationType.getResourceString(ProjectEstimationType.getProjectEstimationType(i)))
				.toList());

		// Codes 3 and -1 probe both ends of the accepted 0–2 range.
		assertThrows(ThoughtDataException.class, () -> ProjectCategory.getProjectCategory(3));
		assertThrows(ThoughtDataException.class, () -> ProjectPriority.getProjectPriority(-1));
		assertThrows(ThoughtDataException.class, () -> ProjectState.getProjectState(3));
		// The message carries the rejected code, so a bad stored value can be traced back.
		assertEquals("Unknown project estimation type with value: 3", assertThrows(ThoughtDataException.class,
				() -> ProjectEstimationType.getProjectEstimationType(3)).getMessage());
	}
}
