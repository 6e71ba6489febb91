// Stand-in for Amplify's Amplify (com.amplifyframework; Amplify's Cognito auth is not on the class path here), written from this app's callers.
package com.amplifyframework.core;

import android.content.Context;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.auth.AuthCategory;
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;
import com.amplifyframework.core.plugin.Plugin;

/**
 * Plugins are added before configure; once configured, addPlugin and configure throw
 * AmplifyException ("Amplify has already been configured."). No configuration file is read.
 */
public final class Amplify {

    public static final AuthCategory Auth = new AuthCategory();

    private static boolean configured;
    private static boolean authPluginAdded;

    private Amplify() {
    }

    public static synchronized void addPlugin(Plugin plugin) throws AmplifyException {
        if (configured) throw alreadyConfigured();
        if (plugin instanceof AWSCognitoAuthPlugin) authPluginAdded = true;
    }

    public static synchronized void configure(Context context) throws AmplifyException {
        if (configured) throw alreadyConfigured();
        configured = true;
        if (authPluginAdded) Auth.configure(context.getApplicationContext());
    }

    private static AmplifyException alreadyConfigured() {
        return new AmplifyException("Amplify has already been configured.",
                "Call addPlugin and configure once, when the app starts.");
    }
}
