package com.valrabex.chat.alpha.daomanager;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base interface for database migration classes.
 */
public interface Migration {

    /**
     * Applies the migration.
     * 
     * @param db
     *            the {@link SQLiteDatabase} object
     * 
     * @param version
     *            the original database version
     * 
     * @return the migrated database version
     */
    public int applyMigration(SQLiteDatabase db, int version);

    /**
     * Gets the target version that this migration class from which this class can migrate.
     * 
     * @return the target version
     */
    public int getTargetVersion();

    /**
     * The version after migration.
     * 
     * @return the migrated version
     */
    public int getMigratedVersion();

    /**
     * Gets the {@link Migration} object that needs to run prior to this migration step.
     * 
     * @return the {@link Migration} object which this step depends on
     */
    public Migration getPreviousMigration();

}
