package com.obvirex.tapgaplay.advancedatabase;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.obvirex.tapgaplay.advancemodel.AdvanceGameAppModel;

import java.util.List;

@Dao
public interface AdvanceGameAppModelDao {

    /**
     * Oldest row first. A replaced row gets a new rowid, so it counts as newly inserted.
     */
    @Query("SELECT * FROM game_apps ORDER BY rowid ASC")
    List<AdvanceGameAppModel> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AdvanceGameAppModel model);

    @Delete
    void delete(AdvanceGameAppModel model);

    @Query("DELETE FROM game_apps")
    void deleteAll();
}
