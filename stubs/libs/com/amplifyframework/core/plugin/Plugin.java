// Stand-in for Amplify's Plugin (com.amplifyframework; Amplify's Cognito auth is not on the class path here), written from this app's callers.
package com.amplifyframework.core.plugin;

/** What Amplify.addPlugin takes. */
public abstract class Plugin {
}
