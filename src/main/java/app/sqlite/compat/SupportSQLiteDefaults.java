/*
 * Gives SupportSQLiteDatabase a fallback where per-connection SQL is reported as unsupported and
 * running it throws UnsupportedOperationException.
 */
package app.sqlite.compat;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class SupportSQLiteDefaults {
   public static void execPerConnectionSQL(SupportSQLiteDatabase $this, String sql, Object[] bindArgs) {
      throw new UnsupportedOperationException();
   }

   public static boolean isExecPerConnectionSQLSupported(SupportSQLiteDatabase $this) {
      return false;
   }
}
