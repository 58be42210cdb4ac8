/*
 * Names database versions; THREE is the only constant.
 */
package com.lormebex.data.database;

public enum DbVersionNumber {
 THREE
}
