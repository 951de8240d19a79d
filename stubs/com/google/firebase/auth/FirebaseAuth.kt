// Stand-in for Firebase Authentication, a sign-in service that can't be had here: the accounts
// live in memory for the process; a taken email and a wrong password fail with a message.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseUser internal constructor(val uid: String, val isAnonymous: Boolean) {
    /** Deletes the account and signs it out. */
    fun delete(): Task<Void> = FirebaseAuth.getInstance().delete(this)
}

class AuthResult internal constructor(val user: FirebaseUser?)

class FirebaseAuth private constructor() {

    private class Account(val password: String, val user: FirebaseUser)

    private val accounts = HashMap<String, Account>()

    var currentUser: FirebaseUser? = null
        private set

    /**
     * Neither the email format nor the password length is checked here, while Firebase rejects
     * malformed emails and passwords under six characters.
     */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (accounts.containsKey(email)) {
            // Failures here are plain Exceptions, not the FirebaseAuth exception subclasses such
            // as FirebaseAuthUserCollisionException.
            return Tasks.forException(Exception("The email address is already in use by another account."))
        }
        val user = FirebaseUser(newUid(), false)
        accounts[email] = Account(password, user)
        return signIn(user)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val account = accounts[email]
            ?: return Tasks.forException(Exception("There is no user record corresponding to this identifier."))
        if (account.password != password) {
            return Tasks.forException(Exception("The password is invalid."))
        }
        return signIn(account.user)
    }

    fun signInAnonymously(): Task<AuthResult> = signIn(FirebaseUser(newUid(), true))

    fun signOut() {
        currentUser = null
    }

    internal fun delete(user: FirebaseUser): Task<Void> {
        accounts.values.removeAll { it.user === user }
        if (currentUser === user) signOut()
        return Tasks.forResult(null)
    }

    private fun signIn(user: FirebaseUser): Task<AuthResult> {
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    private fun newUid() = UUID.randomUUID().toString().replace("-", "").take(28)

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}
