package com.belvira;

import com.belvira.sync.DBUpdaterV2;

/**
 * Receives sync progress: messages, the maximum and the current value.
 */
public abstract class UpdateMessageSenderProgress implements DBUpdaterV2.UpdateMessageSender {
	private volatile int value;

	@Override
	public abstract void sendMessage(String msg);

	public abstract void setProgMax(int progMax);

	public void setValue(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Goes through setValue so subclasses see the change.
	 */
	public void setValuePlusOne() {
		setValue(getValue() + 1);
	}
}
