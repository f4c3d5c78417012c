package intents;

import android.content.Context;
import android.content.Intent;

import com.norlatra.mjasiriamali.ui.activities.YoutubeSearchActivity;

public final class IntentFactory {
    /** The YouTube screen for one channel id. */
    public static Intent createChannelIntent(Context context, String channelId) {
        return new Intent(context, YoutubeSearchActivity.class).putExtra("channel_id", channelId);
    }
}
