/*
 * Empty marker interface with no methods to implement.
 */
package com.calvatec.xkanjkan;

public interface BaseActivity {
}
