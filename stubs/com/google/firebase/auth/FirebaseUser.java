// Stand-in for Firebase Authentication's FirebaseUser (com.google.firebase:firebase-auth), which no
// registry serves here; the stand-in FirebaseAuth never has one signed in.
package com.google.firebase.auth;

public abstract class FirebaseUser
{
}
