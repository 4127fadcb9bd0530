// Stand-in for com.firebase.ui.auth.AuthUI of FirebaseUI Auth (its firebase-auth dependency isn't
// served to this build). Not the real library: the app never signs in through FirebaseUI, so
// signing out has nothing to clear and completes at once.
package com.firebase.ui.auth;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class AuthUI {

	private static final AuthUI INSTANCE = new AuthUI();

	private AuthUI() {
	}

	public static AuthUI getInstance() {
		return INSTANCE;
	}

	public Task<Void> signOut(Context context) {
		return Tasks.forResult(null);
	}
}
