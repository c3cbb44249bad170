/*
 * Room maps each field without @Ignore to a column of game_apps. The two @Ignore flags are screen
 * state only, so every row read back has both false.
 */
package com.obvirex.tapgaplay.advancemodel;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One saved game. The package is the key, so rows made in the same millisecond do not collide;
 * id only records when the row was made.
 */
@Entity(tableName = "game_apps")
public class AdvanceGameAppModel {

    /**
     * A plain column, not generated: Room stores whatever the caller set, or 0 if nothing was set.
     */
    @ColumnInfo(name = "id")
    private long id;

    @ColumnInfo(name = "app_name")
    private String appName;

    /**
     * Inserting a second row with the same package replaces the first under the REPLACE strategy
     * of the DAO.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "app_package")
    private String appPackage = "";

    @Ignore
    private boolean gameAlreadyAdded;

    @Ignore
    private boolean selected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @NonNull
    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(@NonNull String appPackage) {
        this.appPackage = appPackage;
    }

    public boolean isGameAlreadyAdded() {
        return gameAlreadyAdded;
    }

    public void setGameAlreadyAdded(boolean gameAlreadyAdded) {
        this.gameAlreadyAdded = gameAlreadyAdded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
