package com.symerex.client.vending.db;

/**
* interface for table columns.
*/
interface TableColumn {
    /**
     * Returns the SQL type and constraint text written after the column's name.
     */
    String getConstraint();
}
