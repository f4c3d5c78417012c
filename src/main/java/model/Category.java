package model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "category")
public class Category {
    /**
     * Room treats 0 as unset and assigns the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String name;
}
