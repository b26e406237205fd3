/*
 * Coordinates user sign-in and sign-out using RxJava Singles and Completables over the stored
 * authentication state. The entry points read that state and choose a path: performLoginSequence,
 * fullLogin, forceInteractiveLoginSequence and RestoreLoginStateTask. The path is either the
 * post-auth sequence, a silent token acquisition, or the account-manager UI. fullLogin and
 * forceInteractiveLoginSequence subscribe on one single-thread executor, so those login actions
 * cannot overlap. The post-auth sequence refreshes the token, fetches the profile, then runs
 * several setup tasks in parallel, and on success it sets a static completion flag that
 * isUserLoggedIn and getLoginStatusObservable expose. Any error or unexpected event triggers the
 * logout sequence, which tears down GCM, media, the account and local data, clears the flag and
 * broadcasts a UI refresh.
 */
package com.symerex.client.connect.core.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.FacebookSdk;
import com.facebook.internal.ImageRequest;
import com.facebook.login.LoginManager;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.gcm.GcmManager;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.log.event.auth.AuthSignInEvent;
import com.symerex.client.connect.core.log.event.auth.AuthSignOutEvent;
import com.symerex.client.connect.core.log.event.payload.AuthPlatform;
import com.symerex.client.connect.core.log.event.payload.AuthService;
import com.symerex.client.connect.core.login.tasks.StartAccessTokenRefreshTask;
import com.symerex.client.connect.core.new_sequencer.InitVendingManagerTask;
import com.symerex.client.connect.core.new_sequencer.RXActivityEventSequencerTask;
import com.symerex.client.connect.core.new_sequencer.RXSequenceEvent;
import com.symerex.client.connect.core.new_sequencer.RXSequencerTask;
import com.symerex.client.connect.core.new_sequencer.RXSequencerTasks;
import com.symerex.client.connect.core.ui.alert.AbstractAlert;
import com.symerex.client.connect.core.ui.alert.Alert;
import com.symerex.client.connect.core.util.CarrierUtil;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.connect.core.util.SharedPrefsManager;
import com.symerex.client.connect.core.util.rx.EmptySubscriber;
import com.symerex.client.connect.core.util.rx.ObservableValue;
import com.symerex.client.media.MediaManager;
import com.symerex.client.rest.data.ProfileErrorResponse;
import com.symerex.client.util.DailySyncCreator;
import com.symerex.client.util.MobiUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

import rx.Completable;
import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.internal.util.ScalarSynchronousSingle;
import rx.schedulers.Schedulers;

public class Login {
	public static final String TAG = Login.class.getSimpleName();

	/**
	 * Shared completion flag. It starts false in each process, becomes true only when the
	 * post-auth sequence completes, and is reset by logout cleanup; observers of
	 * getLoginStatusObservable see each change.
	 */
	private static ObservableValue<Boolean> sLoginSeqComplete = new ObservableValue<>(false);
	/**
	 * Holds the subscription from the latest performLoginSequence call so its result callback can
	 * unsubscribe once the single result arrives; each call overwrites it.
	 */
	private static Subscription loginSeqSubscription;

	/**
	 * Content authority registered for periodic sync right after an interactive login succeeds.
	 */
	private static final String AUTHORITY_EPG = "com.symerex.client.connect.core.epg.provider";
	//4 hr EPG sync
	private static final int SYNC_INTERVAL_IN_HRS = 4;

	/**
	 * Executor for login actions.  This is intended to be a single thread executor, this way only
	 * one login action can be performed at a time.
	 */
	private static final Executor sSequenceExecutor =
			Executors.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public final Thread newThread(final Runnable r) {
					final Thread t = new Thread(r);
					t.setName("Login thread");
					return t;
				}
			});

	/**
	 * Runs the post-authentication login sequence, starting with an access token refresh.
	 */
	public static Single<Boolean> postAuthLoginSequence(final Activity activity,
			final boolean enableBackgroundVending) {
		// Nothing runs until subscription, and the flag is checked per subscription, so a repeat
		// call after a completed login emits true at once without rerunning any task.
		return Single.create(new Single.OnSubscribe<Boolean>() {
			@Override
			public final void call(final SingleSubscriber<? super Boolean> singleSubscriber) {
				if (sLoginSeqComplete.get()) {
					singleSubscriber.onSuccess(true);
				} else {
					// The outer concat keeps the order strict: the token refresh must finish
					// before the profile fetch, and step 3 starts only once the profile is stored.
					// Inside the merge each branch runs concurrently on its own thread, except
					// that vending init and vending sign-in stay ordered by their inner concat. An
					// error from any branch ends the whole stream through onError.
					final Observable<RXSequenceEvent> accessTokenSequenceObs =
							Observable.concat(
									Observable.create(
											new StartAccessTokenRefreshTask(activity)), // 1
									Observable.create(new FetchProfileTask(activity)), // 2
									Observable.merge( // 3
											Observable.create(
													new UpdateProfileEulaAcceptanceTask(activity))
													.subscribeOn(Schedulers.newThread()),
											Observable.create(
													new RXSequencerTasks.DeviceRegisterSequencerTask(activity))
													.subscribeOn(Schedulers.newThread()),
											Observable.concat(
													Observable.create(
															new InitVendingManagerTask(activity)),
													Observable.create(
															new RXSequencerTasks.VendingSignIn(
																	enableBackgroundVending,
																	activity)))
													.subscribeOn(Schedulers.newThread()),
											Observable.create(
													new RXSequencerTasks.InitMediaSequencerTask(activity))
													.subscribeOn(Schedulers.newThread()),
											Observable.create(
													new RXSequencerTasks.InitPersonalizationTask(activity))
													.subscribeOn(Schedulers.newThread()),
											Observable.create(
													new RXSequencerTasks.CheckGCMRegistrationSequencerTask(activity))
													.subscribeOn(Schedulers.io())));

					// Kick off the sequence observable by subscribing to it
					accessTokenSequenceObs.subscribe(new Subscriber<RXSequenceEvent>() {
						@Override
						public void onCompleted() {
							// The flag is set before the broadcast so that receivers refreshing
							// the UI already get true from isUserLoggedIn.
							sLoginSeqComplete.set(true);
							LocalBroadcastManager.getInstance(activity.getApplicationContext())
									.sendBroadcast(new Intent("com.symerex.mobiconnect.REFRESH_UI"));

							// The caller may have unsubscribed while the long sequence ran, so the
							// result is delivered only if it is still listening.
							if (!singleSubscriber.isUnsubscribed()) {
								singleSubscriber.onSuccess(true);
							}
						}

						@Override
						public void onError(final Throwable throwable) {
							// A failed step rolls the session back by logging out, and the caller
							// then gets false rather than the error, so callers only ever see a
							// boolean.
							MobiLog.getLog().e(TAG, "Login sequence error occurred {}", throwable);

							performLogoutSequence(activity).subscribe(new Action0() {
								@Override
								public void call() {
									if (!singleSubscriber.isUnsubscribed()) {
										singleSubscriber.onSuccess(false);
									}
								}
							});
						}

						@Override
						public void onNext(final RXSequenceEvent event) {
							// Tasks are expected to finish without emitting, so any event aborts
							// the login, whether it is a cancellation or something else.
							// Unsubscribing first stops the remaining tasks' emissions from
							// reaching this subscriber before logout starts.
							if (event.getEventType().equals("cancelled")) {
								MobiLog.getLog().d(TAG, "Login cancelled");
							} else {
								MobiLog.getLog().e(TAG, "Unexpected event occurred during login: {}",
										event.getEventType());
							}

							//Unsubscribe
							unsubscribe();

							performLogoutSequence(activity).subscribe(new Action0() {
								@Override
								public void call() {
									if (!singleSubscriber.isUnsubscribed()) {
										singleSubscriber.onSuccess(false);
									}
								}
							});
						}
					});
				}
			}
		});
	}

	/**
	 * Shows a non-cancelable dialog on subscription; the positive button emits true and any other
	 * button emits false, so the user must pick one to resolve the Single.
	 */
	private static Single<Boolean> promptForReauth(final Activity activity) {
		return Single.create(new Single.OnSubscribe<Boolean>() {
			@Override
			public final void call(final SingleSubscriber<? super Boolean> singleSubscriber) {
				new Alert.Builder()
						.title(R.string.token_expired_title)
						.message(R.string.token_expired_message)
						.isCancelable(false)
						.positiveButtonText(R.string.token_expired_login_yes)
						.negativeButtonText(R.string.token_expired_login_no)
						.buttonListener(new AbstractAlert.ButtonListener() {
							@Override
							public void onDialogButtonClicked(final int buttonClicked) {
								if (buttonClicked == DialogInterface.BUTTON_POSITIVE) {
									if (!singleSubscriber.isUnsubscribed()) {
										singleSubscriber.onSuccess(true);
									}
								} else {
									if (!singleSubscriber.isUnsubscribed()) {
										singleSubscriber.onSuccess(false);
									}
								}
							}
						})
						.show(activity);
			}
		});
	}

	/**
	 * Tries to obtain a token without UI through the acquisition strategy, deferred so the fetch
	 * happens on the subscribing thread, which is the login executor when reached through
	 * fullLogin or RestoreLoginStateTask.
	 */
	private static Single<Boolean> silentLogin(final Activity activity) {
		return Single.defer(new Callable<Single<Boolean>>() {
			@Override
			public final Single<Boolean> call() throws Exception {
				final Authentication authentication = new Authentication(activity);

				// Only SUCCESS continues into the post-auth sequence; any other result type emits
				// false immediately, without logging out.
				if (authentication.fetchAcquisitionTypeAuthToken().getResult() ==
						AuthenticateResult.ResultType.SUCCESS) {
					return postAuthLoginSequence(activity, false)
								.doOnSuccess(new Action1<Boolean>() {
							@Override
							public void call(final Boolean success) {
								// The sign-in event is logged only when the post-auth sequence
								// itself reports true, so a rolled-back login is not counted.
								if (success) {
									MobiLog.getLog().handleEvent(
											new AuthSignInEvent(AuthPlatform.SYMEREX,
													AuthService.SYMEREX_AUTH));
								}
							}
						});
				} else {
					return ScalarSynchronousSingle.create(false);
				}
			}
		});
	}

	public static void performLoginSequence(final Activity activity,
			final Action0 onCompletedCallback) {
		// Same as the three-argument form with no cancel callback, so a false result only logs.
		performLoginSequence(activity, onCompletedCallback, null);
	}

	public static void performLoginSequence(final Activity activity,
			final Action0 onCompletedCallback, final Action0 onCancelCallback) {
		final Single<Boolean> boolSingle;

		// Carrier configuration can demand interactive login, bypassing both the stored token and
		// silent acquisition.
		if (CarrierUtil.shouldForceInteractiveLogin()) {
			boolSingle = forceInteractiveLoginSequence(activity);
		} else {
			boolSingle = fullLogin(activity);
		}

		// Results are moved to the main thread so both callbacks may touch the UI.
		loginSeqSubscription = boolSingle
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Boolean>() {
					@Override
					public final void call(final Boolean success) {
						// False covers a user cancel, a declined reauth prompt and a login that
						// was rolled back by logout.
						if (success) {
							if (null != onCompletedCallback) {
								onCompletedCallback.call();
							}
						} else {
							if (null != onCancelCallback) {
								onCancelCallback.call();
							}

							MobiLog.getLog().d(TAG, "login sequence cancelled");
						}

						// The Single emits only once, so the stored subscription is released after
						// the first result.
						loginSeqSubscription.unsubscribe();
					}
				});
	}

	/**
	 * Always prompts for the account interactively.  Useful for selecting a different account, if
	 * the user so desires.
	 */
	public static void forceInteractiveLoginSequence(final Activity activity,
			final Action0 onCompletedCallback) {
		// Unlike performLoginSequence, the subscription is not kept and a false result only logs.
		forceInteractiveLoginSequence(activity).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Boolean>() {
					@Override
					public final void call(final Boolean success) {
						if (success) {
							if (null != onCompletedCallback) {
								onCompletedCallback.call();
							}
						} else {
							MobiLog.getLog().d(TAG, "login sequence cancelled");
						}
					}
				});
	}

	/**
	 * Always prompts for the account interactively.  Useful for selecting a different account, if
	 * the user so desires.
	 */
	public static Single<Boolean> forceInteractiveLoginSequence(final Activity activity) {
		// Deferring puts the blocking loginUserWithUI on the login executor thread at subscription
		// time instead of on the caller's thread, and its boolean is wrapped as a Single.
		return Single.defer(new Callable<Single<Boolean>>() {
			@Override
			public final Single<Boolean> call() throws Exception {
				return ScalarSynchronousSingle.create(loginUserWithUI(activity));
			}
		}).subscribeOn(Schedulers.from(sSequenceExecutor));
	}

	/**
	 * Does a full login.  Checks for an existing app account (will prompt for reauth if required)
	 * and if a valid app account does not exist, it will proceed to check for an authatoken
	 * acquisition strategy.  Will prompt the user interactive for login if both measures fail.
	 */
	public static Single<Boolean> fullLogin(final Activity activity) {
		return Single.defer(new Callable<Single<Boolean>>() {
			@Override
			public final Single<Boolean> call() throws Exception {
				Single<Boolean> retval = null;
				final BaseMobiAuthentication authentication = new Authentication(activity);
				final BaseMobiAuthentication.AuthState authState =
						authentication.getAuthenticationState();

				// AUTHENTICATED runs only the post-auth sequence. NO_TOKEN tries silent login and
				// falls back to the account UI when that emits false. NEEDS_REAUTH logs out first,
				// asks the user, and opens the UI only if they agree. Any other state throws, and
				// the subscriber receives that as an error.
				switch (authState) {
					case AUTHENTICATED: {
						retval = Login.postAuthLoginSequence(activity, false);
					}
					break;
					case NO_TOKEN: {
						retval = Login.silentLogin(activity)
								.flatMap(new Func1<Boolean, Single<? extends Boolean>>() {
									@Override
									public Single<? extends Boolean> call(Boolean success) {
										// loginUserWithUI is called inside the flatMap and blocks
										// whichever thread delivered the silent-login result until
										// the account UI finishes.
										return success
												? ScalarSynchronousSingle.create(true)
												: ScalarSynchronousSingle
														.create(Login.loginUserWithUI(activity));
									}
								});
					}
					break;
					case NEEDS_REAUTH: {
						// Logout completes before the dialog appears, and toObservable then
						// toSingle bridges the Completable into a Single. observeOn moves the
						// blocking UI login back to the login executor instead of the thread that
						// delivered the button click.
						retval = performLogoutSequence(activity)
								.andThen(promptForReauth(activity).toObservable())
								.toSingle()
								.observeOn(Schedulers.from(sSequenceExecutor))
								.flatMap(new Func1<Boolean, Single<? extends Boolean>>() {
									@Override
									public Single<? extends Boolean> call(Boolean shouldLogin) {
										MobiLog.getLog().i(TAG, "Should login == {}", shouldLogin);
										return shouldLogin
												? ScalarSynchronousSingle
														.create(Login.loginUserWithUI(activity))
												: ScalarSynchronousSingle.create(false);
									}
								});
					}
					break;
					default:
						throw new IllegalStateException(
								"Unknown authentication state " + authState);
				}

				return retval;
			}
		}).subscribeOn(Schedulers.from(sSequenceExecutor));
	}

	/**
	 * Blocking call to prompt the user for login.  If the user logs in successfully this will
	 * schedule the nightly sync measures for the login action.
	 * @return true if the user successfully logged in, false otherwise.
	 */
	private static boolean loginUserWithUI(final Activity activity) {
		// addAccount with a non-null activity launches the authenticator's UI itself. getResult
		// blocks until that flow ends, and Android forbids that wait on the main thread, so
		// callers reach this only through executor-bound Singles.
		final Authentication authentication = new Authentication(activity);
		final AccountManager accountManager = AccountManager.get(activity);

		try {
			accountManager.addAccount(activity.getString(R.string.ACCOUNT_TYPE),
					activity.getString(R.string.AUTH_TOKEN_TYPE),
					null, null, activity, null, null).getResult();

			// Check again, the user might not have really logged in
			if (authentication.hasAuthToken()) {
				// The token check passed, so the new account is set up for syncing and the sign-in
				// is recorded before reporting success.
				MobiLog.getLog().d(TAG, "user is authenticated");
				final Account account = authentication.getAccount();

				// User just logged in, set up the periodic syncs
				final ArrayList<String> authorities = new ArrayList<String>();
				authorities.add(AUTHORITY_EPG);
				// The sync interval passed is SYNC_INTERVAL_IN_HRS, 4 hours, for the EPG authority
				// only.
				new DailySyncCreator().initNightlySync(activity, account, authorities,
						SYNC_INTERVAL_IN_HRS);
				MobiLog.getLog().handleEvent(new AuthSignInEvent(AuthPlatform.SYMEREX,
						AuthService.SYMEREX_AUTH));
				return true;
			} else {
				MobiLog.getLog().d(TAG, "user is NOT authenticated");
			}
		} catch (final OperationCanceledException e) {
			MobiLog.getLog().d(TAG, "user cancelled authentication");
		} catch (final IOException e) {
			MobiLog.getLog().d(TAG, "IOException: {}", e);
		} catch (final AuthenticatorException e) {
			MobiLog.getLog().d(TAG, "AuthenticatorException: {}", e);
		}

		return false;
	}

	/**
	 * Signs the user out of the app by deleting their account info.
	 */
	public static Completable performLogoutSequence(final Activity activity) {
		// The steps run strictly in order: GCM unregistration, media close, account and data
		// cleanup, then vending sign-out. A failing step stops the remaining ones, and
		// onErrorComplete turns that failure into completion so callers' follow-up actions still
		// run.
		return Completable.concat(
				unregisterGCM(),
				closeMediaManager(),
				logoutCleanupActions(activity),
				Completable.fromObservable(Observable.create(new RXSequencerTasks.VendingSignOut(activity))))
				.onErrorComplete();
	}

	private static Completable unregisterGCM() {
		// The latch is released only when GcmManager emits onNext, which lets the blocking wait
		// below know the GCM logout has reported back.
		final CountDownLatch latch = new CountDownLatch(1);

		return Completable.create(new Completable.CompletableOnSubscribe() {
			@Override
			public final void call(final Completable.CompletableSubscriber completableSubscriber) {
				GcmManager.getInstance().onUserLoggedOut(new EmptySubscriber<Boolean>() {
					@Override
					public void onNext(final Boolean aBoolean) {
						latch.countDown();
					}
				});

				// Blocks the subscribing thread so that media close and account cleanup start only
				// after GCM cleanup responds; an interruption ends the wait early and completion
				// is still signalled.
				try { // Wait for GCM to remove itself
					latch.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				completableSubscriber.onCompleted();
			}
		});
	}

	private static Completable logoutCleanupActions(final Activity activity) {
		return Completable.fromAction(new Action0() {
			@Override
			public final void call() {
				MobiLog.getLog().i(TAG, "Logging out...");
				final BaseMobiAuthentication authentication =
						new Authentication(activity.getApplicationContext());
				// Deleting the stored account clears the token, so a later getAuthenticationState
				// will no longer report AUTHENTICATED.
				authentication.deleteAccount();

				// User data is destroyed before switching to the default model, so the default
				// model does not carry the signed-out user's preferences.
				AppManager.getModels().getPrefDataModel().destroyAllData();
				AppManager.getModels().switchToDefaultPrefDataModel();
				// Also logs out of the Facebook SDK session, so a Facebook-backed secondary
				// account is not reused.
				LoginManager.getInstance().logOut();

				// The sign-out is reported only if a full login had completed, so rolling back a
				// failed login is not counted as a user sign-out.
				if (sLoginSeqComplete.get()) {
					Analytics.logSignOut();
					MobiLog.getLog().handleEvent(
						new AuthSignOutEvent(AuthPlatform.SYMEREX, AuthService.SYMEREX_AUTH));
				}

				// The flag is cleared before the broadcast so that refreshed UI sees the
				// logged-out state.
				sLoginSeqComplete.set(false);
				LocalBroadcastManager.getInstance(activity.getApplicationContext())
						.sendBroadcast(new Intent("com.symerex.mobiconnect.REFRESH_UI"));
			}
		});
	}

	private static Completable closeMediaManager() {
		return Completable.create(new Completable.CompletableOnSubscribe() {
			@Override
			public final
					void call(final Completable.CompletableSubscriber completableSubscriber) {
				// The close runs synchronously on the subscribing thread and then completes; a
				// thrown exception becomes the Completable's error.
				MediaManager.getInstance().close();
				completableSubscriber.onCompleted();
			}
		});
	}

	public static boolean isUserLoggedIn(final Context context) {
		final BaseMobiAuthentication authentication  = new Authentication(context);

		// A stored token and profile id are not enough on their own: the static flag also requires
		// that the post-auth sequence finished in this process.
		return authentication.hasProfileId() && authentication.hasAuthToken() &&
				sLoginSeqComplete.get();
	}

	public static boolean isFacebookSupported(final Context context) {
		return context.getResources().getBoolean(R.bool.is_facebook_supported);
	}

	public static Observable<Boolean> getLoginStatusObservable() {
		return sLoginSeqComplete.getObservable();
	}

	/**
	 * Facebook takes precedence because it is checked first, so a Facebook secondary account
	 * reports FACEBOOK even with no token. Otherwise no token means UNAUTHORIZED, and any token
	 * means CARRIER.
	 */
	public static AuthType getAuthType(final Context context) {
		final Authentication authentication = new Authentication(context);
		final String secondaryAccountType = authentication.peekSecondaryAccountType();

		AuthType authType;
		if (context.getString(R.string.secondary_account_type_facebook)
				.equals(secondaryAccountType)) {
			authType = AuthType.FACEBOOK;
		} else if (!authentication.hasAuthToken()) {
			authType = AuthType.UNAUTHORIZED;
		} else {
			authType = AuthType.CARRIER;
		}

		return authType;
	}

	/**
	 * Returns null unless the account is FACEBOOK and the secondary account's extra info JSON
	 * exists.
	 */
	public static String getSecondaryAccountDisplayName(final Context context) {
		final Context appContext = context.getApplicationContext();
		String secondaryAcctName = null;

		if (AuthType.FACEBOOK == Login.getAuthType(appContext)) {
			final Authentication authentication = new Authentication(appContext);
			final JSONObject extraInfoJSON =
					authentication.peekSecondaryAccountExtraInfo();

			if (null != extraInfoJSON) {
				secondaryAcctName = extraInfoJSON.optString("displayName");
			}
		}

		return secondaryAcctName;
	}

	public static Uri getSecondaryAccountProfilePictureUri(final Context context,
			final int width, final int height) {
		final Context appContext = context.getApplicationContext();
		Uri profilePictURI = null;

		if (AuthType.FACEBOOK == Login.getAuthType(appContext)) {
			final Authentication authentication = new Authentication(appContext);
			final JSONObject extraInfoJSON =
					authentication.peekSecondaryAccountExtraInfo();

			if (null != extraInfoJSON) {
				final String userID = extraInfoJSON.optString("userId");

				// A URI is built only when the stored userId passes MobiUtil.isValid; otherwise
				// the method returns null.
				if (MobiUtil.isValid(userID)) {
					profilePictURI = ImageRequest.getProfilePictureUri(userID, width, height);
				}
			}
		}

		return profilePictURI;
	}

	/**
	 * Restores the login session according to the current authentication state.
	 */
	public static class RestoreLoginStateTask extends RXActivityEventSequencerTask {
		// Keeps track of the last known authentication state.
		private static BaseMobiAuthentication.AuthState sLastKnownAuthState = null;

		/**
		 * Startup task that picks a login path from the stored auth state. It remembers the last
		 * state it saw in a static field shared by every instance.
		 */
		public RestoreLoginStateTask(final Activity activity) {
			super(activity);
		}

		@Override
		public boolean assertionErrorCheck(final Subscriber<? super RXSequenceEvent> sub) {
			// Passes when there is no app context, when Facebook is unsupported, or when the SDK
			// is initialized; it fails only if Facebook is supported and the SDK is not yet
			// initialized.
			final Context appContext = getValidAppContext();
			//Make sure FacebookSdk is initialized first.
			return appContext == null || !isFacebookSupported(appContext) ||
					FacebookSdk.isInitialized();
		}

		@Override
		public boolean isCompletedAlready() {
			final Context appContext = getValidAppContext();
			// The task is skipped only when the post-auth sequence has already completed and the
			// stored state is still AUTHENTICATED.
			return isUserLoggedIn(appContext) &&
					BaseMobiAuthentication.AuthState.AUTHENTICATED ==
					new Authentication(appContext).getAuthenticationState();
		}

		@Override
		public void execute() {
			final Activity activity = getValidActivity();

			// Without a live activity, no login can show UI, so the task just finishes to let the
			// sequencer move on.
			if (activity == null) {
				notifyToFinish();
				return;
			}

			final BaseMobiAuthentication authentication =
					new Authentication(activity.getApplicationContext());
			final BaseMobiAuthentication.AuthState authState =
					authentication.getAuthenticationState();

			Single<Boolean> loginSingle;

			switch(authState) {
				case NO_TOKEN:
					MobiLog.getLog().i(RXSequencerTask.class.getSimpleName(),
							"Auth State: NO TOKEN.");
					// When the config flag is set, loginObservable emits true without attempting
					// silent login, so startup continues logged out.
					final boolean bypassSilentLogin = ClientConfigManager.getInstance()
							.getBool("CONFIG_BYPASS_SILENT_LOGIN_AT_STARTUP");

					// A logout runs first only when NO_TOKEN is newly observed, including the
					// first run when the last state is still null, which clears leftover session
					// data. Consecutive NO_TOKEN runs skip the logout.
					if (sLastKnownAuthState != authState) {
						 loginSingle = performLogoutSequence(activity)
								 .andThen(loginObservable(activity, bypassSilentLogin));
					} else {
						loginSingle = loginObservable(activity, bypassSilentLogin);
					}

					break;
				case NEEDS_REAUTH:
					// NEEDS_REAUTH goes through fullLogin, which logs out and prompts the user on
					// the login executor.
					loginSingle = Login.fullLogin(activity);
					break;
				case AUTHENTICATED:
					loginSingle = postAuthLoginSequence(activity, false);
					break;
				default:
					MobiLog.getLog().w(RXSequencerTask.class.getSimpleName(),
							"Unexpected authentication state {}", authState);

					loginSingle = ScalarSynchronousSingle.create(false);
					break;
			}

			// Recorded after choosing the path so the next run can tell whether NO_TOKEN is new.
			sLastKnownAuthState = authState;

			// The boolean is ignored; the task finishes on the main thread whether the login
			// succeeded or not.
			loginSingle.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Boolean>() {
					@Override
					public void call(Boolean success) {
						notifyToFinish();
					}
				});
		}

		private Single<Boolean> loginObservable(final Activity activity,
				final boolean bypassSilentLogin) {
			// Either branch yields a single boolean, which toSingle turns into the Single that
			// execute subscribes to.
			return (bypassSilentLogin ? Observable.just(true) :
					silentLogin(activity).toObservable())
					.toSingle();
		}
	}

	// Must be called after login
	private static class UpdateProfileEulaAcceptanceTask extends RXActivityEventSequencerTask {
		UpdateProfileEulaAcceptanceTask(final Activity activity) {
			super(activity);
		}

		@Override
		public boolean assertionErrorCheck(final Subscriber<? super RXSequenceEvent> sub) {
			// Precondition: a valid profile id must already be stored, which FetchProfileTask
			// guarantees earlier in the sequence.
			return (MobiUtil.isValid(Authentication.getProfileId()));
		}

		@Override
		public boolean isCompletedAlready() {
			final boolean isProfileEulaAccepted = Boolean.parseBoolean(
					Authentication.getProfileEulaStatus());

			// Equivalent to "profile already accepted OR local EULA not accepted". The update runs
			// only when the stored profile status is not "true" but the local EULA state is
			// accepted; for example, a "false" profile and an accepted local EULA make this false,
			// so execute runs.
			return !(!isProfileEulaAccepted && SharedPrefsManager.getInstance().getEULAState());
		}

		@Override
		public void execute() {
			// Update the profile on the server
			final Authentication authentication = new Authentication(AppManager.getContext());

			if (authentication.hasProfileId()) {
				// Pushes "true" as the EULA status to the server; an error response is only
				// logged, and the task finishes either way.
				authentication.createUpdateProfileObservable(null, "true")
						.subscribe(new Action1<ProfileErrorResponse>() {
							@Override
							public void call(ProfileErrorResponse profileErrorResponse) {
								if (null != profileErrorResponse) {
									MobiLog.getLog().w(RXSequencerTask.class.getSimpleName(),
											"ERROR: we locally set eula acceptance to true, " +
											"but when we updated the profile on the server, " +
											"we encountered an error. response: " +
											profileErrorResponse.error_message);
								}

								notifyToFinish();
							}
						});
			}
		}

	}

	private static class FetchProfileTask extends RXSequencerTask {

		FetchProfileTask(final Activity activity) {
			super(activity);
		}

		@Override
		public boolean assertionErrorCheck(final Subscriber<? super RXSequenceEvent> sub) {
			return true;
		}

		@Override
		public boolean isCompletedAlready() {
			// Skipped when a valid profile id is already stored, so a repeat login does not
			// refetch the profile.
			return MobiUtil.isValid(Authentication.getProfileId());
		}

		@Override
		public void execute(final Subscriber<? super RXSequenceEvent> sub) {
			final Context context = getValidAppContext();

			if (context != null) {
				// Get the profile from the server
				final Authentication authentication = new Authentication(context);
				// Blocking server fetch on the subscribing thread; false becomes onError, which
				// makes postAuthLoginSequence log the user out.
				final boolean profileFetched = authentication.fetchAndStoreProfile();

				if (!sub.isUnsubscribed()) {
					if (profileFetched) {
						sub.onCompleted();
					} else {
						sub.onError(new Throwable("Error fetching profile"));
					}
				}
			}
		}
	}

	/**
	 * Result of getAuthType, which picks exactly one of these three values for the current
	 * account.
	 */
	public static enum AuthType {
		CARRIER,
		FACEBOOK,
		UNAUTHORIZED
	}
}
