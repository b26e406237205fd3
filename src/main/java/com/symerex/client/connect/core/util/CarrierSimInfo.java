/*
 * Collects carrier and SIM data once and hands it to callers. A single shared CarrierSimInfo keeps
 * the first Context it gets in a static field. Its inner TelephonyInfo reads that Context and
 * fills parallel lists indexed by SIM slot. On Lollipop and later the slot count, subscription
 * ids, device ids, operators, line numbers and SIM states come from reflective calls on
 * TelephonyManager and SubscriptionManager; older releases get one slot from the plain
 * TelephonyManager getters. The getCurActive methods pick the first ready slot, the getAll methods
 * return the lists themselves, and refreshCarrierSimInfo rebuilds everything.
 */
package com.symerex.client.connect.core.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CarrierSimInfo {
	private static CarrierSimInfo mInstance = null;
	/**
	 * Set by the constructor only; getInstance ignores the Context of every later caller once the
	 * instance exists.
	 */
	private static Context mContext;

	private TelephonyInfo mTelephonyInfo;

	/**
	 * The Context argument matters only on the first call, when it creates the instance.
	 */
	public static CarrierSimInfo getInstance (Context context) {
		if (mInstance == null) {
			mInstance = new CarrierSimInfo(context);
		}
		return mInstance;
	}	
	
	private CarrierSimInfo(Context context) {
		// This must be assigned before TelephonyInfo is built, because the TelephonyInfo
		// constructor reads mContext to get the telephony service.
		mContext = context;
		mTelephonyInfo = new TelephonyInfo();
	}
	
	/**
	 * Scans slots in order and returns the operator of the first slot marked ready. For example,
	 * isSimReady [false, true] with networkOperator ["A", "B"] returns "B". With no ready slot, or
	 * zero slots, the result stays empty. The size checks keep a list shorter than numberOfSIMs
	 * from throwing.
	 */
	public String getCurActiveNetworkOperator() {
		String mCarrierName = "";
		if (mTelephonyInfo != null) {
			for (int i = 0; i < mTelephonyInfo.numberOfSIMs; i++) {
				if ((mTelephonyInfo.isSimReady.size() > i)
						&& mTelephonyInfo.isSimReady.get(i)) {
					if (mTelephonyInfo.networkOperator.size() > i) {
						mCarrierName = mTelephonyInfo.networkOperator.get(i);
						break;
					}
				}
			}
		}
		return mCarrierName;
	}
	
	/**
	 * Uses the same first-ready-slot scan as getCurActiveNetworkOperator, reading
	 * networkOperatorName.
	 */
	public String getCurActiveNetworkOperatorName() {
		String mCarrierOperatorName = "";
		if (mTelephonyInfo != null) {
			for (int i = 0; i < mTelephonyInfo.numberOfSIMs; i++) {
				if ((mTelephonyInfo.isSimReady.size() > i)
						&& mTelephonyInfo.isSimReady.get(i)) {
					if (mTelephonyInfo.networkOperatorName.size() > i) {
						mCarrierOperatorName = mTelephonyInfo.networkOperatorName
								.get(i);
						break;
					}
				}
			}
		}
		return mCarrierOperatorName;
	}


	/**
	 * Uses the same first-ready-slot scan, reading the line numbers gathered per slot.
	 */
	public String getCurActiveMSISDN() {
		String mCarrierMSISDN = "";
		if (mTelephonyInfo != null) {
			for (int i = 0; i < mTelephonyInfo.numberOfSIMs; i++) {
				if ((mTelephonyInfo.isSimReady.size() > i)
						&& mTelephonyInfo.isSimReady.get(i)) {
					if (mTelephonyInfo.msisdn.size() > i) {
						mCarrierMSISDN = mTelephonyInfo.msisdn.get(i);
						break;
					}
				}
			}
		}
		return mCarrierMSISDN;
	}
	
	/**
	 * Uses the same first-ready-slot scan, reading the device ids gathered per slot.
	 */
	public String getCurActiveDeviceId() {
		String deviceId = "";
		if (mTelephonyInfo != null) {
			for (int i = 0; i < mTelephonyInfo.numberOfSIMs; i++) {
				if ((mTelephonyInfo.isSimReady.size() > i)
						&& mTelephonyInfo.isSimReady.get(i)) {
					if (mTelephonyInfo.deviceId.size() > i) {
						deviceId = mTelephonyInfo.deviceId.get(i);
						break;
					}
				}
			}
		}
		return deviceId;

	}
	
	public List<Boolean> getAllSimDataState() {
		// Returns the live list, not a copy; after refreshCarrierSimInfo the caller still holds
		// the old readings.
		return mTelephonyInfo.isSimReady;
	}
	
	public void refreshCarrierSimInfo() {
		mTelephonyInfo = null;
		// Every list is replaced by newly read values, so lists handed out earlier keep the
		// previous readings.
		mTelephonyInfo = new TelephonyInfo();
	}
	
	/**
	 *
	 * TelephonyInfo ==> fetching device info
	 *
	 */
	private class TelephonyInfo {
		/**
		 * Every per-slot list is filled to this count. It stays 0 if getSimCount can't be read,
		 * which leaves all lists empty.
		 */
		private int numberOfSIMs;
		private TelephonyManager mTelephonyManager;
		private List<String> networkOperator;
		private List<String> networkOperatorName;
		private List<String> msisdn;
		private List<String> deviceId;
		private List<Boolean> isSimReady;
		/**
		 * On Lollipop MR1 and later only the int list gets real ids, and before that only the long
		 * list does; both get null for a slot whose getSubId call returned null.
		 */
		private List<Long> mSubscriberIdLong;
		private List<Integer> mSubscriberIdInt;

		/**
		 * Initializes the variables and reads the SIM information.
		 */
		TelephonyInfo() {
			mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			initVariables();
			getTelephonyInfo();
		}

		private void initVariables() {
			numberOfSIMs = 0;
			networkOperator = new ArrayList<String>();
			networkOperatorName = new ArrayList<String>();
			msisdn = new ArrayList<String>();
			deviceId = new ArrayList<String>();
			isSimReady = new ArrayList<Boolean>();
			mSubscriberIdLong = new ArrayList<Long>();
			mSubscriberIdInt = new ArrayList<Integer>();
		}

		/**
		 * Reads the SIM information per slot via reflection on Lollipop and
		 * later, otherwise assumes a single SIM.
		 */
		private void getTelephonyInfo() {

			// The order matters. The slot count drives every loop below, and the subscription ids
			// must exist before the three subscriber-based setters look them up by slot index.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				setSimCardCount(mTelephonyManager.getClass().getName());
				setSubscriberIdBySlots();
				setDeviceIdBySlotNumber();
				setNetworkOperatorBySubscriberId();
				setNetworkOperatorNameBySubscriberId();
				setMSISDNBySubscriberId();
				setSimStateBySlotNumber();
			} else {
				// This path fills exactly one entry in each list, so slot 0 always exists on older
				// releases.
				numberOfSIMs = 1;
				networkOperator.add(mTelephonyManager.getNetworkOperator());
				networkOperatorName.add(mTelephonyManager
						.getNetworkOperatorName());
				msisdn.add(mTelephonyManager.getLine1Number());
				deviceId.add(mTelephonyManager.getDeviceId());
				isSimReady.add((mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) ? true
						: false);
			}
		}

		/**
		 *
		 * @return true, if there is more than one SIM, otherwise false.
		 */
		private boolean isMultipleSim() {
			return (numberOfSIMs > 1) ? true : false;
		}

		private void setNetworkOperatorBySubscriberId() {
			Object mResult;
			String mNetworkOperator = "";
			// The per-subscription getter name changes at Lollipop MR1, so the name is chosen by
			// SDK level; invokeMethodBySubscriberId picks the argument type the same way.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
				mNetworkOperator = "getNetworkOperatorForSubscription";
			else
				mNetworkOperator = "getNetworkOperator";
			for (int i = 0; i < numberOfSIMs; i++) {
				mResult = invokeMethodBySubscriberId(
						mTelephonyManager.getClass().getName(),
						mNetworkOperator, i);
				// A failed call gives null, stored as an empty string, so the list still gets one
				// entry per slot.
				networkOperator.add(mResult != null ? mResult.toString() : "");
			}
		}

		private void setNetworkOperatorNameBySubscriberId() {
			Object mResult;
			for (int i = 0; i < numberOfSIMs; i++) {
				mResult = invokeMethodBySubscriberId(
						mTelephonyManager.getClass().getName(),
						"getNetworkOperatorName", i);
				networkOperatorName.add(mResult != null ? mResult.toString() : "");
			}
		}

		private void setMSISDNBySubscriberId() {
			Object mResult;
			for (int i = 0; i < numberOfSIMs; i++) {
				mResult = invokeMethodBySubscriberId(
						mTelephonyManager.getClass().getName(),
						"getLine1NumberForSubscriber", i);
				msisdn.add(mResult != null ? mResult.toString() : "");
			}
		}

		private void setDeviceIdBySlotNumber() {
			Object mResult = null;
			for (int i = 0; i < numberOfSIMs; i++) {
				mResult = invokeMethodBySlotNumber(
						mTelephonyManager.getClass().getName(), "getDeviceId",
						i);
				deviceId.add(mResult != null ? mResult.toString() : "");
			}
		}

		private void setSimStateBySlotNumber() {
			Object mResult;
			for (int i = 0; i < numberOfSIMs; i++) {
				mResult = invokeMethodBySlotNumber(
						mTelephonyManager.getClass().getName(), "getSimState",
						i);
				if (mResult != null) {
					// The state comes back boxed; it is parsed from its string form, and only
					// SIM_STATE_READY counts as ready.
					int simState = Integer.parseInt(mResult.toString());
					isSimReady.add(simState == TelephonyManager.SIM_STATE_READY);
				} else {
					isSimReady.add(false);
				}
			}
		}

		/**
		 * @param classNameStr name of the telephony manager class
		 */
		private void setSimCardCount(String classNameStr) {

			try {
				// Looks up getSimCount on the runtime TelephonyManager class. On any failure the
				// trace is printed and numberOfSIMs keeps the 0 set by initVariables.
				Object result = Class.forName(classNameStr)
						.getMethod("getSimCount")
						.invoke(mTelephonyManager);
				if (result != null) {
					numberOfSIMs = Integer.parseInt(result.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// methodNameStr=> getSimState// getDeviceId

		/**
		 * Invokes the given method with the slot number as argument.
		 *
		 * @return the method's result, or null on failure
		 */
		private Object invokeMethodBySlotNumber(String classNameStr,
				String methodNameStr, int slotNumber) {
			Object returningResult = null;
			try {
				// Any reflection failure, such as a method missing on this device, is swallowed
				// and reported as null; the setters turn that into an empty string or false.
				returningResult = Class
						.forName(classNameStr)
						.getMethod(methodNameStr,
								new Class[] { int.class })
						.invoke(mTelephonyManager,
								new Object[] { slotNumber });
			} catch (Exception e) {
			}
			return returningResult;
		}

		/**
		 * Invokes the given method with the subscriber id of the slot as argument.
		 *
		 * @return the method's result, or null on failure
		 */
		private Object invokeMethodBySubscriberId(String classNameStr,
				String methodNameStr, int subID) {
			Object returningResult = null;

			try {
				Class<?> mainClass = Class.forName(classNameStr);

				Class<?>[] classValues;
				Object[] valuesToPass;

				// For slot 1 on Lollipop MR1 or later, mSubscriberIdInt.get(1) is passed as an
				// int. If the list is shorter than that, or the id is null and can't fill the
				// primitive parameter, the exception is caught and null is returned.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
					classValues = new Class[] { int.class };
					valuesToPass = new Object[] { mSubscriberIdInt.get(subID) };

				} else {
					classValues = new Class[] { long.class };
					valuesToPass = new Object[] { mSubscriberIdLong.get(subID) };
				}
				Method mMethod = mainClass.getMethod(methodNameStr,
						classValues);
				returningResult = mMethod
						.invoke(mTelephonyManager, valuesToPass);
			} catch (Exception e) {
			}
			return returningResult;
		}

		@SuppressWarnings({ "rawtypes" })
		private void setSubscriberIdBySlots() {

			try {
				Constructor mainConstructor;
				Object object;
				Class c = Class.forName("android.telephony.SubscriptionManager");

				// From Lollipop MR1 the SubscriptionManager constructor takes a Context, and
				// before that it takes none. setAccessible allows a non-public constructor to be
				// used.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
					mainConstructor = c.getDeclaredConstructor(Context.class);
					mainConstructor.setAccessible(true);
					object = mainConstructor.newInstance(mContext);
				} else {
					mainConstructor = c.getDeclaredConstructor();
					mainConstructor.setAccessible(true);
					object = mainConstructor.newInstance();
				}

				// getSubId(slot) returns an array of ids and only its first element is kept. For
				// example, {3} stores 3, while an empty array stores null for that slot.
				Method mMethod = object.getClass().getMethod("getSubId",
						int.class);
				for (int i = 0; i < numberOfSIMs; i++) {
					Object mResult = mMethod.invoke(object, new Object[] { i });
					if (mResult == null) {
						mSubscriberIdInt.add(null);
						mSubscriberIdLong.add(null);
					} else {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
							mResult = (int[]) mResult;
							int[] subIdInt = (int[]) mResult;
							mSubscriberIdInt.add(subIdInt.length > 0 ? subIdInt[0] : null);
						} else {
							mResult = (long[]) mResult;
							long[] subIdLong = (long[]) mResult;
							mSubscriberIdLong.add(subIdLong.length > 0 ? subIdLong[0] : null);
						}

					}
				}

			} catch (ClassNotFoundException e) {
				// After any of these failures the id lists may be shorter than numberOfSIMs;
				// invokeMethodBySubscriberId then yields null for the missing slots.
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

	}
	
	public boolean isMultipleSim() {
		// True only when getSimCount reported more than one slot in the current readings.
		return mTelephonyInfo.isMultipleSim();
	}
	
	public List<String> getAllNetworkOperator() {
		return mTelephonyInfo.networkOperator;
	}
	
	public List<String> getAllNetworkOperatorName() {
		return mTelephonyInfo.networkOperatorName;
	}
	
	public List<String> getAllDeviceId() {
		return mTelephonyInfo.deviceId;
	}
	
	public List<String> getAllMsisdn() {
		return mTelephonyInfo.msisdn;
	}
	
}
