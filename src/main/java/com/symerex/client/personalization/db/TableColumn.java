/*
 * Lets column enums expose their SQL type clause; names come from toString.
 */
package com.symerex.client.personalization.db;

public interface TableColumn {
	public String getConstraint();
}
