package com.lormebex.data.model;

import lombok.Getter;
import lombok.Setter;

/**
 * Id, title, type and state of a thought, without content.
 */
@Getter
@Setter
public class SimpleThought {

	private long id;

	private String title;

	private int type;

	private int state;
}
