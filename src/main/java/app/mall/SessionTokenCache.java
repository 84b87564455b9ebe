/*
 * Keeps the mall session token for the process. A token counts only when MallApi.isMd5Hex accepts
 * it and it is not in INVALID_TOKENS. readStoredToken looks in the stored session key, then the
 * auth token, then the "mallSessionKey" field of the user JSON, saving a fallback it finds as the
 * session key. When none is usable, MallApi.resolveSessionKey is asked, and its result's reversed
 * flag is treated as success with data as the token. Concurrent callers of getSessionToken or
 * fetchSessionToken share one in-flight lookup through a CompletableFuture guarded by LOCK.
 * refreshTokenAsync submits a DeferredTask at most once per six-hour interval.
 */
package app.mall;

import android.content.Context;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.account.SessionStore;

public abstract class SessionTokenCache {
   public static final long REFRESH_INTERVAL_MS;
   // Tokens the server rejected; they are never handed out again.
   public static final ConcurrentHashMap.KeySetView INVALID_TOKENS;
   /**
    * Lookup run by the current getSessionToken owner; the owner clears it in its finally block.
    */
   public static CompletableFuture pendingToken;
   /**
    * Kept apart from pendingToken, so each entry point coalesces only its own callers.
    */
   public static CompletableFuture pendingResolve;
   /**
    * Single worker thread, so submitted tasks run one at a time in submission order.
    */
   public static final ExecutorService EXECUTOR;
   public static final Object LOCK;
   /**
    * Time of the last refresh or successful resolve. It is volatile because the resolve paths
    * write it outside LOCK while refreshTokenAsync reads it under the lock.
    */
   public static volatile long lastRefreshTime;

   static {
      REFRESH_INTERVAL_MS = TimeUnit.HOURS.toMillis(6L);
      INVALID_TOKENS = ConcurrentHashMap.newKeySet();
      EXECUTOR = Executors.newSingleThreadExecutor(new NamedThreadFactory(0));
      LOCK = new Object();
   }

   /**
    * The token must be non-null, since equals is called on it. The token is marked invalid and the
    * stored session key is dropped, whatever it held. The user JSON's "mallSessionKey" is removed
    * only if its trimmed value matches the token.
    */
   public static void clearSession(SessionStore store, String token) {
      markInvalid(token);
      store.saveSessionKey(null);

      try {
         JSONObject userJson = store.getUserJson();
         if(userJson != null && token.equals(userJson.optString("mallSessionKey", "").trim())) {
            userJson.remove("mallSessionKey");
         }
      } catch (Exception e) {
         // a malformed user record is ignored
      }

      token.equals(store.getAuthToken());
   }

   /**
    * Trims before the lookup, as markInvalid trims before adding, so a token with stray spaces
    * still counts as rejected.
    */
   public static boolean isInvalidToken(String token) {
      return token != null && INVALID_TOKENS.contains(token.trim());
   }

   /**
    * Synchronous lookup with no coalescing. A usable stored token wins. Otherwise an MD5-shaped
    * auth token that matched no usable key is marked invalid and null is returned with no network
    * call. Only then is the server asked, and a resolved token is saved and stamps
    * lastRefreshTime.
    */
   public static String resolveSessionToken(SessionStore store) {
      String storedToken = readStoredToken(store);
      if(storedToken != null && !isInvalidToken(storedToken)) {
         return storedToken;
      }

      String sessionKey = store.getSessionKey();
      if(sessionKey != null && MallApi.isMd5Hex(sessionKey)) {
         clearSession(store, sessionKey);
      }

      String authToken = store.getAuthToken();
      String phone = store.getPhone();
      if(MallApi.isMd5Hex(authToken) && (sessionKey == null || authToken.equals(sessionKey) || isInvalidToken(authToken))) {
         markInvalid(authToken);
         return null;
      }

      QrEncoder result = MallApi.resolveSessionKey(authToken, phone);
      if(result.reversed) {
         String value = (String)result.data;
         if(value != null && !isInvalidToken(value)) {
            store.saveSessionKey((String)result.data);
            lastRefreshTime = System.currentTimeMillis();
            return (String)result.data;
         }
      }

      return null;
   }

   /**
    * The fast path returns a stored token at once and may start a background refresh. Otherwise
    * one caller becomes the owner and resolves from the server, while the others block on its
    * future.
    */
   public static String getSessionToken(Context context) {
      SessionStore store = SessionStore.getInstance(context.getApplicationContext());
      String storedToken = readStoredToken(store);
      if(storedToken != null) {
         context.getApplicationContext();
         refreshTokenAsync(store);
         return storedToken;
      }

      CompletableFuture future;
      boolean owner;
      synchronized(LOCK) {
         // Checked again under the lock, since another thread may have stored a token after the
         // unlocked read.
         String lockedToken = readStoredToken(store);
         if(lockedToken != null) {
            return lockedToken;
         }

         CompletableFuture pending = pendingToken;
         if(pending != null && !pending.isDone()) {
            future = pendingToken;
            owner = false;
         } else {
            future = new CompletableFuture<>();
            pendingToken = future;
            owner = true;
         }
      }

      // Another caller is already fetching; wait for its result.
      if(!owner) {
         try {
            return (String)future.get();
         } catch (Exception e) {
            e.getMessage();
            return readStoredToken(store);
         }
      }

      String token;
      try {
         try {
            QrEncoder result = MallApi.resolveSessionKey(store.getAuthToken(), store.getPhone());
            String value;
            if(result.reversed && (value = (String)result.data) != null && !isInvalidToken(value)) {
               store.saveSessionKey((String)result.data);
               token = (String)result.data;
               lastRefreshTime = System.currentTimeMillis();
            } else {
               // A rejected answer or an exception still completes the future, with the stored
               // fallback (possibly null), so waiters are always released.
               token = readStoredToken(store);
            }

            future.complete(token);
         } catch (Exception e) {
            e.getMessage();
            token = readStoredToken(store);
            future.complete(token);
         }
      } finally {
         // Cleared only if it still points at this future, so a newer lookup started meanwhile is
         // left in place.
         synchronized(LOCK) {
            if(pendingToken == future) {
               pendingToken = null;
            }
         }
      }

      return token;
   }

   public static void markInvalid(String token) {
      if(MallApi.isMd5Hex(token)) {
         INVALID_TOKENS.add(token.trim());
      }
   }

   /**
    * Does nothing without a stored token or within REFRESH_INTERVAL_MS of the last stamp. The
    * stamp is set under LOCK before submitting, so racing callers submit at most one task per
    * interval.
    */
   public static void refreshTokenAsync(SessionStore store) {
      if(readStoredToken(store) == null) {
         return;
      }

      long now = System.currentTimeMillis();
      synchronized(LOCK) {
         if(now - lastRefreshTime < REFRESH_INTERVAL_MS) {
            return;
         }

         lastRefreshTime = now;
      }

      EXECUTOR.execute(new DeferredTask(store, 0));
   }

   /**
    * Like getSessionToken but without the stored-token fast path. The owner runs
    * resolveSessionToken and waiters share its answer; an exception completes the future with
    * null.
    */
   public static String fetchSessionToken(Context context) {
      SessionStore store = SessionStore.getInstance(context.getApplicationContext());
      CompletableFuture future;
      boolean owner;
      synchronized(LOCK) {
         CompletableFuture pending = pendingResolve;
         if(pending != null && !pending.isDone()) {
            future = pendingResolve;
            owner = false;
         } else {
            future = new CompletableFuture<>();
            pendingResolve = future;
            owner = true;
         }
      }

      // Another caller is already resolving; wait for its result.
      if(!owner) {
         try {
            return (String)future.get();
         } catch (Exception e) {
            e.getMessage();
            return readStoredToken(store);
         }
      }

      String token;
      try {
         try {
            token = resolveSessionToken(store);
            future.complete(token);
         } catch (Exception e) {
            e.getMessage();
            future.complete(null);
            token = null;
         }
      } finally {
         synchronized(LOCK) {
            if(pendingResolve == future) {
               pendingResolve = null;
            }
         }
      }

      return token;
   }

   /**
    * Reconciles the stored token with a candidate. A stored MD5 token is first re-resolved. If
    * that fails, an expired-login message in the result's extra clears the session. A non-empty
    * candidate that differs from the stored token and is not rejected is then tried with the
    * phone. With no stored token, the candidate is resolved directly.
    */
   public static void syncToken(SessionStore store, String candidate, String phone) {
      String storedToken = readStoredToken(store);
      if(MallApi.isMd5Hex(storedToken)) {
         QrEncoder result = MallApi.resolveSessionKey(storedToken, null);
         if(result.reversed) {
            String value = (String)result.data;
            if(value != null && !isInvalidToken(value)) {
               store.saveSessionKey(value);
               return;
            }
         }

         boolean expired = MallApi.isLoginExpiredMessage((String)result.extra);
         String trimmedCandidate;
         if(candidate == null) {
            trimmedCandidate = "";
         } else {
            trimmedCandidate = candidate.trim();
         }

         boolean retry;
         if(!trimmedCandidate.isEmpty() && !storedToken.equals(trimmedCandidate) && !isInvalidToken(trimmedCandidate)) {
            retry = true;
         } else {
            retry = false;
         }

         if(expired || retry) {
            if(expired) {
               clearSession(store, storedToken);
            }

            if(retry) {
               QrEncoder retryResult = MallApi.resolveSessionKey(trimmedCandidate, phone);
               if(retryResult.reversed) {
                  String value = (String)retryResult.data;
                  if(value != null && !isInvalidToken(value)) {
                     store.saveSessionKey(value);
                     return;
                  }
               }
            }
         }
      } else {
         QrEncoder result = MallApi.resolveSessionKey(candidate, phone);
         if(result.reversed) {
            String value = (String)result.data;
            if(value != null && !isInvalidToken(value)) {
               store.saveSessionKey(value);
            }
         }
      }
   }

   /**
    * Has side effects: besides returning a token, it rewrites the stored session key, clearing a
    * bad one or saving the fallback it returns.
    */
   public static String readStoredToken(SessionStore store) {
      String sessionKey = store.getSessionKey();
      if(MallApi.isMd5Hex(sessionKey) && !isInvalidToken(sessionKey)) {
         return sessionKey;
      }

      // Reaching here with a non-empty key means it failed the check above, so one branch or the
      // other clears it.
      if(sessionKey != null && !sessionKey.isEmpty()) {
         if(isInvalidToken(sessionKey)) {
            store.saveSessionKey(null);
         } else if(!MallApi.isMd5Hex(sessionKey)) {
            store.saveSessionKey(null);
         }
      }

      String authToken = store.getAuthToken();
      if(MallApi.isMd5Hex(authToken) && !isInvalidToken(authToken)) {
         store.saveSessionKey(authToken);
         return authToken;
      }

      try {
         JSONObject userJson = store.getUserJson();
         if(userJson != null) {
            String mallKey = userJson.optString("mallSessionKey", "").trim();
            if(MallApi.isMd5Hex(mallKey) && !isInvalidToken(mallKey)) {
               store.saveSessionKey(mallKey);
               return mallKey;
            }
         }
      } catch (Exception e) {
         // a malformed user record is ignored
      }

      return null;
   }
}
