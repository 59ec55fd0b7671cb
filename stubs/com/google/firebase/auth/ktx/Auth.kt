// Stand-in for firebase-auth-ktx's Firebase.auth (com.google.firebase:firebase-auth-ktx), which no
// registry serves here.
package com.google.firebase.auth.ktx

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()
