// Stand-in for firebase-common-ktx's Firebase entry point (com.google.firebase:firebase-common-ktx),
// which no registry serves here.
package com.google.firebase.ktx

object Firebase
