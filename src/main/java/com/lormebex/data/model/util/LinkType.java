/*
 * Two-value enum naming a link direction: OUTGOING or INCOMING.
 */
package com.lormebex.data.model.util;

public enum LinkType {
 OUTGOING, INCOMING
}
