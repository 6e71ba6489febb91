// Stand-in for Amplify's AWSApiPlugin (com.amplifyframework; Amplify's Cognito auth is not on the class path here), written from this app's callers.
package com.amplifyframework.api.aws;

import com.amplifyframework.core.plugin.Plugin;

/** Added by the app; no API call goes through it. */
public class AWSApiPlugin extends Plugin {
}
