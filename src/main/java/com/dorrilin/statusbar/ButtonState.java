package com.dorrilin.statusbar;

/**
 * KeyButtonView chooses a state from selfLockFlag, feedbackFlag and group membership.
 */
public enum ButtonState {
	// 非自锁按钮
	BTN_DEFAULT,
	// 带反馈非自锁按钮
	BTN_FEEDBACK,
	// 自锁按钮
	BTN_SELF_LOCK,
	// 带反馈自锁按钮
	BTN_FEEDBACK_LOCK,
	// 非自锁分组按钮
	BTN_DEFAULT_GROUP,
	// 带反馈分组自锁按钮
	BTN_FEEDBACK_GROUP;
}
