/*
 * Room entity for a YouTube channel or playlist, keyed by its id string. It carries a name, the
 * channel-or-playlist flag and a status value.
 */
package model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "youtube_channel")
public class YoutubeChannel {
    /**
     * The id is the primary key, so each channel or playlist id is stored once.
     */
    @PrimaryKey
    @NonNull
    public String id;
    public String name;
    /** 1 for a channel, 0 for a playlist. */
    public int isChannel;
    public int status;

    /**
     * Room builds rows through this constructor, matching parameters to columns by name.
     */
    public YoutubeChannel(@NonNull String id, String name, int isChannel, int status) {
        this.id = id;
        this.name = name;
        this.isChannel = isChannel;
        this.status = status;
    }
}
