/*
 * Room access to the wps_file table: both inserts replace any stored row with the same fileId
 * primary key, delete removes the row with that key, and queryAll returns every row, newest
 * createTime first.
 */
package com.fendanex.network.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.fendanex.network.data.entity.WpsFileModel;

import java.util.List;

@Dao
public interface WpsFileModelDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(WpsFileModel model);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<WpsFileModel> models);

    @Delete
    void delete(WpsFileModel model);

    @Query("SELECT * FROM wps_file ORDER BY createTime DESC")
    List<WpsFileModel> queryAll();
}
