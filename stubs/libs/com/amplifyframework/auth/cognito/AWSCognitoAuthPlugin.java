// Stand-in for Amplify's AWSCognitoAuthPlugin (com.amplifyframework; Amplify's Cognito auth is not on the class path here), written from this app's callers.
package com.amplifyframework.auth.cognito;

import com.amplifyframework.core.plugin.Plugin;

/** Once added, Amplify.Auth answers after Amplify.configure. */
public class AWSCognitoAuthPlugin extends Plugin {
}
