/*
 * Extends the DFU base service only to name NotificationActivity as the activity its progress
 * notification opens.
 */
package com.taldetor.linkfitlife.service;

import android.app.Activity;

import com.taldetor.linkfitlife.ui.act.NotificationActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DddService  extends DfuBaseService{@Override
protected Class<? extends Activity> getNotificationTarget() {
	return NotificationActivity.class;
}
 
}
