/*
 * Service with no work of its own; onBind returns null, so it can be started and stopped but not
 * bound.
 */
package com.almefen.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 *@ClassName MainService  讨论区服务
 *@Description  进入讨论区时启动,主界面退出时停止
 */
public class MainService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
