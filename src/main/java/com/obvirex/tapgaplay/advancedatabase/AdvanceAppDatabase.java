/*
 * Room generates this database's implementation; it has one table, of AdvanceGameAppModel rows, at
 * schema version 1.
 */
package com.obvirex.tapgaplay.advancedatabase;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.obvirex.tapgaplay.advancemodel.AdvanceGameAppModel;

@Database(entities = {AdvanceGameAppModel.class}, version = 1, exportSchema = false)
public abstract class AdvanceAppDatabase extends RoomDatabase {

    public abstract AdvanceGameAppModelDao getGameAppModelDao();
}
