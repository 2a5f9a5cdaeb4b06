package com.google.android.gms.auth.api.signin.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

/**
 * Process-wide store reading sign-in data from one shared preferences file.
 */
public class a_2 {
  private static final Lock a = new ReentrantLock();
  @GuardedBy("mLk")
  private final SharedPreferences d;
  private final Lock c = new ReentrantLock();

  @GuardedBy("sLk")
  private static a_2 b;

  private a_2(Context context) {
    this.d = context.getSharedPreferences("com.google.android.gms.signin", 0);
  }

  // Builds a preference key of the form "prefix:id"
  private static String c(String account, String key) {
    String first = String.valueOf(account);
    String second = String.valueOf(key);
    return new StringBuilder(String.valueOf(first).length() + 1 + String.valueOf(second).length()).append(first).append(":").append(second).toString();
  }

  /**
   * Lazily creates the single instance under a static lock; the application context is kept so no
   * activity is held.
   */
  public static a_2 a(Context context) {
    Preconditions.checkNotNull(context);
    a.lock();
    try {
      a_2 signInAccountStore = b;
      if (signInAccountStore == null) {
        signInAccountStore = new a_2(context.getApplicationContext());
        b = signInAccountStore;
      }
      return signInAccountStore;
    } finally {
      a.unlock();
    }
  }

  /**
   * An empty id, a missing entry or JSON that fails to parse all give null.
   */
  private final @Nullable GoogleSignInAccount d(String account) {
    if (TextUtils.isEmpty(account)) {
      return null;
    }
    String json = e(c("googleSignInAccount", account));
    if (json != null) {
      try {
        return GoogleSignInAccount.zab(json);
      } catch (JSONException e) {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Reads go through the instance lock.
   */
  private final @Nullable String e(String key) {
    this.c.lock();
    try {
      return this.d.getString(key, null);
    } finally {
      this.c.unlock();
    }
  }

  @Nullable
  public GoogleSignInAccount b() {
    // First looks up the stored default id, then the account saved under that id.
    return d(e("defaultGoogleSignInAccount"));
  }
}
