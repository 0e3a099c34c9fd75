package com.cyraria.andriod.activity;

/**
 * Tells you that, for some reason, the zygote process is either temporarily
 * not running or could not be started.
 */
class ZygoteStartFailedEx extends Exception {
	/**
	 * Carries a message describing why the zygote process is unavailable.
	 */
	ZygoteStartFailedEx(String s) {
		super(s);
	}

	/**
	 * Wraps the underlying failure as the cause.
	 */
	ZygoteStartFailedEx(Throwable cause) {
		super(cause);
	}

	ZygoteStartFailedEx() {
		super();
	}
}
