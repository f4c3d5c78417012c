// Stand-in for the link service's write request (no link-shortening server here): the parameters.
package com.google.firebase.dynamiclinks.internal;

import android.os.Bundle;

public class a_2 {
    public final Bundle bundle;

    public a_2(Bundle bundle) {
        this.bundle = bundle;
    }
}
