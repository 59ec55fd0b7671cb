// Stands in for the Firebase Kotlin entry object (com.google.firebase.ktx.Firebase of
// firebase-common-ktx), through which the app reaches Remote Config.
package com.google.firebase.ktx

object Firebase
