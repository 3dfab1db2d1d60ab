/*
 * Room database for the wps_file table in wps_file.db at schema version 1; getInstance builds it
 * once under the class lock, so every caller shares one database and its DAO.
 */
package com.fendanex.network.dao;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.fendanex.network.data.entity.WpsFileModel;

@Database(entities = {WpsFileModel.class}, version = 1, exportSchema = false)
public abstract class WpsFileModelDatabase extends RoomDatabase {
    private static WpsFileModelDatabase instance;

    public abstract WpsFileModelDao wpsFileModelDao();

    public static synchronized WpsFileModelDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the process-wide instance from holding on to whichever
            // activity asked first.
            instance = Room.databaseBuilder(context.getApplicationContext(), WpsFileModelDatabase.class, "wps_file.db").build();
        }
        return instance;
    }
}
