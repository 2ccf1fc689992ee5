/*
 * Supplies the default post-migration hook for Room auto-migration specs, which does nothing.
 */
package app.migration.spec;

import androidx.room.migration.AutoMigrationSpec;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class AutoMigrationSpecDefaults {
   public static void onPostMigrate(AutoMigrationSpec $this, SupportSQLiteDatabase db) {
   }
}
