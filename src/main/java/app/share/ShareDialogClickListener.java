/*
 * Handles a tap in one of three grid dialogs; the constructor used fixes the type: 0 for
 * ShareDialogFragment, 1 for ShareDetailDialogFragment, 2 for ThemePickerDialogFragment. The plain
 * dialog shares its subject and body straight to the tapped target. The detail dialog, when the
 * in-app deep link flag is on, builds a long link from its arguments, requests a short link from
 * the link service and leaves the share to DynamicLinkCompleteListener; with the flag off it
 * shares the arguments bundle directly. The theme picker saves the chosen theme's name in the
 * default shared preferences. Each branch dismisses its dialog.
 */
package app.share;

import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import enums.ShareTarget;
import linkimpl.LinkServiceImpl;
import linkimpl.ShortLinkRequest;
import links.LinkBuilder;
import links.LinkService;
import listeners.TaskListeners;
import theme.ThemeUtils;
import utils.ShareUtils;

public final class ShareDialogClickListener implements AdapterView.OnItemClickListener {
    public final int type;
    public final Object owner;

    public ShareDialogClickListener(ShareDialogFragment owner) {
        type = 0;
        this.owner = owner;
    }

    public ShareDialogClickListener(ShareDetailDialogFragment owner) {
        type = 1;
        this.owner = owner;
    }

    public ShareDialogClickListener(ThemePickerDialogFragment owner) {
        type = 2;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        String separator;
        StringBuilder schemePrefix;
        switch (this.type) {
            case 0: {
                ShareDialogFragment fragment = (ShareDialogFragment) this.owner;
                ShareTarget target = ShareTarget.values()[position];
                Bundle bundle = ShareUtils.createShareBundle(fragment.subject, fragment.body, "", "", "");
                // ANDROID uses the system share path; every other target goes to its package, with
                // the body as the third argument.
                if (target.name().equalsIgnoreCase(ShareTarget.ANDROID.name())) {
                    ShareUtils.shareViaAndroid(fragment.getActivity(), bundle);
                } else {
                    ShareUtils.shareViaTarget(fragment.getActivity(), bundle, fragment.body, target.packageName);
                }

                fragment.getDialog().dismiss();
                break;
            }
            case 1: {
                ShareDetailDialogFragment fragment = (ShareDetailDialogFragment) this.owner;
                ShareTarget target = ShareTarget.values()[position];
                boolean useDeepLink;
                try {
                    useDeepLink = FirebaseRemoteConfig.getInstance().getBoolean("is_use_in_app_deep_link");
                } catch (Exception e) {
                    e.printStackTrace();
                    // When the flag cannot be read, the deep link path is used.
                    useDeepLink = true;
                }
                if (useDeepLink) {
                    FragmentActivity activity = fragment.getActivity();
                    if (fragment.getArguments() != null) {
                        // The body is captured before the link request and later handed to the
                        // completion listener as its chooser title.
                        String body = fragment.body;
                        Bundle arguments = fragment.getArguments();
                        // Subject and body are read raw from the arguments, so "st" carries the
                        // original subject rather than the HTML-stripped field.
                        String subject = arguments.getString("shareSubject", "");
                        String shareBody = arguments.getString("shareBody", "");
                        String image = arguments.getString("shareImage", "");
                        String customUri = arguments.getString("shareCustomUri", "");
                        String customScheme = arguments.getString("shareCustomScheme", "");
                        Uri.Builder linkBuilder = new Uri.Builder().scheme("https");
                        String domain = "";
                        try {
                            // If the read fails, the domain stays empty and the link is built with
                            // an empty authority.
                            domain = FirebaseRemoteConfig.getInstance().getString("app_dynamic_link_domain");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        linkBuilder = linkBuilder.authority(domain).path("/").appendQueryParameter("link", shareBody);
                        // The "st" and "si" parameters are added only as a pair, when both the
                        // subject and the image are non-empty.
                        if (!TextUtils.isEmpty(subject) && !TextUtils.isEmpty(image)) {
                            linkBuilder.appendQueryParameter("st", subject);
                            linkBuilder.appendQueryParameter("si", image);
                        }

                        // Channels and playlists open with "scheme://", everything else with "scheme:"
                        if (!TextUtils.isEmpty(customUri) && !TextUtils.isEmpty(customScheme)) {
                            if (!(customScheme.equals("channel")) && !(customScheme.equals("playlist"))) {
                                separator = ":";
                                schemePrefix = new StringBuilder();
                            } else {
                                separator = "://";
                                schemePrefix = new StringBuilder();
                            }

                            schemePrefix.append(customScheme);
                            schemePrefix.append(separator);
                            String appLink = schemePrefix.toString();
                            appLink = appLink + Uri.parse(customUri).getEncodedSchemeSpecificPart();
                            linkBuilder.appendQueryParameter("al", appLink);
                        }

                        linkBuilder.appendQueryParameter("apn", "com.facebook.ads");
                        linkBuilder.appendQueryParameter("amv", Integer.toString(16));

                        Uri longLink = linkBuilder.build();
                        LinkBuilder dynamicLinkBuilder = LinkService.getInstance().createLinkBuilder();
                        // The long link travels to the request inside the builder's parameters
                        // bundle under the "dynamicLink" key.
                        dynamicLinkBuilder.parameters.putParcelable("dynamicLink", longLink);
                        dynamicLinkBuilder.checkLink();
                        LinkServiceImpl linkService = dynamicLinkBuilder.service;
                        Bundle parameters = dynamicLinkBuilder.parameters;
                        Uri link = parameters.getParcelable("dynamicLink");
                        // Thrown when both the domain prefix and the long link are missing;
                        // nothing in this method catches it.
                        if (TextUtils.isEmpty(parameters.getString("domainUriPrefix")) && link == null) {
                            throw new IllegalArgumentException("FDL domain is missing. Set with setDomainUriPrefix() or setDynamicLinkDomain().");
                        }

                        // Both listeners are tied to the activity rather than the dialog, so
                        // completion is still handled after the dialog is dismissed below.
                        linkService.api.doWrite(new ShortLinkRequest(parameters))
                                .addOnFailureListener(activity, TaskListeners.ON_FAILURE)
                                .addOnCompleteListener(activity, new DynamicLinkCompleteListener(fragment, longLink, target, activity, body));
                    }
                } else if (target.name().equalsIgnoreCase(ShareTarget.FACEBOOK.name())) {
                    // With the flag off, the arguments bundle is shared as it is instead of one
                    // built by createShareBundle.
                    ShareUtils.shareViaFacebook(fragment.getActivity(), fragment.getArguments(), fragment.body, target.packageName);
                } else if (target.name().equalsIgnoreCase(ShareTarget.ANDROID.name())) {
                    ShareUtils.shareDetailViaAndroid(fragment.getActivity(), fragment.getArguments());
                } else {
                    ShareUtils.shareViaTarget(fragment.getActivity(), fragment.getArguments(), fragment.body, target.packageName);
                }

                // The dialog is dismissed straight away, even while the short-link request is
                // still pending.
                fragment.getDialog().dismiss();
                break;
            }
            default: {
                ThemePickerDialogFragment fragment = (ThemePickerDialogFragment) this.owner;
                // The tapped position indexes the theme values, and the matching name is what gets
                // stored under "theme_app".
                int theme = ThemeUtils.themeValues()[position];
                fragment.getDialog().dismiss();
                FragmentActivity activity = fragment.getActivity();
                // A failure while saving is printed and dropped; the dialog is already dismissed
                // at this point.
                try {
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("theme_app", ThemeUtils.themeName(theme)).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
        }
    }
}
