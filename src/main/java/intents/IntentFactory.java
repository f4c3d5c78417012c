package intents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class IntentFactory {
    /** One channel's page in the YouTube app; starting it fails where that app is missing. */
    public static Intent createChannelIntent(Context context, String channelId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/" + channelId))
                .setPackage("com.google.android.youtube");
    }
}
