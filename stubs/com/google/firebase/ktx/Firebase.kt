// Stand-in for the Firebase SDK's Kotlin entry object (com.google.firebase.ktx.Firebase).
package com.google.firebase.ktx

/**
 * Receiver-only object; extensions on it group helpers without holding state.
 */
object Firebase
